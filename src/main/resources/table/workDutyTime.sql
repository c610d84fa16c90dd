CREATE TABLE work_duty_time (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    userId BIGINT DEFAULT 0,
    handoverUserId BIGINT DEFAULT 0,
    mainWorkRecordId BIGINT DEFAULT 0,
    startTime TIMESTAMP,
    endTime TIMESTAMP,
    username VARCHAR(255),
    handoverUsername VARCHAR(255),
    makeSumarryDetail LONG VARCHAR,
    printCount SMALLINT DEFAULT 0
);
