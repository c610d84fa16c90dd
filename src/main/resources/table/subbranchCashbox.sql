CREATE TABLE subbranch_cashbox (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    deviceIp VARCHAR(255) DEFAULT '',
    userId BIGINT DEFAULT 0
);
