CREATE TABLE printer_device (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    backId BIGINT DEFAULT 0,
    inType INT DEFAULT 0,
    ip VARCHAR(255) DEFAULT '',
    name VARCHAR(255) DEFAULT '',
    printType INT DEFAULT 0,
    printed INT DEFAULT 0,
    printing INT DEFAULT 0,
    status INT DEFAULT 0
);
