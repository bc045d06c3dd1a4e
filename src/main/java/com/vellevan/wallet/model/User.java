/*
 * Keeps the signed-in user's profile in static fields, so the whole process shares one copy and no
 * instance is ever created. Setters store raw values, and several getters return masked copies for
 * display. getRealPhone, getRealEmail, getPhoneReal, getIdNumberReal and getRealnameReal return
 * the stored text. displayName is a cached value built by setDisplayName from the masking getters.
 * It changes only when setDisplayName runs, which setUser and clear do but the single-field
 * setters do not.
 */
package com.vellevan.wallet.model;

import android.text.TextUtils;

import com.garvevex.lib.util.StringUtil;

public class User {

    /**
     * Until a setter or clear runs, these ints hold 0. clear sets idType, sex, areacode and id to
     * -1 instead.
     */
    private static int idType;
    private static String idNumber;
    private static int sex;
    private static String avatar;
    private static String address;
    private static String remark;
    private static String displayName;

    private static String account;
    private static String username;
    private static String paymentPassword;
    private static String phone;
    private static String email;
    private static String password;
    private static String region;
    private static String publickey;
    private static String secret;
    private static int areacode;
    private static boolean active;
    private static boolean verified;
    private static boolean foreigner;
    private static boolean upgraded;
    private static int id;
    private static String createdAt;
    private static String updatedAt;

    //客户真实姓名
    private static String realname;
    //客户姓名（oj名）
    private static String nickname;
    //省名称
    private static String provinceName;
    //市名称
    private static String cityName;
    //职业
    private static String jobType;
    //公司名称
    private static String orgName;

    public static void setProvinceName(String provinceName) {
        User.provinceName = provinceName;
    }

    public static void setCityName(String cityName) {
        User.cityName = cityName;
    }

    public static void setJobType(String jobType) {
        User.jobType = jobType;
    }

    public static void setOrgName(String orgName) {
        User.orgName = orgName;
    }


    private static String recommendCode;

    public static String getRecommendCode() {
        return recommendCode;
    }

    public static void setRecommendCode(String recommendCode) {
        User.recommendCode = recommendCode;
    }

    public static String getNickname() {
        return nickname;
    }

    public static void setNickname(String nickname) {
        User.nickname = nickname;
    }


    /**
     * Masks the name only when it equals the stored phone or email. A phone-style name over 10
     * chars keeps its first 3 and last 4, e.g. "13812345678" becomes "138****5678". Shorter ones
     * stay as they are. Only the returned text is masked; the stored username is kept.
     */
    public static String getUsername() {
        String shown = username;
        if (!TextUtils.isEmpty(username)) {
            String phone = getRealPhone();
            String email = getRealEmail();
            if (username.equals(phone)) {
                if (username.length() > 10) {
                     shown = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
                }
            } else if (username.equals(email)) {
                // A username that equals the stored email gets the same mask as getEmail.
                shown = email.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
            }
        }
        return shown;
    }

    public static void setUsername(String username) {
        User.username = username;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        User.password = password;
    }

    public static void setUser(String username, String password) {
        setUsername(username);
        setPassword(password);
        setDisplayName();
    }

    public static void setUser(String username, String password, String region, String phone, String email, String areacode) {
        setUser(username, password);
        setRegion(region);
        setPhone(phone);
        setEmail(email);
        setAreacode(StringUtil.toInt(areacode, getAreacode()));
        // The first setUser call already rebuilt displayName, but region, phone and email change
        // after it, so the name is built again here.
        setDisplayName();
    }

    /**
     * Resets the profile fields to "", -1 or false and then rebuilds displayName. paymentPassword,
     * nickname, recommendCode and the province, city, job and org names keep their values. Because
     * remark is cleared, a nickname that is still set becomes the display name after clear.
     */
    public static void clear() {
        setAccount("");
        setUpdatedAt("");
        setCreatedAt("");
        setId(-1);
        setUpgraded(false);
        setActive(false);
        setAddress("");
        setAreacode(-1);
        setAvatar("");
        setEmail("");
        setForeigner(false);
        setIdNumber("");
        setIdType(-1);
        setPassword("");
        setPhone("");
        setPublickey("");
        setRealname("");
        setRegion("");
        setRemark("");
        setSecret("");
        setSex(-1);
        setUsername("");
        setVerified(false);
        setDisplayName();
    }

    public static String getPaymentPassword() {
        return paymentPassword;
    }

    public static void setPaymentPassword(String paymentPassword) {
        User.paymentPassword = paymentPassword;
    }

    public static String getPhone() {
        String tel;
        // An empty or null phone is returned as it is. A number of 11 or more characters keeps its
        // first 3 and last 4, so "12345678901" gives "123****8901". A number of 10 or fewer
        // characters yields "".
        if (TextUtils.isEmpty(phone)) {
            tel = phone;
        } else {
            tel = "";
            if (phone.length() > 10) {
                tel = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
            }

        }
        return tel;
    }

    public static String getRealPhone() {
        return phone;
    }


    public static void setPhone(String phone) {
        User.phone = phone;
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String region) {
        User.region = region;
    }

    public static String getEmail() {

        return TextUtils.isEmpty(email) ? email : email.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
    }

    public static String getRealEmail() {
        return email;
    }

    public static void setEmail(String email) {
        User.email = email;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        User.account = account;
    }

    public static String getRemark() {
        return remark;
    }

    public static void setRemark(String remark) {
        User.remark = remark;
    }

    public static String getAvatar() {
        return avatar;
    }

    public static void setAvatar(String avatar) {
        User.avatar = avatar;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        User.active = active;
    }

    public static boolean isVerified() {
        return verified;
    }

    public static void setVerified(boolean verified) {
        User.verified = verified;
    }

    public static String getRealname() {
        // mask a copy so getRealnameReal keeps the full name
        String realname = User.realname;
        // A name of more than 2 characters keeps its first and last around one "*", so "abcd"
        // gives "a*d". A 2-character name keeps its first, so "ab" gives "a*". A single character
        // is shown as it is.
        if (!TextUtils.isEmpty(realname)) {
            if (realname.length() > 2) {
                realname = realname.substring(0, 1) + "*" + realname.substring(realname.length() - 1, realname.length());
            } else if (realname.length() == 2) {
                realname = realname.substring(0, 1) + "*";
            }
        }
        return realname;
    }

    public static void setRealname(String realname) {
        User.realname = realname;
    }

    public static int getSex() {
        return sex;
    }

    public static void setSex(int sex) {
        User.sex = sex;
    }

    public static int getIdType() {
        return idType;
    }

    public static void setIdType(int idType) {
        User.idType = idType;
    }

    public static String getIdNumber() {
        // mask a copy so getIdNumberReal keeps the full number
        String idNumber = User.idNumber;
        // A value of 11 or more characters keeps 4 at each end, so "123456789012" gives
        // "1234****9012". A value of 6 to 10 characters keeps 2 at each end, so "12345678" gives
        // "12****78". A value of 5 or fewer characters is not masked.
        if (!TextUtils.isEmpty(idNumber)) {
            if (idNumber.length() > 10) {
                idNumber = idNumber.substring(0, 4) + "****" + idNumber.substring(idNumber.length() - 4, idNumber.length());
            } else if (idNumber.length() > 5 && idNumber.length() < 11) {
                idNumber = idNumber.substring(0, 2) + "****" + idNumber.substring(idNumber.length() - 2, idNumber.length());
            }
        }
        return idNumber;
    }

    public static String getIdNumberReal() {
        // Unlike getRealPhone, this method and getPhoneReal turn null into "", so callers always
        // get a non-null string.
        return !TextUtils.isEmpty(idNumber) ? idNumber : "";
    }

    public static String getPhoneReal() {
        return !TextUtils.isEmpty(phone) ? phone : "";
    }

    public static void setIdNumber(String idNumber) {
        User.idNumber = idNumber;
    }

    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        User.address = address;
    }

    public static int getAreacode() {
        return areacode;
    }

    public static void setAreacode(int areacode) {
        User.areacode = areacode;
    }

    public static String getPublickey() {
        return publickey;
    }

    public static void setPublickey(String publickey) {
        User.publickey = publickey;
    }

    public static String getSecret() {
        return secret;
    }

    public static void setSecret(String secret) {
        User.secret = secret;
    }

    public static boolean isForeigner() {
        return foreigner;
    }

    public static void setForeigner(boolean foreigner) {
        User.foreigner = foreigner;
    }

    public static boolean isUpgraded() {
        return upgraded;
    }

    public static void setUpgraded(boolean upgraded) {
        User.upgraded = upgraded;
    }

    public static int getId() {
        return id;
    }

    public static void setId(int id) {
        User.id = id;
    }

    public static String getCreatedAt() {
        return createdAt;
    }

    public static void setCreatedAt(String createdAt) {
        User.createdAt = createdAt;
    }

    public static String getUpdatedAt() {
        return updatedAt;
    }

    public static void setUpdatedAt(String updatedAt) {
        User.updatedAt = updatedAt;
    }


    public static void setDisplayName() {
        // Takes the first non-empty value in this order: remark, nickname, real name, username,
        // phone, email, then "未知". The last four come through the masking getters, so displayName
        // holds masked text. A phone of 10 or fewer characters masks to "" and is skipped.
        String myDisplayName = "";
        if (!TextUtils.isEmpty(getRemark())) {
            myDisplayName = getRemark();
        } else if (!TextUtils.isEmpty(getNickname())) {
            myDisplayName = getNickname();
        } else if (!TextUtils.isEmpty(getRealname())) {
            myDisplayName = getRealname();
        } else if (!TextUtils.isEmpty(getUsername())) {
            myDisplayName = getUsername();
        } else if (!TextUtils.isEmpty(getPhone())) {
            myDisplayName = getPhone();
        } else if (!TextUtils.isEmpty(getEmail())) {
            myDisplayName = getEmail();
        } else {
            myDisplayName = "未知";
        }
        User.displayName = myDisplayName;
    }

    public static String getDisplayName() {
        return displayName;
    }

    /**
     * These five getters read the fields set by setProvinceName, setCityName, setJobType,
     * setRecommendCode and setOrgName. getIdentityType returns orgName.
     */
    public static String getProvince() {
        return provinceName;
    }

    public static String getCity() {
        return cityName;
    }

    public static String getWork() {
        return jobType;
    }

    public static String getInviteCode() {
        return recommendCode;
    }

    public static String getIdentityType() {
        return orgName;
    }

    /**
     * Returns the stored name unmasked and possibly null, because unlike getIdNumberReal it has no
     * "" fallback.
     */
    public static String getRealnameReal() {
        return realname;
    }
}
