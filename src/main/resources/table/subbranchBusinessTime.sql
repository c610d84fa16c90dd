CREATE TABLE subbranch_business_time (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    endTime VARCHAR(255) DEFAULT '',
    moduleKey VARCHAR(255) DEFAULT '',
    name VARCHAR(255) DEFAULT '',
    startTime VARCHAR(255) DEFAULT '',
    type INT DEFAULT 0
);
