CREATE TABLE pay_model (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    isSystem INT DEFAULT 0,
    isUse INT DEFAULT 0,
    payAmount DECIMAL(9,2) DEFAULT 0.00,
    payName VARCHAR(255) DEFAULT '',
    payType VARCHAR(255) DEFAULT ''
);
