CREATE TABLE dict_reason (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    reason LONG VARCHAR DEFAULT '',
    reasonType INT DEFAULT 0
);
