CREATE TABLE product_method (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    name VARCHAR(255) DEFAULT '',
    type INT DEFAULT 1,
    chooseList LONG VARCHAR
);
