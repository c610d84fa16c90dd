CREATE TABLE market_discount (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    discount DECIMAL(9,4) DEFAULT 0.0000,
    limitLeastCost DECIMAL(9,2) DEFAULT 0.00,
    memberLevelId BIGINT DEFAULT 0,
    realDiscountAmount DECIMAL(9,2) DEFAULT 0.00
);
