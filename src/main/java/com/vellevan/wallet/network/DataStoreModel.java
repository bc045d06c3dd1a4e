/*
 * Keeps the wallet app's shared session state in one eagerly created instance: screen-to-screen
 * flags, the chosen deposit and withdraw currency and issuer, the fingate list, balances parsed
 * from server JSON, and the session cookies. Profile data lives in the static User fields. It is
 * copied into map, saved to a private file as one JSON string, and later read back into User.
 * Every network method creates a fresh RestServices for the Activity most recently given to
 * getInstance(Activity), usually attaches cookieJar, and forwards the call, with results arriving
 * through the RestCallback. getInstance(Activity) must run before network or file calls, since
 * those read the static context and activity.
 */
package com.vellevan.wallet.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vellevan.wallet.model.Balance;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.model.Fingate;
import com.vellevan.wallet.model.User;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStoreModel implements Serializable {

    private String TAG = "DataStoreModel";

    /**
     * Created once when the class loads; both getInstance overloads return this same object, so
     * all screens share one set of fields.
     */
    private static final DataStoreModel holder = new DataStoreModel();

    /**
     * Static and overwritten by every getInstance(Activity) call; dataSerialization and
     * dataDeserialization use it to reach the app's private files.
     */
    private static Context context;
    /**
     * Passed to each new RestServices, so requests are bound to whichever Activity last called
     * getInstance(Activity).
     */
    private static Activity activity;
    private JSONObject wechatPayParams;

    /**
     * Raw map from profile keys to values. obj2map writes into it without clearing it, and
     * dataDeserialization replaces it with the map parsed from the file before map2obj reads it.
     */
    private HashMap map = new HashMap();

    /**
     * data serialization
     */
    private String FILENAME = "app_data";

    private String qrFormat;
    private String qrResult;
    private String withdrawCurrency;
    private String withdrawIssuer;
    private String depositIssuer;
    private String depositCurrency;
    /**
     * Holds a "currency+issuer" key that getCurrentFingate compares against each Fingate in
     * fingateList.
     */
    private String currentFingateId;
    private String secret;

    /**
     * Created lazily by getBalances and refilled in place by setBalances, so a list reference a
     * caller got earlier sees later updates.
     */
    private ArrayList<Balance> balances;
    /**
     * Filled only from the "frozenAccount" array in setBalances and kept apart from balances, so
     * getBalanceValue never counts these entries.
     */
    private ArrayList<Balance> frozenAccountBalances;
    private ArrayList<Fingate> fingateList;

    private boolean fromRealNameActivity = false;

    public String getWechatPayErrorMsg() {
        return wechatPayErrorMsg;
    }

    public void setWechatPayErrorMsg(String wechatPayErrorMsg) {
        this.wechatPayErrorMsg = wechatPayErrorMsg;
    }

    /**
     * Starts as an empty string rather than null, so callers can show or compare it before any
     * failure is recorded.
     */
    private String wechatPayErrorMsg = "";

    /**
     * Builds a new Contact from the static User fields, so the signed-in user can be handled like
     * any other contact when a QR code is made. setDisplayName runs last because it depends on the
     * name fields set above it.
     */
    public Contact setMeToCurrentUserForQr() {
        Contact actUser = new Contact();
        actUser.setId(String.valueOf(User.getId()));
        actUser.setUsername(User.getUsername());
        actUser.setNickname(User.getNickname());
        actUser.setRealname(User.getRealname());
        actUser.setEmail(User.getEmail());
        actUser.setPhone(User.getPhone());
        actUser.setPublickey(User.getPublickey());
        actUser.setAvatar(User.getAvatar());
        actUser.setRemark(User.getRemark());
        actUser.setVerified(User.isVerified());
        actUser.setRemark(User.getRemark());
        actUser.setDisplayName();

        return actUser;
    }

    public boolean isFromRealNameActivity() {
        return fromRealNameActivity;
    }

    public void setFromRealNameActivity(boolean fromRealNameActivity) {
        this.fromRealNameActivity = fromRealNameActivity;
    }

    private boolean qrManualBack;

    public boolean isQrManualBack() {
        return qrManualBack;
    }

    public void setQrManualBack(boolean qrManualBack) {
        this.qrManualBack = qrManualBack;
    }

    private boolean myBankCardsUpdated;
    public boolean isMyBankCardsUpdated() {
        return myBankCardsUpdated;
    }

    public void setMyBankCardsUpdated(boolean myBankCardsUpdated) {
        this.myBankCardsUpdated = myBankCardsUpdated;
    }

    private boolean wechatPaying;

    public boolean isWechatPaying() {
        return wechatPaying;
    }

    public void setWechatPaying(boolean wechatPaying) {
        this.wechatPaying = wechatPaying;
    }


    //*** wechat pay ***//
    private boolean wechatPaySucceeded;
    public boolean isWechatPaySucceeded() {
        return wechatPaySucceeded;
    }

    public void setWechatPaySucceeded(boolean wechatPaySucceeded) {
        this.wechatPaySucceeded = wechatPaySucceeded;
    }
    //*** wechat pay end ***//

    /*
        withdraw
     */
    public String getWithdrawCurrency() {
        return withdrawCurrency;
    }

    public void setWithdrawCurrency(String withdrawCurrency) {
        this.withdrawCurrency = withdrawCurrency;
    }

    public String getWithdrawIssuer() {
        return withdrawIssuer;
    }

    public void setWithdrawIssuer(String withdrawIssuer) {
        this.withdrawIssuer = withdrawIssuer;
    }

    /*
        deposite
     */
    public String getDepositIssuer() {
        return depositIssuer;
    }

    public void setDepositIssuer(String depositIssuer) {
        this.depositIssuer = depositIssuer;
    }

    public String getDepositCurrency() {
        return depositCurrency;
    }

    public void setDepositCurrency(String depositCurrency) {
        this.depositCurrency = depositCurrency;
    }

    public String getCurrentFingateId() {
        return currentFingateId;
    }

    /**
     * Matches currentFingateId against "currency+issuer", for example "CNY+" followed by the
     * issuer. Returns null when nothing matches, also before the list has been loaded.
     */
    public Fingate getCurrentFingate() {
        for (int i = 0; i < getFingateList().size(); i++) {
            Fingate fingate = fingateList.get(i);
            String id = fingate.getCurrency() + "+" + fingate.getIssuer();
            if (currentFingateId.equals(id)) {
                return fingate;
            }
        }
        return null;
    }

    public void setCurrentFingateId(String currentFingateId) {
        this.currentFingateId = currentFingateId;
    }

    /**
     * Lazily creates an empty list, so callers such as getCurrentFingate can loop over it before
     * setFingateList has ever been called.
     */
    public ArrayList<Fingate> getFingateList() {
        if (fingateList == null) {
            fingateList = new ArrayList<>();
        }

        return fingateList;
    }

    public void setFingateList(ArrayList<Fingate> fingateList) {
        this.fingateList = fingateList;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Never returns null; before setBalances runs it returns an empty list that setBalances will
     * later fill.
     */
    public ArrayList<Balance> getBalances() {
        if (balances ==null){
            balances = new ArrayList<>();
        }
        return balances;

    }

    public ArrayList<Balance> getFrozenAccountBalances() {
        if (frozenAccountBalances == null){
            frozenAccountBalances = new ArrayList<>();
        }
        return frozenAccountBalances;
    }

    /**
     * Returns the available amount for one currency as text: the entry's value minus its frozen
     * amount minus lockamount, which this code always leaves at "0.00". An empty value or freezed
     * field counts as "0.00". If the currency is not found, or balances is empty, the result is
     * "0.00". If balances is null, the loop throws, the catch only prints the trace, and the
     * method falls through to the final "0.00".
     */
    public String getBalanceValue(String currency) {
        Log.d(TAG, "getBalanceValue called");

        String value = "0.00";
        String freezd = "0.00";
        String lockamount = "0.00";
        Double av;
        try {
            for (int i=0;i<balances.size();i++) {
                Balance b = balances.get(i);
                if (b.getCurrency().equals(currency)) {

                    if(b.getValue().isEmpty()) {
                        value = "0.00";
                    }else{
                        value = b.getValue();
                    }

                    if(b.getFreezed().isEmpty()) {
                        freezd = "0.00";
                    }else {
                        freezd = b.getFreezed();
                    }

                    // 当前余额=总余额-冻结-锁仓
                    Log.d(TAG, "getBalanceValue 0st returns " + value + "   " +  freezd + "   " + lockamount);
                    // Example: value "100" and freezed "20.5" give 100 - 20.5 - 0 = 79.5, returned
                    // as "79.5". String.valueOf(double) does not pad to two decimals, so "50"
                    // becomes "50.0".
                    av = Double.parseDouble(value) - Double.parseDouble(freezd) - Double.parseDouble(lockamount);
                    value = String.valueOf(av);
                    Log.d(TAG, "getBalanceValue 1st returns " + value);
                    return value;
                }
            }
            // A non-empty list without the requested currency ends here with "0.00".
            if(balances.size()>0) {
                value = "0.00";
                Log.d(TAG, "getBalanceValue 2nd returns " + value);
                return value;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d(TAG, "getBalanceValue 3rd returns " + value);
        return value;
    }

    /**
     * Replaces both balance lists with the contents of the server's "activeAccount" and
     * "frozenAccount" arrays. Both lists are cleared first, so if "activeAccount" is missing, the
     * outer catch leaves both empty without any log. If only "frozenAccount" is missing, the
     * active balances stay filled and the frozen list stays empty.
     */
    public void setBalances(JSONObject dataObject) {

        if (balances == null) {
            balances = new ArrayList<>();
        }else {
            balances.clear();
        }

        if (frozenAccountBalances == null) {
            frozenAccountBalances = new ArrayList<>();
        }else {
            frozenAccountBalances.clear();
        }

        try {

            JSONArray data = dataObject.getJSONArray("activeAccount");

            // Seeded with zero GRT and CNY balances so these two currencies are always listed. A
            // server entry with the same currency replaces the seed, and a later duplicate
            // currency replaces an earlier one.
            HashMap<String, Balance> balanceMap = new HashMap<>();
            Balance grt = new Balance("0", "0", "GRT", "", "");
            Balance cny = new Balance("0", "0", "CNY", "", "");
            balanceMap.put("GRT", grt);
            balanceMap.put("CNY", cny);

            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject ob = data.getJSONObject(i);

                    // If an entry lacks "currency" or "freezed", jsonToBalance throws, and the
                    // inner catch skips only that entry.
                    Balance balance = jsonToBalance(ob);
                    balanceMap.put(balance.getCurrency(), balance);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ArrayList<Balance> list = new ArrayList<>();
            list.addAll(balanceMap.values());

            // The array has exactly one slot per distinct currency. GRT and CNY are always present
            // from the seeds, so they fill slots 0 and 1, and j counts upward from 2 for the rest.
            Balance ba[] = new Balance[list.size()];

            // Example: for GRT, CNY and USD, the loop puts GRT at 0, CNY at 1, and USD at ++j = 2.
            // Every other currency follows in HashMap iteration order, which is not sorted.
            int j = 1;
            // 先遍历取出 swt、cny
            for (int i = 0; i < list.size(); i++){
                Balance balance = list.get(i);
                if (balance.getCurrency().equals("GRT")){
                    ba[0] = balance;
                } else if (balance.getCurrency().equals("CNY")){
                    ba[1] = balance;
                } else {
                    ba[++j] = balance;
                }
            }

            // Adds into the existing balances list instead of assigning a new one, which keeps
            // references held by earlier getBalances callers valid.
            Collections.addAll(balances, ba);


            // 被冻结的其它货币
            data = dataObject.getJSONArray("frozenAccount");
            // Unlike the active list, frozen entries are neither merged by currency nor reordered,
            // so duplicates and server order are kept.
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject ob = data.getJSONObject( i);

                    Balance balance = jsonToBalance(ob);

                    frozenAccountBalances.add(balance);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (JSONException e) {
        }

    }

    /**
     * Builds a Balance from one server object. "currency" and "freezed" are required and throw
     * JSONException when absent. "value" defaults to "0", "issuer" defaults to "". isNull maps
     * both a missing "title" and a JSON null to "".
     */
    public Balance jsonToBalance(JSONObject ob) throws JSONException {
        String currency = ob.getString("currency");
        String value = ob.optString("value", "0");

        String freezed = ob.getString("freezed");

        String issuer = ob.optString("issuer", "");
        String title = ob.isNull("title")? "" : ob.getString("title");

        return new Balance(value, freezed, currency, issuer, title);
    }

    private List<Cookie> cookieJar;

    public List<Cookie> getCookieJar() {
        return cookieJar;
    }

    /**
     * Setting null drops the session. Every later wrapper that calls addCookieJar then passes null
     * until a new list is set.
     */
    public void setCookieJar(List<Cookie> cookies) {
        if (cookies != null) {
            Log.d(TAG, "setCookieJar: " + cookies.size() + " cookies");
        }else {
            Log.d(TAG, "setCookieJar: to null");
        }
        cookieJar = cookies;
    }

    public String getQrFormat() {
        return qrFormat;
    }

    public void setQrFormat(String qrFormat) {
        this.qrFormat = qrFormat;
    }

    public String getQrResult() {
        return qrResult;
    }

    public void setQrResult(String qrResult) {
        this.qrResult = qrResult;
    }

    /**
     * Records the Activity in both static fields before returning the shared instance. Network
     * calls use the latest one passed here, and file access uses it as its Context.
     */
    public static DataStoreModel getInstance(Activity _activity) {
        context = _activity;
        activity = _activity;
        return holder;
    }

    /**
     * Does not touch context or activity, so it only works for network or file calls after some
     * earlier getInstance(Activity) call.
     */
    public static DataStoreModel getInstance() {
        return holder;
    }

    // user
    public String getUsername() {
        return User.getUsername();
    }

    public String getDisplayName() {
        return User.getDisplayName();
    }

    public String getPassword() {
        return User.getPassword();
    }

    public String getRealname() {
        return User.getRealname();
    }

    public String getAvatar() {
        return User.getAvatar();
    }

    public String getPublicKey() {
        return User.getPublickey();
    }

    public String getPhone() {
        return User.getPhone();
    }

    public String getRealPhone() {
        return User.getRealPhone();
    }


    public String getEmail() {
        return User.getEmail();
    }

    public String getRealEmail() {
        return User.getRealEmail();
    }

    public int getIdType() {
        return User.getIdType();
    }

    public String getNickname() {
        return User.getNickname();
    }

    public String getRegion() {
        return User.getRegion();
    }

    public String getIdNumber() {
        return User.getIdNumber();
    }

    public String getProvince() {
        return User.getProvince();
    }

    public String getCity() {
        return User.getCity();
    }

    public String getWork() {
        return User.getWork();
    }

    public String getInviteCode() {
        return User.getInviteCode();
    }

    public String getidentityType() {
        return User.getIdentityType();
    }

    public boolean isActivated() {
        return User.isActive();
    }

    public boolean isVerified() {
        return User.isVerified();
    }

    public boolean isForeigner() {
        return User.isForeigner();
    }

    public void setUserPaymentPassword(String password) {
        User.setPaymentPassword(password);
    }

    /**
     * Both null and an empty string count as not set.
     */
    public boolean isPaymentPasswordSet() {
        String pass = User.getPaymentPassword();
        return pass != null && !pass.equals("");
    }

    // end user


    /*
       wechat pay params
     */
    public void setWechatPayParams(JSONObject ob) {
        wechatPayParams = ob;
    }

    public JSONObject getWechatPayParams() {
        return wechatPayParams;
    }

    /**
     * Copies the login response into the static User fields through the Util helpers. Some server
     * keys map to differently named User fields: "nation" becomes region, "identity" becomes the
     * ID number, and "jobName" becomes jobType. setDisplayName runs last so it sees the names just
     * stored.
     */
    public void setLoginResponse(JSONObject ob) {


        String nickname = Util.obGetString(ob, "nickname");
        User.setNickname(nickname);

        String username = Util.obGetString(ob, "username");
        User.setUsername(username);

        String account = Util.obGetString(ob, "account");
        User.setAccount(account);

        String remark = Util.obGetString(ob, "remark");
        User.setRemark(remark);

        String avatar = Util.obGetString(ob, "avatar");
        User.setAvatar(avatar);

        Boolean active = Util.obGetBool(ob, "active");
        User.setActive(active);

        Boolean verified = Util.obGetBool(ob, "verified");
        User.setVerified(verified);

        String email = Util.obGetString(ob, "email");
        User.setEmail(email);

        String realname = Util.obGetString(ob, "realname");
        User.setRealname(realname);

        String paymentPassword = Util.obGetString(ob, "ppwd");
        User.setPaymentPassword(paymentPassword);

        // Example: a response with "sex": 1 stores 1 through setSex.
        int sex = Util.obGetInt(ob, "sex");
        User.setSex(sex);

        String nation = Util.obGetString(ob, "nation");
        User.setRegion(nation);

        int id_type = Util.obGetInt(ob, "id_type");
        User.setIdType(id_type);

        String identity = Util.obGetString(ob, "identity");
        User.setIdNumber(identity);

        String address = Util.obGetString(ob, "address");
        User.setAddress(address);

        int areacode = Util.obGetInt(ob, "areacode");
        User.setAreacode(areacode);

        String phone = Util.obGetString(ob, "phone");
        User.setPhone(phone);

        String publickey = Util.obGetString(ob, "publickey");
        User.setPublickey(publickey);

        String secret = Util.obGetString(ob, "secret");
        User.setSecret(secret);

        Boolean foreigner = Util.obGetBool(ob, "foreigner");
        User.setForeigner(foreigner);

        Boolean upgraded = Util.obGetBool(ob, "upgraded");
        User.setUpgraded(upgraded);
        // Read after the profile strings but stored like them; every field here is overwritten on
        // each login response.
        int id = Util.obGetInt(ob, "id");

        User.setId(id);

        String createdAt = Util.obGetString(ob, "createdAt");
        User.setCreatedAt(createdAt);

        String updatedAt = Util.obGetString(ob, "updatedAt");
        User.setUpdatedAt(updatedAt);

        int relation = Util.obGetInt(ob, "relation");

        String recommendCode = Util.obGetString(ob, "recommendCode");
        User.setRecommendCode(recommendCode);

        String provinceName = Util.obGetString(ob, "provinceName");
        User.setProvinceName(provinceName);

        String cityName = Util.obGetString(ob, "cityName");
        User.setCityName(cityName);

        String jobType = Util.obGetString(ob, "jobName");
        User.setJobType(jobType);

        String orgName = Util.obGetString(ob, "orgName");
        User.setOrgName(orgName);

        User.setDisplayName();

    }

    /**
     * Snapshots User into map under the keys map2obj reads back, so both methods must be changed
     * together. The pairs are not named symmetrically: getCity is stored as "cityName" and
     * restored with setCityName, and getIdentityType is stored as "orgName" and restored with
     * setOrgName. The login password and the wallet secret are left out, so neither is written
     * to disk.
     */
    private void obj2map() {
        map.put("username", User.getUsername());
        map.put("account", User.getAccount());
        map.put("remark", User.getRemark());
        map.put("avatar", User.getAvatar());
        map.put("active", User.isActive());
        map.put("verified", User.isVerified());
        map.put("email", User.getEmail());
        map.put("realname", User.getRealname());
        map.put("sex", User.getSex());
        map.put("region", User.getRegion());
        map.put("idType", User.getIdType());
        map.put("idNumber", User.getIdNumber());
        map.put("address", User.getAddress());
        map.put("areacode", User.getAreacode());
        map.put("phone", User.getPhone());
        map.put("publickey", User.getPublickey());
        map.put("foreigner", User.isForeigner());
        map.put("upgraded", User.isUpgraded());
        map.put("id", User.getId());
        map.put("userCreatedAt", User.getCreatedAt());
        map.put("userUpdatedAt", User.getUpdatedAt());
        map.put("cityName",User.getCity());
        map.put("provinceName",User.getProvince());
        map.put("jobType",User.getWork());
        map.put("orgName",User.getIdentityType());
    }

    /**
     * Restores User from map using the keys obj2map writes. Numbers and booleans may come back
     * from the JSON file as Integer or Boolean objects, so each one is read through toString and
     * then parsed. For example, a stored areacode 86 becomes "86" and then 86. A key missing from
     * the file throws, and dataDeserialization's catch logs it; any fields set before that key
     * remain set.
     */
    private void map2obj(){
        User.setUsername(map.get("username").toString());
        User.setAccount(map.get("account").toString());
        User.setRemark(map.get("remark").toString());
        User.setAvatar(map.get("avatar").toString());
        User.setActive(Boolean.parseBoolean(map.get("active").toString()));
        User.setVerified(Boolean.parseBoolean(map.get("verified").toString()));
        User.setEmail(map.get("email").toString());
        User.setRealname(map.get("realname").toString());
        User.setSex(Integer.parseInt(map.get("sex").toString()));
        User.setRegion(map.get("region").toString());
        User.setIdType(Integer.parseInt(map.get("idType").toString()));
        User.setIdNumber(map.get("idNumber").toString());
        User.setAddress(map.get("address").toString());
        User.setAreacode(Integer.parseInt(map.get("areacode").toString()));
        User.setPhone(map.get("phone").toString());
        User.setPublickey(map.get("publickey").toString());
        User.setForeigner(Boolean.parseBoolean(map.get("foreigner").toString()));
        User.setUpgraded(Boolean.parseBoolean(map.get("upgraded").toString()));
        User.setId(Integer.parseInt(map.get("id").toString()));
        User.setCreatedAt(map.get("userCreatedAt").toString());
        User.setUpdatedAt(map.get("userUpdatedAt").toString());

        User.setOrgName(map.get("orgName").toString());
        User.setCityName(map.get("cityName").toString());
        User.setProvinceName(map.get("provinceName").toString());
        User.setJobType(map.get("jobType").toString());
    }

    ////////////////////////////////////////////////
    /////**** data serialization code block ****///
    ////////////////////////////////////////////////
    public void dataSerialization() {
        // Takes a fresh snapshot of User into map before writing, so the file reflects the current
        // profile and not the last one loaded.
        obj2map();
        try {
            // Without a Context nothing is written, and there is no log entry for that case.
            if (context != null) {
                // MODE_PRIVATE truncates and rewrites the file in the app's own storage, so each
                // save replaces the previous snapshot.
                FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                JSONObject jsonMap = new JSONObject(map);
                // Only one object is written: the JSON text of map as a String.
                // dataDeserialization reads it back with one readObject and a String cast.
                oos.writeObject(jsonMap.toString());
                oos.close();
                fos.close();
                Log.d(TAG, "dataSerialization succeeded.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the saved snapshot into User. A missing file is normal on first launch and returns
     * without changing anything. Any read, cast or parse failure, including a null context, is
     * caught and logged, and User is left as it was or only partly restored.
     */
    public void dataDeserialization() {
        Log.d(TAG, "dataDeserialization called");
        try {
            File file = new File(context.getFilesDir(), FILENAME);
            if (!file.exists()) {
                Log.d(TAG, "dataDeserialization file missing");
                return;
            }
            FileInputStream fis = context.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            String strMap = (String) ois.readObject();
            JSONObject jsonMap = new JSONObject(strMap);
            ois.close();
            fis.close();
            // Replaces map entirely with the file's contents before map2obj reads from it.
            map = (HashMap) jsonToMap(jsonMap);
            map2obj();
            Log.d(TAG, "dataDeserialization succeeded.");
        } catch (Exception e) {
            Log.d(TAG, "dataDeserialization e " + e.toString());
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////
    ///** convert json object to map string object **////
    /////////////////////////////////////////////////////
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {

        Map<String, Object> retMap = new HashMap<String, Object>();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recursively converts a JSONObject into a HashMap, turning nested arrays into Lists and
     * nested objects into Maps. JSON nulls stay as JSONObject.NULL values, and primitives keep
     * their org.json types.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * The array counterpart of toMap. It keeps element order and converts nested arrays and
     * objects with the same recursion.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }


    /////////////////////////////////////////////////////
    ///** rest network interface **////////////////////
    /////////////////////////////////////////////////////

    public void logout() {
        setCookieJar(null);
        User.clear();
        dataSerialization();
    }

    /**
     * User holds the credentials before the request is sent. No cookie jar is attached, because
     * login is what creates the session. The password stays in memory only; dataSerialization
     * leaves it out.
     */
    public boolean login(String username, String password, RestCallback cb) {
        RestServices rs = new RestServices(activity);

        User.setUser(username, password);
        return rs.login(username, password, cb);
    }

    /**
     * Like most wrappers below, a new RestServices is made per call and cookieJar is attached, so
     * the request carries the current session cookies. The boolean is whatever RestServices
     * returns.
     */
    public boolean shiji(RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.shiji(cb);
    }

    /**
     * Stores the entered details in User before the request is sent, so they are already in memory
     * when the callback runs.
     */
    public boolean register(String username, String password, String region, String cellphone, String email, String verificationCode, String areacode, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        User.setUser(username, password, region, cellphone, email, areacode);
        return rs.register(areacode, password, region, cellphone, email, verificationCode, cb);
    }

    public boolean emailVerification(String email, String mode, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.emailVerification(email, mode, cb);
    }

    public boolean phoneVerification(String number, String mode, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.phoneVerification(number, mode, cb);
    }

    public boolean realnameVerification(String realname, String region, String id_type, String id_number, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.realnameVerification(realname, region, id_type, id_number, cb);
    }

    /**
     * No cookie jar is attached, so this request carries no session cookies.
     */
    public boolean resetPassword(String username, String newPassword, String privateKey, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        return rs.resetPassword(username, newPassword, privateKey, cb);
    }

    public boolean changeLoginPassword(String oldPass, String newPass, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.changeLoginPassword(oldPass, newPass, cb);
    }

    public boolean setPaymentPassword(String verificationCode, String payPassword, String password, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.setPaymentPassword(verificationCode, payPassword, password, cb);
    }

    public boolean resetPaymentPassword(String verificationCode, String password, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.resetPaymentPassword(verificationCode, password, cb);
    }

    public boolean changePaymentPassword(String oldPPwd, String newPPwd, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.changePaymentPassword(oldPPwd, newPPwd, cb);
    }

    public boolean marketOrders(String base, String counter, String type, int page, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.marketOrders(base, counter, type, page, cb);
    }

    public boolean market(String marketId, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.market(marketId, cb);
    }

    public boolean getBanner(RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getBanner(cb);
    }

    public boolean newVersion(RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.newVersion(cb);
    }

    public boolean getOrders(int page, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getOrders(page, cb);
    }

    /**
     * category must hold JSONObjects under "base" and "counter". If either key is missing, the
     * JSONException is caught and false is returned without sending a request.
     */
    public boolean placeOrder(String type, JSONObject category, String amount, String ppwd, String totalPrice, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        try {
            return rs.placeOrder(type, (JSONObject) category.get("base"), (JSONObject) category.get("counter"), amount, ppwd, totalPrice, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The result of rs.cancelOrder is discarded and false is always returned, so callers must rely
     * on cb for the outcome.
     */
    public boolean cancelOrder(String sequence, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        rs.cancelOrder(sequence, cb);
        return false;
    }

    /**
     * Like cancelOrder, this always returns false; only cb reports what happened.
     */
    public boolean removeBankCard(String bankNo, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        rs.removeBankCard(bankNo, cb);
        return false;
    }

    public boolean createPayment(String to, String amount, String currency, String issuer, String memo, String ppwd, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.createPayment(to, amount, currency, issuer, memo, ppwd, cb);
    }

    public boolean getContactList(RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getContactList(cb);
    }

    public boolean addContact(String generic_user_id, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.addContact(generic_user_id, cb);
    }

    /**
     * Always returns false; the deletion result arrives only through cb.
     */
    public boolean deleteContact(String generic_user_id, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        rs.deleteContact(generic_user_id, cb);
        return false;
    }

    public boolean getPrivateKey(String pwd, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getPrivateKey( pwd, cb);
    }

    /**
     * Encodes the query as UTF-8 form data before forwarding, so "a b" is sent as "a+b". The
     * return value is always false, and an encoding failure sends no request.
     */
    public boolean searchContact(String query, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        try {
            rs.searchContact(URLEncoder.encode(query, "utf-8"), cb);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getTransactions(String type, String currency,  int page, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getTransactions(type, currency, page, cb);
    }

    public boolean getMessage(String kind, int page, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getMessage(kind, page, cb);
    }

    public boolean getBills(int page, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getBills(page, cb);
    }

    /**
     * Only fetches the balances. Storing the response in this model happens elsewhere, for example
     * by passing the response data to setBalances.
     */
    public boolean getBalances(RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getBalances(cb);
    }

    public boolean getFingates(RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getFingates(cb);
    }

    public boolean addFingate(String limit,String currency, String issuer, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.addFingate(limit,currency, issuer, cb);
    }

    public boolean wechatPay(String currency,String type,String amount,RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.wechatPay(currency,type,amount, cb);
    }

    public boolean topupBank(String code, String amount, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.topupBank(code,amount, cb);
    }

    public boolean getBankDepositCode(RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getBankDepositCode(cb);
    }

    public boolean getBankList(RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.getBankList(cb);
    }

    public boolean addBankInfo(String bankName,String cardNumber,String branchName,String comment, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.addBankInfo(bankName,cardNumber,branchName,comment,cb);
    }

    public boolean withdraw(String currency,String amount,String bankName,String cardNumber,String remark, String ppwd, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.withdraw(currency,amount,bankName,cardNumber,remark, ppwd, cb);
    }

    public boolean setNickname(String nickname, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.setNickname(nickname, cb);
    }

    public boolean setEmail(String email,String vcode, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.setEmail(email,vcode, cb);
    }

    public boolean setPhone(String phone,String vcode, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.setPhone(phone,vcode, cb);
    }

    // 验证方式登录修改手机
    public boolean checkLoginPassword(String lpassword, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.checkLoginPassword(lpassword, cb);
    }

    /**
     * Sends the login password together with the new phone and its verification code in a single
     * request.
     */
    public boolean changePhone(String phone,String vcode, String lpassword, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.changePhone(phone,vcode, lpassword, cb);
    }

    public boolean setRemark(String generic_user_id,String remark, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.setRemark(generic_user_id,remark, cb);
    }
    public boolean feedBack(String title,String content,String contact, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.feedBack(title,content,contact, cb);
    }

    // 上传头像
    public boolean postAvatar(String avatar, RestCallback cb) {
        RestServices rs = new RestServices(activity);
        rs.addCookieJar(cookieJar);
        return rs.postAvatar(avatar, cb);
    }

}
