CREATE TABLE member_wallet_record (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    baseCash DECIMAL(9,2) DEFAULT 0.00,
    fromType INT DEFAULT 0,
    giftCash DECIMAL(9,2) DEFAULT 0.00,
    payCash DECIMAL(9,2) DEFAULT 0.00,
    tradeId BIGINT DEFAULT 0
);
