/*
 * Holds a product's name, price, purchase limits, images and rates as raw strings and ints. It
 * exposes them in two forms: decorated display text from getPrice and getFeeRate, and floats
 * parsed on demand by the getFloat methods. Parsing happens again on every call and nothing is
 * cached.
 */
package com.vellevan.wallet.model;

import com.garvevex.lib.data.model.BaseModel;

public class Product extends BaseModel {

    private String id;
    private String productName;
    private String price;
    private int minLimitCount;
    private int maxLimitCount;
    private String thumbImagePath;
    private String carouselImagePath;
    private String productSummary;
    private String feeRate;
    private String exchangeRate;
    public String getProductSummary() {
        return productSummary;
    }

    public void setProductSummary(String productSummary) {
        this.productSummary = productSummary;
    }

    public String getCarouselImagePath() {
        return carouselImagePath;
    }

    public void setCarouselImagePath(String carouselImagePath) {
        this.carouselImagePath = carouselImagePath;
    }

    public String getFeeRate() {
        // Appends "%" to the raw value without formatting it, so "1.5" shows as "1.5%" and an
        // unset rate shows as "null%".
        return  (feeRate)+"%";
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    public int getMinLimitCount() {
        int i = minLimitCount;
        // A zero minimum, including the default of an unset field, is reported as 1, so callers
        // never see a minimum of 0. Negative values pass through unchanged.
        if (i == 0) i = 1;
        return i;
    }

    public void setMinLimitCount(int minLimitCount) {
        this.minLimitCount = minLimitCount;
    }

    public int getMaxLimitCount() {
        return maxLimitCount;
    }

    public void setMaxLimitCount(int maxLimitCount) {
        this.maxLimitCount = maxLimitCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        // Prepends the U+FFE5 sign for display. Use getSimplePrice or getFloatPrice when the bare
        // value is needed.
        return  ("\uffe5"+price);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThumbImagePath() {
        return thumbImagePath;
    }

    public void setThumbImagePath(String thumbImagePath) {
        this.thumbImagePath = thumbImagePath;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
    public Float getFloatExchangeRate( ) {
        // Unparsable text leaves the 0 in place, here and in the two float getters below. For
        // example, "abc" gives 0.0, so a zero result does not show whether the stored value was
        // bad or really zero.
        Float r =0f;
        try{
            r= Float.parseFloat(exchangeRate);
        }catch(NumberFormatException e){

        }

        return r;
    }
    public float getFloatPrice( ) {
        float r =0f;
        try{
            r= Float.parseFloat(price);
        }catch(NumberFormatException e){

        }

        return r;
    }
    public String getSimplePrice(){
        return price;
    }
    public float getFloatFeeRate(){
        float r =0f;
        try{
            r= Float.parseFloat(feeRate);
        }catch(NumberFormatException e){

        }

        return r;
    }
}
