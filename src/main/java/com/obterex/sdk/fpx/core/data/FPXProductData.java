/*
 * Holds one product: the game's own fields from config, and store fields that stay empty until set
 * from the store's details. toJson writes all ten fields under snake_case keys, and toString
 * prints that JSON.
 */
package com.obterex.sdk.fpx.core.data;

import com.fun.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * One product of the config's "products". The store fields stay empty until the pay channel
 * fills them from the store's product details.
 */
public class FPXProductData {
    private String productId;
    private String storeProductId;
    private String name;
    private String amount;
    private String currency;
    private boolean subs;
    private String storeCurrency;
    private String storeAmount;
    /**
     * A whole-number amount, kept as a long beside the string storeAmount. It stays 0 until set.
     */
    private long storeAmountFen;
    private String storePrice;

    /**
     * Returns the same value as getProductId.
     */
    public String fpxProductId() {
        return productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isSubs() {
        return subs;
    }

    public void setSubs(boolean subs) {
        this.subs = subs;
    }

    public String getStoreCurrency() {
        return storeCurrency;
    }

    public void setStoreCurrency(String storeCurrency) {
        this.storeCurrency = storeCurrency;
    }

    public String getStoreAmount() {
        return storeAmount;
    }

    public void setStoreAmount(String storeAmount) {
        this.storeAmount = storeAmount;
    }

    public long getStoreAmountFen() {
        return storeAmountFen;
    }

    public void setStoreAmountFen(long storeAmountFen) {
        this.storeAmountFen = storeAmountFen;
    }

    public String getStorePrice() {
        return storePrice;
    }

    public void setStorePrice(String storePrice) {
        this.storePrice = storePrice;
    }

    /**
     * Puts the fields in a fixed order: the config ones first, then the store ones, with subs as a
     * boolean and store_amount_fen as a number.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        FunJson.put(json, "product_id", productId);
        FunJson.put(json, "store_product_id", storeProductId);
        FunJson.put(json, "name", name);
        FunJson.put(json, "amount", amount);
        FunJson.put(json, "currency", currency);
        FunJson.put(json, "subs", subs);
        FunJson.put(json, "store_currency", storeCurrency);
        FunJson.put(json, "store_amount", storeAmount);
        FunJson.put(json, "store_amount_fen", storeAmountFen);
        FunJson.put(json, "store_price", storePrice);
        return json;
    }

    @Override
    public String toString() {
        // Builds a fresh JSON object on each call, so the text shows the current field values.
        return toJson().toString();
    }
}
