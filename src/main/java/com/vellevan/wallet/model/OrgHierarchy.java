/*
 * Holds one level of the referral tree: the organisation name, the referral count and the list of
 * ReferUser rows, each of which the team screen can open as a level of its own. The list is stored
 * and returned as the same object, without a copy, and is null until set.
 */
package com.vellevan.wallet.model;

import java.util.List;
import com.garvevex.lib.data.model.BaseModel;

/**
 * A user's team: the organisation name, how many users he referred, and those users.
 */
public class OrgHierarchy extends BaseModel {

    private String orgName;
    private int recommendCount;
    private List<ReferUser> referUsers;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getRecommendCount() {
        return recommendCount;
    }

    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }

    public List<ReferUser> getReferUsers() {
        return referUsers;
    }

    public void setReferUsers(List<ReferUser> referUsers) {
        this.referUsers = referUsers;
    }
}
