/*
 * Describes another user of the wallet: identity details, contact data, wallet public key, avatar,
 * and relation to the signed-in user. Being Serializable, it can go into an Intent or sit inside a
 * serialized transaction. The display name is not set from outside but computed by
 * setDisplayName() from the other name fields. That call must follow any change to remark,
 * nickname, real name, username, phone or email, and getDisplayName returns null until it has run
 * once.
 */
package com.vellevan.wallet.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Another user as a contact, a search or scan result, or the peer of a payment. Travels as the
 * "contact" extra and on EventBus; fastjson reads it inside Sent.
 */
public class Contact implements Serializable {

    private String id;
    private String nickname;
    private String phone;
    private String email;
    private boolean verified;
    private String publickey;
    private String avatar;
    private String nation;
    private String identity;
    private String realname;
    private String username;
    private String address;
    /**
     * The primitive fields start as false or 0 when never set, while the String fields start as
     * null.
     */
    private boolean active;
    private boolean upgraded;
    private int areacode;
    private int id_type;
    private String remark;
    private int relation;   // 0 not a contact, 1 a contact, 2 the user himself
    /**
     * A derived value: only setDisplayName() writes it, so a change to any name field shows here
     * only after that method runs again.
     */
    private String displayName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUpgraded(boolean upgraded) {
        this.upgraded = upgraded;
    }

    public void setAreacode(int areacode) {
        this.areacode = areacode;
    }

    public void setId_type(int id_type) {
        this.id_type = id_type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * "" when unknown, so it can go to Uri.parse.
     */
    public String getAvatar() {
        // Only null is replaced, so callers never receive null; any other stored value, including
        // an empty one, is returned as it is.
        return avatar == null ? "" : avatar;
    }

    /**
     * The first non-empty of remark, nickname, real name, username, phone and email, else 未知
     * (as User.setDisplayName does).
     */
    public void setDisplayName() {
        // The array order is the priority order. Example: remark null, nickname "" and realname
        // "Lee" give displayName "Lee", because isEmpty treats both null and "" as missing.
        String[] names = {remark, nickname, realname, username, phone, email};
        // Set first so the default remains when every name is empty; a match overwrites it, and
        // break stops at the first one.
        displayName = "未知";
        for (String name : names) {
            if (!TextUtils.isEmpty(name)) {
                displayName = name;
                break;
            }
        }
    }
}
