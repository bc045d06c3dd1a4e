/*
 * Order form for one product received in the intent under "Extra_KEY". The user sets a count
 * within the product's minimum and maximum, picks a province, city and area from pickers, and
 * types an address, a consignee and a phone number. A tap on buy asks the presenter to verify the
 * input. Each failed check has an *Illegality callback that shows a toast and, for typed fields,
 * focuses the field. onFieldPass opens PayDetailFragment, whose paySuccess stores the password and
 * starts presenter.pay, and the pay result goes back to the fragment. Each chosen region is kept
 * as an Area in its text view's tag.
 */
package com.vellevan.wallet.buy.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.presenter.JoinBuyPresenter;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Area;
import com.vellevan.wallet.model.Product;
import com.vellevan.wallet.pay.PayDetailFragment;
import com.vellevan.wallet.pay.PaymentCallback;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.util.SoftKeyboardUtil;
import com.garvevex.lib.util.StringUtil;
import com.garvevex.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  积分购买界面
 */
public class JoinBuyActivity extends BaseActivity implements JoinBuyView
                                                            ,PaymentCallback
                                                            ,RegionNumberEditText.OnNumberChangeListener
                                                            ,DialogInterface.OnDismissListener{
    @BindView(R.id.product_count_text)
    RegionNumberEditText buyCount;
    @BindView(R.id.detail_location)
    EditText address;
    @BindView(R.id.reciver_man)
    EditText consignee;
    @BindView(R.id.phone)
    EditText phone;

    @BindView(R.id.province)
    TextView province;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.area)
    TextView area;
    private JoinBuyPresenter presenter;
    private Product product;
    private String password;
    private PayDetailFragment payPwdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product is null when the extra is absent; initViews then only shows the
        // invalid-product toast.
        product = (Product) getIntent().getSerializableExtra("Extra_KEY");
        presenter = new JoinBuyPresenter();
        presenter.attachView(this);
        // The presenter gets the product before initViews, which starts a price calculation
        // through onNumberChange.
        presenter.setProduct(product);
        setContentView(R.layout.activity_join_buy);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (product == null) {
            ToastUtils.showToast(this, R.string.product_illegality);
        }else{
            // The bounds are passed maximum first, then minimum; setRegion returns the field, so
            // the listener is set in the same chain.
            buyCount.setRegion(product.getMaxLimitCount(), product.getMinLimitCount())
                    .setChangeListener(this);
            // The count starts at the product's minimum.
            buyCount.setText(String.valueOf(product.getMinLimitCount()));
            mViewHelper.setText(R.id.product_name_text, product.getProductName());
            // When the minimum equals the maximum the count is fixed, so the field is made
            // unfocusable.
            if (product.getMinLimitCount() == product.getMaxLimitCount()) {
                buyCount.setFocusable(false);
                buyCount.setFocusableInTouchMode(false);
            }
            // Runs the price calculation once for the starting count, so the totals show before
            // any edit.
            onNumberChange(buyCount.getEditableText().toString());
            // If reading the price or fee rate throws, the exception is dropped and any label not
            // yet set keeps its layout text.
            try {
                mViewHelper.setText(R.id.product_price_text, product.getSimplePrice());
                mViewHelper.setText(R.id.product_exchange_rate, getString(R.string.product_fee_rate, product.getFeeRate()));
            }catch (Exception e){
            }
        }
    }

    @Override
    public void paySuccess(String password) {
        // The password is kept for getPwd before the presenter starts the payment.
        this.password = password;
        presenter.pay();
    }

    @Override
    public int getPaymentCount() {
        // The typed text is turned into an int by StringUtil.toInt; a null Editable gives 0.
        return buyCount.getText() != null ? StringUtil.toInt(buyCount.getText().toString()) : 0;
    }

    @Override
    public String getConsignee() {
        // These getters return null when the field has no Editable, otherwise the raw text, which
        // may be empty.
        return consignee.getText() != null ? consignee.getText().toString() : null;
    }

    @Override
    public String getPhone() {
        return phone.getText() != null ? phone.getText().toString() : null;
    }

    @Override
    public Area getProvince() {
        // Each tag holds the Area the user picked, and is null until a pick is made (city and area
        // again after the province or city above them changes).
        return (Area) province.getTag();
    }

    @Override
    public Area getCity() {
        return (Area) city.getTag();
    }

    @Override
    public Area getArea() {
        return (Area) area.getTag();
    }

    @Override
    public String getAddress() {
        return address.getText() != null ? address.getText().toString() : null;
    }

    @Override
    public String getPwd() {
        return password;
    }

    @Override
    public void onFieldPass() {
        // A new fragment is made for each passed check, and the field keeps it so onPaySuccess and
        // onPayFail can report to it.
        payPwdFragment = PayDetailFragment.newInstance();
        payPwdFragment.show(getSupportFragmentManager(),"payDetailFragment");
    }

    @Override
    public void onProductIllegality() {
        ToastUtils.showToast(this, R.string.product_illegality);
    }

    @Override
    public void onPayCountIllegality() {
        ToastUtils.showToast(this, R.string.buy_count_min_one);
        buyCount.requestFocus();
        SoftKeyboardUtil.forcedShowSoftInput(this, buyCount);
    }

    @Override
    public void onAreaIllegality() {
        ToastUtils.showToast(this, R.string.intpu_area);

    }

    @Override
    public void onCityIllegality() {
        ToastUtils.showToast(this, R.string.intpu_city);

    }

    @Override
    public void onProvinceIllegality() {
        ToastUtils.showToast(this, R.string.intpu_province);

    }

    @Override
    public void onAddressIllegality() {
        ToastUtils.showToast(this, R.string.input_your_address);
        address.requestFocus();
        SoftKeyboardUtil.forcedShowSoftInput(this, address);
    }

    @Override
    public void onConsigneeIllegality() {
        ToastUtils.showToast(this, R.string.input_consignee);
        consignee.requestFocus();
        SoftKeyboardUtil.forcedShowSoftInput(this, consignee);

    }

    @Override
    public void onPhoneIllegality() {
        ToastUtils.showToast(this, R.string.input_your_phone);
        phone.requestFocus();
        SoftKeyboardUtil.forcedShowSoftInput(this, phone);
    }

    @Override
    public void setTotalPrice(float price) {
        mViewHelper.setText(R.id.product_total_price, String.valueOf(price));
    }

    @Override
    public void setExchangeGrtCount(float count) {
        // The float count is cast to int, which truncates: 12.9 shows as "12".
        mViewHelper.setText(R.id.grt_get_count, String.valueOf((int) count));
    }

    @Override
    public void setFeePrice(float fee) {
        mViewHelper.setText(R.id.product_exchange_price, String.valueOf(fee));
    }

    @Override
    public void setTotalAllPrice(float totalMoney) {
        mViewHelper.setText(R.id.total_t, String.valueOf(totalMoney));
    }

    @Override
    public int getBuyMin() {
        return product.getMinLimitCount();
    }

    @Override
    public int getBuyMax() {
        return product.getMaxLimitCount();
    }

    @Override
    public void onProvinceListBack(final ArrayList<Area> provinces) {
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the row picked in the one-level picker, used as an index into the
                // same list.
                Area area = provinces.get(options1);
                // Another province empties the city and area picked under the old one.
                if (area != province.getTag()) {
                    city.setText("");
                    city.setTag(null);
                    JoinBuyActivity.this.area.setText("");
                    JoinBuyActivity.this.area.setTag(null);
                }
                province.setText(area.getAreaName());
                province.setTag(area);
            }
        }).setCancelColor(getResources().getColor(R.color.button_yellow))
                .setSubmitColor(getResources().getColor(R.color.button_yellow))
                .build();
        // A new picker is built for each list that comes back, so it always shows the latest
        // provinces.
        pickerView.setPicker(provinces);
        pickerView.show();
    }

    @Override
    public void onCityListBack(final List<Area> areas) {
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                Area area = areas.get(options1);
                // Another city empties the area picked under the old one.
                if (city.getTag() == null || !area.getAreaCode().equals(((Area) city.getTag()).getAreaCode())) {
                    JoinBuyActivity.this.area.setText("");
                    JoinBuyActivity.this.area.setTag(null);
                }
                city.setText(area.getAreaName());
                city.setTag(area);
            }
        }).setCancelColor(getResources().getColor(R.color.button_yellow))
                .setSubmitColor(getResources().getColor(R.color.button_yellow))
                .build();
        pickerView.setPicker(areas);
        pickerView.show();
    }

    @Override
    public void onAreaListBack(final List<Area> areas) {
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The area is the lowest level, so nothing under it needs clearing.
                Area area = areas.get(options1);
                JoinBuyActivity.this.area.setText(area.getAreaName());
                JoinBuyActivity.this.area.setTag(area);
            }
        }).setCancelColor(getResources().getColor(R.color.button_yellow))
                .setSubmitColor(getResources().getColor(R.color.button_yellow))
                .build();
        pickerView.setPicker(areas);
        pickerView.show();
    }

    @Override
    public void onPaySuccess() {
        // A pay result is passed on only if the pay fragment has been opened; otherwise it is
        // dropped.
        if (payPwdFragment != null) {
            payPwdFragment.successCallBack("",this);
        }
    }

    @Override
    public void onPayFail(String msg) {
        if (payPwdFragment != null) {
            payPwdFragment.failureCallBack(msg);
        }
    }

    @OnClick(R.id.buy)
    protected void buyClick(){
        // The result of the check comes back through onFieldPass or one of the *Illegality
        // callbacks.
        presenter.verifyInputField();
    }

    @OnClick(R.id.province_choose_layout)
    protected void chooseProvince(){
        // Each choose tap asks for a list, and the list comes back through the matching
        // on...ListBack method, which opens a picker.
        presenter.queryProvince();
    }

    @OnClick(R.id.city_choose_layout)
    protected void chooseCity(){
        presenter.queryCity();
    }

    @OnClick(R.id.area_choose_layout)
    protected void chooseArea(){
        presenter.queryArea();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    /**
     * 当输入数字成功超过上限的回调
     */
    @Override
    public void onAboveMaxNumber() {
        // The toast names the product's maximum, then the count field gets focus and the keyboard
        // so the user can correct it.
        ToastUtils.showToast(this,getString(R.string.max_buy_count,product.getMaxLimitCount()));
        buyCount.requestFocus();
        SoftKeyboardUtil.forcedShowSoftInput(this, buyCount);
    }

    /**
     * 当输入数字成功低于下限的回调
     */

    @Override
    public void onBlowMinNumber() {
        // Same as above for the minimum: the toast names it and the count field takes focus.
        ToastUtils.showToast(this,getString(R.string.min_buy_count,product.getMinLimitCount()));
        buyCount.requestFocus();
        SoftKeyboardUtil.forcedShowSoftInput(this, buyCount);
    }

    /**
     * 当输入的购买数的回调
     *
     * @param number
     */
    @Override
    public void onNumberChange(String number) {
        // Each change to the count runs the price calculation again, and the results come back
        // through the set...Price callbacks.
        presenter.calculatePrice(number);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing a dialog that reports here returns the user to the buy screen and closes this
        // form.
        Util.switchToBuy(this);
        finish();
    }
}
