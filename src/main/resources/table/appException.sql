CREATE TABLE app_exception (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    buildData VARCHAR(255) DEFAULT '',
    buildVersion VARCHAR(255) DEFAULT '',
    exceptionDetail LONG VARCHAR DEFAULT '',
    packageName VARCHAR(255) DEFAULT '',
    versionCode VARCHAR(255) DEFAULT '',
    versionName VARCHAR(255) DEFAULT ''
);
