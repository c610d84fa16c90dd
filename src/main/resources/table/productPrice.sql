CREATE TABLE product_price (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    productId BIGINT DEFAULT 0,
    memberLevelId BIGINT DEFAULT 0,
    floorId BIGINT DEFAULT 0,
    price DECIMAL(9,2) DEFAULT 0.00
);
