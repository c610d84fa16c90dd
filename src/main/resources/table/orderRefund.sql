CREATE TABLE order_refund (
    id BIGINT NOT NULL PRIMARY KEY,
    createTime TIMESTAMP,
    updateTime TIMESTAMP,
    isUpload INT DEFAULT 0,
    isDelete INT DEFAULT 0,
    afterSaleStatus INT DEFAULT 0,
    moduleKey VARCHAR(255) DEFAULT '',
    orderId VARCHAR(255) DEFAULT '',
    payType VARCHAR(255) DEFAULT '',
    productRefundFee DECIMAL(9,2) DEFAULT 0.00,
    refundFee DECIMAL(9,2) DEFAULT 0.00,
    tradeId BIGINT DEFAULT 0,
    type INT DEFAULT 0,
    userId BIGINT DEFAULT 0,
    workRecordId BIGINT DEFAULT 0
);
