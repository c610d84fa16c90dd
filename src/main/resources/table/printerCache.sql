CREATE TABLE printer_cache (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    actionName VARCHAR(255) DEFAULT '',
    cacheKey VARCHAR(255) DEFAULT '',
    content LONG VARCHAR DEFAULT '',
    index INT DEFAULT 0,
    ip VARCHAR(255) DEFAULT '',
    printed INT DEFAULT 0,
    printerName VARCHAR(255) DEFAULT '',
    tableName VARCHAR(255) DEFAULT '',
    typeName VARCHAR(255) DEFAULT ''
);
