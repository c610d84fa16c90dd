CREATE TABLE order_trade_detail (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    amount DECIMAL(9,2) DEFAULT 0.00,
    cashType INT DEFAULT 0,
    memberId BIGINT DEFAULT 0,
    moduleKey VARCHAR(255) DEFAULT '',
    payType VARCHAR(255) DEFAULT '',
    tradeId BIGINT DEFAULT 0
);
