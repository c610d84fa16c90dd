CREATE TABLE order_address (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    street VARCHAR(100) DEFAULT '',
    address VARCHAR(200) DEFAULT ''
);
