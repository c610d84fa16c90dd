CREATE TABLE product_category (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    name VARCHAR(255) DEFAULT '',
    parentId BIGINT DEFAULT 0,
    sort INT DEFAULT 0,
    moduleList LONG VARCHAR
);
