CREATE TABLE subbranch (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    businessName VARCHAR(64) DEFAULT '',
    localPhotoList LONG VARCHAR DEFAULT '',
    num INT DEFAULT 0,
    printLogo VARCHAR(150) DEFAULT '',
    qrcode VARCHAR(150) DEFAULT ''
);
