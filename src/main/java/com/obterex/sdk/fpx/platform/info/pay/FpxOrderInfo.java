/*
 * Mutable carrier of one order. PlatformWrapper.pay builds it, and the pay template and
 * PlatformApi.verifyOrder read it. Every field starts null and is set only through its setter.
 * Amount and currency stay as the config's strings, not numbers. fpxProduct is ProductManager's
 * own object, so store fields written into it show up here as well.
 */
package com.obterex.sdk.fpx.platform.info.pay;

import com.obterex.sdk.fpx.core.data.FPXProductData;

/** One order of the game; fpxProduct is null when the product is not in the config. */
public class FpxOrderInfo {
    private String orderId;
    private String productId;
    private String productName;
    private String amount;
    private String currency;
    private FPXProductData fpxProduct;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public FPXProductData getFpxProduct() {
        return fpxProduct;
    }

    public void setFpxProduct(FPXProductData fpxProduct) {
        this.fpxProduct = fpxProduct;
    }

    @Override
    public String toString() {
        return "FpxOrderInfo{orderId=" + orderId + ", productId=" + productId + ", productName=" + productName
                + ", amount=" + amount + ", currency=" + currency + "}";
    }
}
