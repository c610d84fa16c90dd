CREATE TABLE market_lucky_draw_record (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    activityId BIGINT DEFAULT 0,
    isWin INT DEFAULT 0,
    productId BIGINT DEFAULT 0,
    productName VARCHAR(64) DEFAULT '',
    status INT DEFAULT 0
);
