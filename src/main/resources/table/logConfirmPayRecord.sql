CREATE TABLE log_confirm_pay_record (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    confirmTime TIMESTAMP,
    orderId BIGINT DEFAULT 0,
    payAmount DECIMAL(9,2) DEFAULT 0.00,
    payType VARCHAR(255) DEFAULT '',
    tradeId BIGINT DEFAULT 0,
    userId BIGINT DEFAULT 0,
    username VARCHAR(255) DEFAULT ''
);
