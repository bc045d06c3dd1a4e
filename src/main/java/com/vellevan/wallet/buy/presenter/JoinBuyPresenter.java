/*
 * Backs the order form for one product: it validates the form, recomputes prices as the quantity
 * changes, fills the province, city and area pickers, and submits the order. The product must be
 * set with setProduct before calculatePrice or pay runs, since both read it directly. Region lists
 * come from UserDataManager and the order goes through ProductDataManager. The pickers follow the
 * region hierarchy: the city query needs a selected province and the area query needs a selected
 * city.
 */
package com.vellevan.wallet.buy.presenter;

import com.vellevan.wallet.buy.data.ProductDataManager;
import com.vellevan.wallet.buy.view.JoinBuyView;
import com.vellevan.wallet.login.data.UserDataManager;
import com.vellevan.wallet.model.Area;
import com.vellevan.wallet.model.Product;
import com.garvevex.lib.base.BasePresenter;
import com.garvevex.lib.data.model.Response;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.garvevex.lib.util.ListUtil;
import com.garvevex.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class JoinBuyPresenter extends BasePresenter<JoinBuyView> {

    /**
     * Used only for region lookups; orders go through productDataManager.
     */
    private UserDataManager dataManager = new UserDataManager();
    private ProductDataManager productDataManager = new ProductDataManager();
    private Product product;
    /**
     * Province list kept after the first successful query, so later queryProvince calls can reuse
     * it without a request.
     */
    private ArrayList<Area> provinces;

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which is reported through its own
     * view callback. onFieldPass is called only when every check passes. A missing product, or one
     * with an empty id, fails first.
     */
    public void verifyInputField() {
        String id = product == null ? null : product.getId();
        if (StringUtil.isEmpty(id)) {
            getMvpView().onProductIllegality();
            return;
        }

        int paymentCount = getMvpView().getPaymentCount();

        int buyMAX = getMvpView().getBuyMax();
        int buyMIN = getMvpView().getBuyMin();

        // A limit of 0 turns that bound off. With a max of 5, a count of 6 is rejected; with a max
        // of 0, any count passes this check. The min check below works the same way.
        if (paymentCount > buyMAX && buyMAX != 0) {
            getMvpView().onAboveMaxNumber();
            return;
        }

        if (paymentCount < buyMIN && buyMIN != 0) {
            getMvpView().onBlowMinNumber();
            return;
        }

        Area province = getMvpView().getProvince();
        if (province == null) {
            getMvpView().onProvinceIllegality();
            return;
        }

        Area city = getMvpView().getCity();
        if (city == null) {
            getMvpView().onCityIllegality();
            return;
        }

        Area area = getMvpView().getArea();
        if (area == null) {
            getMvpView().onAreaIllegality();
            return;
        }

        String address = getMvpView().getAddress();
        if (StringUtil.isEmpty(address)) {
            getMvpView().onAddressIllegality();
            return;
        }

        String consignee = getMvpView().getConsignee();
        if (StringUtil.isEmpty(consignee)) {
            getMvpView().onConsigneeIllegality();
            return;
        }

        String phone = getMvpView().getPhone();
        if (StringUtil.isEmpty(phone)) {
            getMvpView().onPhoneIllegality();
            return;
        }

        getMvpView().onFieldPass();
    }

    /**
     * Takes the raw quantity text. Empty text, non-numbers and values outside the int range are
     * all reported through onPayCountIllegality.
     */
    public void calculatePrice(String payCount) {
        if (StringUtil.isEmpty(payCount)) {
            getMvpView().onPayCountIllegality();
            return;
        }

        try {

            int count = Integer.parseInt(payCount);
            // Zero and negative counts are thrown as NumberFormatException so they reach the same
            // catch block as unparsable text.
            if (count < 1) {
                throw new NumberFormatException();
            }
            float price = product.getFloatPrice();
            float exchangeRate = product.getFloatExchangeRate();
            float totalPrice = count * price;
            // The fee rate is a percentage of the goods total. For 3 items at 10.0 with a fee rate
            // of 2, the total is 30.0, the fee is 30.0 × 2 / 100 = 0.6, and the grand total is
            // 30.6.
            float feePrice = totalPrice * product.getFloatFeeRate() / 100;
            float totalAllPrice = totalPrice + feePrice;
            getMvpView().setTotalPrice(totalPrice);
            getMvpView().setFeePrice(feePrice);
            getMvpView().setTotalAllPrice(totalAllPrice);
            // The exchange amount is the exchange rate times the count alone, independent of price
            // and fee.
            getMvpView().setExchangeGrtCount(count * exchangeRate);
        } catch (NumberFormatException e) {
            getMvpView().onPayCountIllegality();
        }
    }

    public void queryProvince() {
        if (ListUtil.isNoNull(provinces)) {
            getMvpView().onProvinceListBack(provinces);
            return;
        }

        dataManager.queryProvinceList(new ResponseListener<List<Area>>() {
            @Override
            public void onSuccess(List<Area> provinceList) {
                if (isViewAttached()) {
                    // The cast requires the delivered list to be an ArrayList; the list is cached
                    // before it is shown.
                    provinces = (ArrayList<Area>) provinceList;
                    getMvpView().onProvinceListBack(provinces);
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isViewAttached()) {
                    getMvpView().onError(error);
                }
            }
        });
    }

    /**
     * Cities are looked up by the selected province's area code. Without a province, the view is
     * told the province is invalid and no request is made.
     */
    public void queryCity() {
        final Area province = getMvpView().getProvince();
        if (province == null) {
            getMvpView().onProvinceIllegality();
            return;
        }

        dataManager.queryAreaList(province.getAreaCode(), new ResponseListener<List<Area>>() {
            @Override
            public void onSuccess(List<Area> cityList) {
                if (isViewAttached()) {
                    // A province with no sub-entries is offered as its own only city, so the city
                    // picker still has one choice.
                    if (ListUtil.isEmpty(cityList)) {
                        cityList.add(province);
                    }
                    getMvpView().onCityListBack(cityList);
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isViewAttached()) {
                    getMvpView().onError(error);
                }
            }
        });
    }

    public void queryArea() {
        final Area city = getMvpView().getCity();
        if (city == null) {
            getMvpView().onCityIllegality();
            return;
        }

        dataManager.queryAreaList(city.getAreaCode(), new ResponseListener<List<Area>>() {
            @Override
            public void onSuccess(List<Area> areaList) {
                if (isViewAttached()) {
                    if (ListUtil.isEmpty(areaList)) {
                        // Same fallback one level down: a city with no areas becomes its own only
                        // area.
                        areaList.add(city);
                    }
                    getMvpView().onAreaListBack(areaList);
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isViewAttached()) {
                    getMvpView().onError(error);
                }
            }
        });
    }

    /**
     * Reads every field from the view again rather than reusing the validated values, and calls
     * getProvince, getCity and getArea without null checks. The loading indicator is only
     * dismissed here, on either outcome; on failure only the error's message reaches onPayFail.
     */
    public void pay() {
        String productId = product.getId();
        int paymentCount = getMvpView().getPaymentCount();
        String consignee = getMvpView().getConsignee();
        String phone = getMvpView().getPhone();
        String provinceId = getMvpView().getProvince().getId();
        String cityId = getMvpView().getCity().getId();
        String areaId = getMvpView().getArea().getId();
        String address = getMvpView().getAddress();
        String pwd = getMvpView().getPwd();

        productDataManager.pay(productId, paymentCount, consignee, phone, provinceId, cityId, areaId, address, pwd, new ResponseListener<Response>() {
            @Override
            public void onSuccess(Response data) {
                if (isViewAttached()) {
                    getMvpView().dismissLoading();
                    getMvpView().onPaySuccess();
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isViewAttached()) {
                    getMvpView().dismissLoading();
                    getMvpView().onPayFail(error.getMessage());
                }
            }
        });
    }

}
