/*
 * Drives the real-name verification screen: it reads the form from RealAuthView, validates it,
 * submits it through UserDataManager and stores the returned account JSON in DataStoreModel. It
 * also loads the job-type, province and city lists for the pickers. Job types and provinces are
 * kept in fields, so later calls reuse them without a request. verifyRealAuthInfo is meant to run
 * before submitRealAuthInfo, which reads the same getters but checks nothing. Most callbacks act
 * only while isViewAttached() is true.
 */
package com.vellevan.wallet.login.presenter;

import com.vellevan.wallet.login.data.UserDataManager;
import com.vellevan.wallet.login.view.RealAuthView;
import com.vellevan.wallet.model.Area;
import com.vellevan.wallet.model.Work;
import com.vellevan.wallet.network.DataStoreModel;
import com.garvevex.lib.base.BasePresenter;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.garvevex.lib.util.ListUtil;
import com.garvevex.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealAuthPresenter extends BasePresenter<RealAuthView> {
    UserDataManager dataManager = new UserDataManager();
    /**
     * Job-type cache, replaced by the server list on the first successful load.
     */
    ArrayList<Work> works = new ArrayList<>();
    /**
     * Province cache, filled the same way by queryProvinceList.
     */
    ArrayList<Area> provinces = new ArrayList<>();
    private final DataStoreModel dataStoreModel;

    public RealAuthPresenter(){
        dataStoreModel=new DataStoreModel();
    }

    /**
     * 校验填写信息
     * @return
     */
    public boolean  verifyRealAuthInfo(){
        // Checks run in form order and stop at the first failure, so only that field's error
        // callback fires.
        String name = getMvpView().getName();
        if (StringUtil.isEmpty(name)){
            getMvpView().onNameIllegality();
            return false;
        }

        String id = getMvpView().getIdNumber();
        // Only the length is checked: a 15- or 18-character ID passes, while a 16-character one
        // calls onIdIllegality.
        if (StringUtil.isEmpty(id) || (id.length() != 15 && id.length() != 18)){
            getMvpView().onIdIllegality();
            return false;
        }

        String province = getMvpView().getProvince();
        if (StringUtil.isEmpty(province)) {
            getMvpView().onProvinceIllegality();
            return false;
        }

        String city = getMvpView().getCity();
        if (StringUtil.isEmpty(city)) {
            getMvpView().onCityIllegality();
            return false;
        }

        String workCode = getMvpView().getWork();
        if (StringUtil.isEmpty(workCode)) {
            getMvpView().onWorkIllegality();
            return false;
        }
        // Reaching here means all five fields are non-empty and the ID length is valid.
        return true;
    }

    /**
     * 提交
     */
    public void submitRealAuthInfo(){
        String name = getMvpView().getName();
        String id = getMvpView().getIdNumber();
        String province = getMvpView().getProvince(),
               city = getMvpView().getCity(),
                workCode = getMvpView().getWork();
        // Loading is shown before the request. Both callbacks dismiss it, but only while the view
        // is attached.
        getMvpView().showLoading();
        dataManager.realNameAuth(name, id,
                                 province,
                                 city,
                                 workCode,
                                 new ResponseListener<String>() {
                                     @Override
                                     public void onSuccess(String json) {
                                         try {
                                             if(isViewAttached()){
                                                 getMvpView().dismissLoading();
                                                 JSONObject jsonObject = new JSONObject(json);
                                                 // The response is stored and serialized only inside
                                                 // the attached check, so a result arriving after the
                                                 // view detaches is dropped.
                                                 dataStoreModel.setLoginResponse(jsonObject);
                                                 dataStoreModel.dataSerialization();
                                                 getMvpView().onAuthInfoSuccess();
                                             }
                                         } catch (JSONException e) {
                                             // A body that is not valid JSON is reported through
                                             // onError, which also dismisses loading.
                                             onError(RequestError.genRequestError(e));
                                         }
                                     }

                                     @Override
                                     public void onError(RequestError e) {
                                         if(isViewAttached()) {
                                             getMvpView().dismissLoading();
                                             getMvpView().onError(e);

                                         }
                                     }

                                 });

    }

    public void queryWorkList() {
        // A cached list goes back to the view synchronously with no request. Otherwise the list is
        // fetched and cached.
        if(ListUtil.isNoNull(works)) {
            getMvpView().onWorkListBack(works);
        }
        else {
            dataManager.queryWorkList(new ResponseListener<List<Work>>() {
                @Override
                public void onSuccess(List<Work> workList) {
                    if(isViewAttached()) {
                        getMvpView().dismissLoading();
                        works = (ArrayList)(workList);
                        getMvpView().onWorkListBack(works);
                    }
                }

                @Override
                public void onError(RequestError e) {
                    if(isViewAttached()) {
                        getMvpView().onError(e);
                    }
                }
            });
        }
    }

    public void queryCityList() {
        // Cities are looked up for the area the view has selected. With no selection nothing is
        // requested and no callback fires.
        final Area area =  getMvpView().getArea();
        if(area != null) {
            dataManager.queryAreaList(area.getAreaCode(), new ResponseListener<List<Area>>() {
                @Override
                public void onSuccess(List<Area> areas) {
                    if(isViewAttached()) {
                        //没有下级了,把自己当成下级，必须有个下级吧
                        if(ListUtil.isEmpty(areas)){
                            areas.add(area);
                        }
                        getMvpView().onCityListBack((ArrayList)areas);
                    }
                }

                @Override
                public void onError(RequestError e) {

                    getMvpView().onError(e);
                }
            });
        }
    }

    public void queryProvinceList() {
        // Uses the same cache-first pattern as queryWorkList, keyed on the provinces field.
        if(ListUtil.isNoNull(provinces)) {
            getMvpView().onProvinceListBack(provinces);
        }
        else {
            dataManager.queryProvinceList(new ResponseListener<List<Area>>() {
                @Override
                public void onSuccess(List<Area> areas) {
                    if(isViewAttached()) {
                        // The server list replaces the cache, so later calls skip the request.
                        provinces = (ArrayList)areas;
                        getMvpView().onProvinceListBack(provinces);
                    }
                }

                @Override
                public void onError(RequestError e) {
                    if(isViewAttached()) {
                        getMvpView().onError(e);
                    }
                }
            });
        }
    }
}
