CREATE TABLE chat_data (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    fileName VARCHAR(255) DEFAULT '',
    messageType INT DEFAULT 0
);
