CREATE TABLE app_notice (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    isRead INT DEFAULT 0,
    title VARCHAR(255) DEFAULT '',
    userId BIGINT DEFAULT 0,
    userName VARCHAR(255) DEFAULT ''
);
