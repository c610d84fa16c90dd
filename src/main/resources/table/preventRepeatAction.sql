CREATE TABLE prevent_repeat_action (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    actionType INT DEFAULT 0,
    json LONG VARCHAR DEFAULT '',
    uuid VARCHAR(255) DEFAULT ''
);
