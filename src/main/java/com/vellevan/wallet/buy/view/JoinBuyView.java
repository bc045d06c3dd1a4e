/*
 * Declares what a purchase form screen must offer: getters for the delivery region, phone,
 * address, consignee, quantity, password and quantity bounds; one callback per rejected field;
 * receivers for province, city and area lists; payment success or failure; and setters for the
 * computed prices. Through the number-change listener it also hears quantity-bound and edit
 * events.
 */
package com.vellevan.wallet.buy.view;

import com.vellevan.wallet.model.Area;
import com.garvevex.lib.base.BaseLoadingView;

import java.util.ArrayList;
import java.util.List;

public interface JoinBuyView extends BaseLoadingView, RegionNumberEditText.OnNumberChangeListener {

    Area getArea();

    Area getCity();

    Area getProvince();

    String getPhone();

    String getAddress();

    String getConsignee();

    int getPaymentCount();

    String getPwd();

    int getBuyMin();

    int getBuyMax();

    void onProductIllegality();

    void onPhoneIllegality();

    void onProvinceIllegality();

    void onCityIllegality();

    void onAreaIllegality();

    void onConsigneeIllegality();

    void onAddressIllegality();

    void onPayCountIllegality();

    void onAreaListBack(List<Area> area);

    void onCityListBack(List<Area> area);

    void onProvinceListBack(ArrayList<Area> area);

    void onFieldPass();

    void onPaySuccess();

    void onPayFail(String result);

    void setTotalPrice(float totalPrice);

    void setExchangeGrtCount(float count);

    void setTotalAllPrice(float totalAllPrice);

    void setFeePrice(float feePrice);
}
