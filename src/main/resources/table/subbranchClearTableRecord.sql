CREATE TABLE subbranch_table_clear_record (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    authorizedPerson VARCHAR(255) DEFAULT '',
    clearReason LONG VARCHAR DEFAULT '',
    clearTime TIMESTAMP,
    floorId BIGINT DEFAULT 0,
    peopleCount INT DEFAULT 0,
    productAmount DECIMAL(9,2) DEFAULT 0.00,
    subNickname VARCHAR(255) DEFAULT '',
    tableId BIGINT DEFAULT 0,
    tableName VARCHAR(255) DEFAULT ''
);
