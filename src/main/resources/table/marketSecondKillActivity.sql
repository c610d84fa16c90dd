CREATE TABLE market_second_kill_activity (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    activityName VARCHAR(255) DEFAULT '',
    status INT DEFAULT 0
);
