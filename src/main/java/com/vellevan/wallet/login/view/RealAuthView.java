/*
 * Defines the contract between the real-name screen and its presenter. It has getters for the
 * entered values, a callback for each invalid field, and callbacks that deliver picker options. It
 * also has a success callback.
 */
package com.vellevan.wallet.login.view;

import com.vellevan.wallet.model.Area;
import com.vellevan.wallet.model.Work;
import com.garvevex.lib.base.BaseLoadingView;

import java.util.ArrayList;

public interface RealAuthView extends BaseLoadingView {
    String getName();

    String getIdNumber();

    String getProvince();

    String getCity();

    String getWork();

    void onNameIllegality();

    void onIdIllegality();

    void onProvinceIllegality();

    void onCityIllegality();

    void onWorkIllegality();

    void onWorkListBack(ArrayList<Work> works);

    void onCityListBack(ArrayList<Area> areas);

    void onProvinceListBack(ArrayList<Area> areas);

    Area getArea();

    void onAuthInfoSuccess();
}
