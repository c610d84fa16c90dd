CREATE TABLE member_recharge_setting (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    baseCash DECIMAL(9,2) DEFAULT 0.00,
    discount DECIMAL(9,4) DEFAULT 0.0000,
    giftCash DECIMAL(9,2) DEFAULT 0.00,
    memberLevelId BIGINT DEFAULT 0
);
