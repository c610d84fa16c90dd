CREATE TABLE member_address (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    address LONG VARCHAR DEFAULT '',
    city VARCHAR(255) DEFAULT '',
    district VARCHAR(255) DEFAULT '',
    name VARCHAR(255) DEFAULT '',
    phone VARCHAR(255) DEFAULT '',
    province VARCHAR(255) DEFAULT ''
);
