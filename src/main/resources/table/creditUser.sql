CREATE TABLE creditUser (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    cellphone VARCHAR(20) DEFAULT '',
    creditBackAmount DECIMAL(9,2) DEFAULT 0.00,
    creditPayAmount DECIMAL(9,2) DEFAULT 0.00,
    remark LONG VARCHAR DEFAULT '',
    subbranchId BIGINT DEFAULT 0,
    username VARCHAR(50) DEFAULT ''
);
