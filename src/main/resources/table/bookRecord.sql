CREATE TABLE book_record (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    bookStatus INT DEFAULT 0,
    bookTime TIMESTAMP,
    bookType INT DEFAULT 0,
    cellphone VARCHAR(255) DEFAULT '',
    contacts VARCHAR(255) DEFAULT '',
    orderId BIGINT DEFAULT 0,
    peopleNum INT DEFAULT 0,
    remark LONG VARCHAR DEFAULT '',
    tableId BIGINT DEFAULT 0,
    tableName VARCHAR(255) DEFAULT '',
    tableTypeName VARCHAR(255) DEFAULT ''
);
