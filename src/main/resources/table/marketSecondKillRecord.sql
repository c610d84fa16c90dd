CREATE TABLE market_second_kill_record (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    activityId BIGINT DEFAULT 0,
    isVerify INT DEFAULT 0,
    killId BIGINT DEFAULT 0,
    killPrice DECIMAL(9,2) DEFAULT 0.00,
    orderId BIGINT DEFAULT 0,
    originPrice DECIMAL(9,2) DEFAULT 0.00,
    productName VARCHAR(64) DEFAULT '',
    status INT DEFAULT 0,
    verifyTime TIMESTAMP
);
