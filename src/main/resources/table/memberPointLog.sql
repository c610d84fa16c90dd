CREATE TABLE member_point_log (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    tradeId BIGINT DEFAULT 0,
    point BIGINT DEFAULT 0
);
