/*
 * Wraps the buy module's REST endpoints: product list pages, one product's detail, placing an
 * order, order-history pages and one order's detail. Each method builds a RequestBuilder with a
 * path, a result class and the caller's listener, then hands it to the inherited restApiService.
 * Nothing is returned; results go to the listener. List endpoints also set the data type to LIST
 * and register the listener with listListener instead of listener.
 */
package com.vellevan.wallet.buy.data;

import com.vellevan.wallet.model.BuyRecord;
import com.vellevan.wallet.model.Product;
import com.vellevan.wallet.model.RecordDetail;
import com.garvevex.lib.data.DataManager;
import com.garvevex.lib.data.model.Response;
import com.garvevex.lib.network.ParamMap;
import com.garvevex.lib.network.RequestBuilder;
import com.garvevex.lib.network.ResponseListener;

import java.util.List;

public class ProductDataManager extends DataManager {

    /**
     * The page index is appended to the path unchanged, so page 2 requests /app/products/2. The
     * LIST data type together with listListener lets the listener receive a List of Product rather
     * than a single object.
     */
    public void queryProductList(int pageIndex, ResponseListener<List<Product>> responseListener) {
        restApiService.get(new RequestBuilder()
                        .url("/app/products/" + pageIndex)
                        .setDataType(RequestBuilder.DataType.LIST)
                        .listListener(responseListener)
                        .clazz(Product.class)
        );
    }

    /**
     * Single-object request: the product id goes straight into the path, and one Product is passed
     * to the listener.
     */
    public void queryProductDetail(String productId, ResponseListener<Product> responseListener) {
        restApiService.get(new RequestBuilder()
                        .url("/app/product/" + productId)
                        .clazz(Product.class)
                        .listener(responseListener)
        );
    }

    /**
     * The only POST here. Some form keys differ from the parameter names: payCount is sent as
     * paymentCount, as a decimal string, and pwd is sent as ppwd. No value is checked here, so
     * callers validate first.
     */
    public void pay(String productId, int payCount, String consignee, String phone, String provinceId,
                    String cityId, String areaId, String address, String pwd, ResponseListener<Response> responseListener) {
        ParamMap paramMap = ParamMap.param("productId", productId)
                .add("paymentCount", String.valueOf(payCount))
                .add("consignee", consignee)
                .add("phone", phone)
                .add("provinceId", provinceId)
                .add("address", address)
                .add("ppwd", pwd)
                .add("cityId", cityId)
                .add("areaId", areaId);
        restApiService.post(new RequestBuilder()
                .url("/app/order")
                .param(paramMap)
                .clazz(Response.class)
                .listener(responseListener));
    }


    /**
     * Paged like queryProductList, but against /app/orders and yielding BuyRecord items.
     */
    public void queryBuyRecords(int pageIndex, ResponseListener<List<BuyRecord>> responseListener) {
        restApiService.get(new RequestBuilder()
                        .url("/app/orders/" + pageIndex)
                        .clazz(BuyRecord.class)
                        .setDataType(RequestBuilder.DataType.LIST)
                        .listListener(responseListener)
        );
    }

    public void queryRecordDetailInfo(String orderId, ResponseListener<RecordDetail> responseListener) {
        restApiService.get(new RequestBuilder()
                        .url("/app/orderDetail/" + orderId)
                        .clazz(RecordDetail.class)
                        .listener(responseListener)
        );
    }

}
