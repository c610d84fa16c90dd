CREATE TABLE market_second_kill_product (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    activityId BIGINT DEFAULT 0,
    endTime TIMESTAMP,
    getNum INT DEFAULT 0,
    isUse INT DEFAULT 0,
    killPrice DECIMAL(9,2) DEFAULT 0.00,
    originPrice DECIMAL(9,2) DEFAULT 0.00,
    productId BIGINT DEFAULT 0,
    startTime TIMESTAMP,
    stock INT DEFAULT 0,
    verifiedNum INT DEFAULT 0
);
