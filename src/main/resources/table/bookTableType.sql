CREATE TABLE book_table_type (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    tableTypeName VARCHAR(255) DEFAULT ''
);
