CREATE TABLE queue_table (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    codePrefix VARCHAR(255) DEFAULT '',
    tableType VARCHAR(255) DEFAULT ''
);
