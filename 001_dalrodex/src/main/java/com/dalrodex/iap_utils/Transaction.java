package com.dalrodex.iap_utils;

/**
 * One in-app purchase as the wrappers report it. The price is the display price, such as "$0.99";
 * the price amount is in millionths of the currency unit, as text, such as "990000".
 */
public class Transaction {

    private final String mProductId;
    private final String mTransactionId;
    private final String mCurrency;
    private final String mPrice;
    private final String mPriceAmount;

    public Transaction(String productId, String transactionId, String currency, String price, String priceAmount) {
        mProductId = productId;
        mTransactionId = transactionId;
        mCurrency = currency;
        mPrice = price;
        mPriceAmount = priceAmount;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceAmount() {
        return mPriceAmount;
    }
}
