package com.vellevan.wallet.model;

import com.garvevex.lib.data.model.BaseModel;

/**
 * A user who registered with another user's invite code; one row of the team screen.
 */
public class ReferUser extends BaseModel {

    private String id;
    private String name;
    private String phone;
    private int recommendCount;   // users he referred in turn

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }
}
