CREATE TABLE eat_subbranch_cash_register_setting (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    viceScreenBg LONG VARCHAR DEFAULT '',
    viceScreenColor VARCHAR(255) DEFAULT '',
    viceScreenLogo LONG VARCHAR DEFAULT ''
);
