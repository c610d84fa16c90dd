CREATE TABLE subbranch_floor (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    deviceId BIGINT DEFAULT 0,
    floorName VARCHAR(255) DEFAULT '',
    sort INT DEFAULT 0
);
