/*
 * Serves both as an IAP product entry and as an order passed to the game. The JSONField names fix
 * the keys that fastjson2 reads and writes, so the m-prefixed field names never appear in the
 * JSON. creato starts an order from a product by copying every field into a fresh object.
 */
package com.qualavik.pay;

import com.alibaba.fastjson2.annotation.JSONField;

/**
 * One product of the IAP configuration (payId, productId, payType 1 one-time / 2 subscription, type 1 consumable),
 * and, copied from it, one order with its price, token and status as the game receives it.
 */
public class SKMPayData {
    /**
     * These keys have to match both the configuration and the game's parser, so renaming one here
     * changes the JSON on both sides.
     */
    @JSONField(name = "payId")
    public int mPayId;
    @JSONField(name = "productId")
    public String mProductId;
    @JSONField(name = "payType")
    public int mPayType;
    @JSONField(name = "type")
    public int mType;
    @JSONField(name = "payPlatform")
    public int mPayPlatform;
    @JSONField(name = "status")
    public int mStatus;
    @JSONField(name = "price")
    public String mPrice;
    @JSONField(name = "priceAmountMicros")
    public long mPriceAmountMicros;
    @JSONField(name = "priceCurrencyCode")
    public String mPriceCurrencyCode;
    @JSONField(name = "offerPrice")
    public String mOfferPrice;
    @JSONField(name = "offerPriceAmountMicros")
    public long mOfferPriceAmountMicros;
    @JSONField(name = "offerPriceCurrencyCode")
    public String mOfferPriceCurrencyCode;
    @JSONField(name = "orderId")
    public String mOrderId;
    @JSONField(name = "token")
    public String mToken;
    @JSONField(name = "purchaseTime")
    public long mPurchaseTime;
    @JSONField(name = "quantity")
    public int mQuantity;
    @JSONField(name = "consume")
    public boolean mConsume;

    /**
     * A new payment data copied from the given configuration, or a blank one when there is none.
     */
    public static SKMPayData creato(SKMPayData config) {
        // Returns a new object on every call, not a pooled one, so the game side may keep it. With
        // a null config, every field keeps its default of 0, null or false.
        SKMPayData data = new SKMPayData();
        if (config != null) {
            // Every field is copied, order fields included, so copying an order yields an equal
            // order, and a new field needs a line here.
            data.mPayId = config.mPayId;
            data.mProductId = config.mProductId;
            data.mPayType = config.mPayType;
            data.mType = config.mType;
            data.mPayPlatform = config.mPayPlatform;
            data.mStatus = config.mStatus;
            data.mPrice = config.mPrice;
            data.mPriceAmountMicros = config.mPriceAmountMicros;
            data.mPriceCurrencyCode = config.mPriceCurrencyCode;
            data.mOfferPrice = config.mOfferPrice;
            data.mOfferPriceAmountMicros = config.mOfferPriceAmountMicros;
            data.mOfferPriceCurrencyCode = config.mOfferPriceCurrencyCode;
            data.mOrderId = config.mOrderId;
            data.mToken = config.mToken;
            data.mPurchaseTime = config.mPurchaseTime;
            data.mQuantity = config.mQuantity;
            data.mConsume = config.mConsume;
        }
        return data;
    }

    @Override
    public String toString() {
        // Prints only the identifying fields, so the token and the micros amounts stay out of
        // logs.
        return "SKMPayData{payId=" + mPayId + ", productId=" + mProductId + ", price=" + mPrice
                + ", status=" + mStatus + ", orderId=" + mOrderId + "}";
    }
}
