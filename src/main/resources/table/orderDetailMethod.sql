CREATE TABLE order_detail_method (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    chooseName VARCHAR(255) DEFAULT '',
    methodName VARCHAR(255) DEFAULT '',
    orderDetailId BIGINT DEFAULT 0,
    plusPrice DECIMAL(9,2) DEFAULT 0.00
);
