CREATE TABLE creditRecord (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    amount DECIMAL(9,2) DEFAULT 0.00,
    creditUserId BIGINT DEFAULT 0,
    isPay INT DEFAULT 0,
    payType VARCHAR(255) DEFAULT '',
    recordType INT DEFAULT 0,
    subbranchId BIGINT DEFAULT 0,
    tradeId BIGINT DEFAULT 0
);
