CREATE TABLE chat_is_receive (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    chatDataId BIGINT DEFAULT 0,
    isReceive INT DEFAULT 0,
    receiver VARCHAR(255) DEFAULT ''
);
