CREATE TABLE printer_setting (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    deviceId BIGINT DEFAULT 0,
    floorIdList LONG VARCHAR DEFAULT '',
    isPublic SMALLINT DEFAULT 0,
    settingName VARCHAR(255) DEFAULT '',
    templateId BIGINT DEFAULT 0,
    typeName VARCHAR(255) DEFAULT ''
);
