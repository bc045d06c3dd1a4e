/*
 * Collects real-name details: a typed name and ID number, plus a province, city and occupation
 * chosen from pickers filled by RealAuthPresenter. Each picker stores its choice in the tag of its
 * text view. The province tag holds the whole Area, while the city and work tags hold only ids,
 * and the getters read these tags back. Submit validates through the presenter, then opens a
 * dialog; the activity's onClick override sends the data. Success moves on to the buy screen and
 * closes this one.
 */
package com.vellevan.wallet.login.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.vellevan.wallet.R;
import com.vellevan.wallet.login.presenter.RealAuthPresenter;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Area;
import com.vellevan.wallet.model.Work;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.util.SoftKeyboardUtil;
import com.garvevex.lib.util.ToastUtils;
import com.garvevex.lib.view.DialogBuilder;

import java.util.ArrayList;

public class RealAuthActivity extends BaseActivity implements RealAuthView {

    @BindView(R.id.realname)                EditText mRealName;
    @BindView(R.id.id_number)               EditText mIdNumber;
    @BindView(R.id.province)                TextView mProvince;
    @BindView(R.id.province_title)         TextView mProvinceTitle;
    @BindView(R.id.city)                    TextView mCity;
    @BindView(R.id.work)                    TextView mWork;
    /**
     * Created in onCreate and detached in onDestroy.
     */
    RealAuthPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        presenter = new RealAuthPresenter();
        presenter.attachView(this);
    }

    @OnClick(R.id.buttonSubmit)
    protected void onSubmitClick(){
        boolean pass = presenter.verifyRealAuthInfo();
        if (pass){
            // Valid input opens a dialog instead of submitting; this activity is handed in, and
            // its onClick override below performs the actual submission.
            DialogBuilder.show(this,this);
        }
    }
    @OnClick(R.id.work_layout)
    protected void onWorkClick(){
        presenter.queryWorkList();
    }
    @OnClick(R.id.province_layout)
    protected void onProvinceClick(){
        presenter.queryProvinceList();
    }

    @OnClick(R.id.city_layout)
    protected void onCityClick(){
        presenter.queryCityList();
    }

    /**
     * Runs the base class handling first, then shows the loading message and submits.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        setLoadingMsg(R.string.submit_auth_info);
        presenter.submitRealAuthInfo();
    }

    @Override
    public String getName() {
        return mRealName.getText() != null ? mRealName.getText().toString() : null;
    }

    @Override
    public String getIdNumber() {
        return mIdNumber.getText() != null ? mIdNumber.getText().toString() : null;
    }

    @Override
    public String getProvince() {
        // The province tag holds the whole Area chosen in the picker, so its id is returned; the
        // result is null before any choice.
        return mProvince.getTag() instanceof Area ? ((Area)mProvince.getTag()).getId() : null;
    }

    @Override
    public String getCity() {
        // The city and work tags hold only the chosen id, set by their pickers, so toString yields
        // that id; the result is null until something is picked.
        return mCity.getTag() != null ? mCity.getTag().toString() : null;
    }

    @Override
    public String getWork() {
        return mWork.getTag() != null ? mWork.getTag().toString() : null;
    }

    @Override
    public void onNameIllegality() {
        mRealName.requestFocus();
        SoftKeyboardUtil.forcedShowSoftInput(this, mRealName);
        ToastUtils.showToast(this,R.string.name_input_hint);
    }

    @Override
    public void onIdIllegality() {
        mIdNumber.requestFocus();
        SoftKeyboardUtil.forcedShowSoftInput(this, mIdNumber);
        ToastUtils.showToast(this,R.string.id_input_hint);
    }

    @Override
    public void onProvinceIllegality() {
        // Picker fields get no focus or keyboard, only a toast.
        ToastUtils.showToast(this,R.string.province_input_hint);
    }

    @Override
    public void onCityIllegality() {
        ToastUtils.showToast(this,R.string.city_input_hint);

    }

    @Override
    public void onWorkIllegality() {
        ToastUtils.showToast(this,R.string.work_input_hint);
    }

    @Override
    public void onWorkListBack(final ArrayList<Work> works) {
        // The keyboard is hidden first so it does not cover the picker.
        SoftKeyboardUtil.forcedHideSoftInput(this, mIdNumber);
        OptionsPickerView<Work> singlePicker = new OptionsPickerView.Builder(this, new OptionsPickerView
                        .OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the chosen row index into the captured list; the label shows the
                // description while the tag keeps the id for getWork.
                Work work = works.get(options1);
                mWork.setText(work.getDescription());
                mWork.setTag(work.getId());
            }
        }).setTitleText(getString(R.string.work))
                .setSelectOptions(0).build();
        singlePicker.setPicker(works);
        singlePicker.show();
    }

    @Override
    public void onCityListBack(final ArrayList<Area> areas) {
        SoftKeyboardUtil.forcedHideSoftInput(this, mIdNumber);
        OptionsPickerView<Area> singlePicker = new OptionsPickerView.Builder(this, new OptionsPickerView
                .OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                Area city = areas.get(options1);
                mCity.setText(city.getAreaName());
                mCity.setTag(city.getId());
            }
        }).setTitleText(getString(R.string.city))
                .setCancelColor(getResources().getColor(R.color.button_yellow))
                .setSubmitColor(getResources().getColor(R.color.button_yellow))
                .setCyclic(false,false,false)
                .setSelectOptions(0).build();
        singlePicker.setPicker(areas);
        singlePicker.show();

    }

    @Override
    public void onProvinceListBack(final ArrayList<Area> areas) {
        SoftKeyboardUtil.forcedHideSoftInput(this, mIdNumber);
        OptionsPickerView<Area> singlePicker = new OptionsPickerView.Builder(this, new OptionsPickerView
                .OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                Area province = areas.get(options1);
                mProvince.setText(province.getAreaName());
                // Unlike city and work, the whole Area is stored, so getProvince and getArea can
                // both read it back.
                mProvince.setTag(province);
            }
        }).setTitleText(getString(R.string.province))
                .setCancelColor(getResources().getColor(R.color.button_yellow))
                .setSubmitColor(getResources().getColor(R.color.button_yellow))
                .setCyclic(false,false,false)
                .setSelectOptions(0).build();
        singlePicker.setPicker(areas);
        singlePicker.show();
    }

    @Override
    public Area getArea() {
        Object tag = mProvince.getTag();
        Area area = null;
        if (tag instanceof Area){
            area = (Area) tag;
        } else {
           onProvinceIllegality();
        }
        return area;
    }

    @Override
    public void onAuthInfoSuccess() {

        // Finishing after the switch removes this screen from the back stack.
        Util.switchToBuy(this);
        finish();

    }

    @Override
    public void onBackPressed() {

        // Back closes the screen directly, without the superclass handling.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        presenter.detachView();
    }
}
