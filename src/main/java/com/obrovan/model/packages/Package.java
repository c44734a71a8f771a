package com.obrovan.model.packages;

import androidx.annotation.Keep;

/**
 * One plan: productId is the store product, recommend "1" marks the recommended plan, price is
 * replaced by the store's formatted price.
 */
@Keep
public final class Package {
    private String productId = "";
    private String title = "";
    private String price = "";
    private String recommend = "";
    private int deviceNum;

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRecommend() {
        return recommend;
    }

    public int getDeviceNum() {
        return deviceNum;
    }
}
