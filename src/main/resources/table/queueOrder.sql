CREATE TABLE queue_order (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    code INT DEFAULT 0,
    codePrefix VARCHAR(255) DEFAULT '',
    fromType INT DEFAULT 0,
    index INT DEFAULT 0,
    peopleCount INT DEFAULT 0,
    phone VARCHAR(255) DEFAULT '',
    status INT DEFAULT 0,
    tableType VARCHAR(255) DEFAULT ''
);
