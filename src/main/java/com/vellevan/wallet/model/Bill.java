/*
 * Describes one wallet bill, either a withdrawal or a top-up, and derives display labels from its
 * raw fields. getStateStr and getPayTypeStr branch on payType first and then on the flags isSend,
 * isCancel and isPay. getAmountStr formats the amount text.
 */
package com.vellevan.wallet.model;

import com.vellevan.wallet.utils.Util;

import java.io.Serializable;

public class Bill implements Serializable{
    private String account;         //用户公钥
    private String tx;
    private String amount;          //到账数
    private int user;               //用户ID
    private boolean isSend;         //是否处理完成生成，balance变化
    private long updatedAt;         //更新时间
    private String bankName;        //转入/转出银行
    /**
     * Codes other than 0, 2 and 3 get the generic top-up label from getPayTypeStr and the non-bank
     * top-up rules in getStateStr.
     */
    private int payType;            //0提现 2微信充值 3银行转账充值 其他充值
    private long createdAt;
    private boolean isCancel;
    private boolean isPay;

    public Bill(String account, String tx, String amount, int user, boolean isSend, long updatedAt, String bankName, int payType, long createdAt, boolean isCancel, boolean isPay) {

        this.account = account;
        this.tx = tx;
        this.amount = amount;
        this.user = user;
        this.isSend = isSend;
        this.updatedAt = updatedAt;
        this.bankName = bankName;
        this.payType = payType;
        this.createdAt = createdAt;
        this.isCancel = isCancel;
        this.isPay = isPay;
    }

    /**
     * Fields start as null, 0 or false, so a bill that has not been filled in reads as a waiting
     * withdrawal.
     */
    public Bill() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public boolean isPay() {
        return isPay;
    }

    public void setPay(boolean pay) {
        isPay = pay;
    }

    public String getAmountStr(){
        // Passes the raw amount text and 2 to Util.setNumberOfDecimals, then appends " CNY" to the
        // result.
        return Util.setNumberOfDecimals(getAmount(),2)+" CNY";
    }

    public String getStateStr() {
        // Every branch starts from this waiting label. The isSend test always runs last, so a sent
        // bill shows success even if it is also cancelled or unpaid.
        String state = "等待受理";
        if (getPayType() == 0) {//提现
            if (isCancel()) {
                state = "已取消";
            }
            if (isSend()) { //否则成功
                state = "提现成功";
            }
        } else {//充值
            // A paid but unsent bank transfer (isPay true, isSend false) matches neither test
            // below and keeps "等待受理".
            if (3 == getPayType()) {//银行转账充值只有两种状态受理中或者充值成功
                if (!isPay()) {//未支付受理中
                    state = "受理中";
                }
                if (isSend()) {
                    state = "充值成功";
                }
            } else {//其他充值已取消或者充值成功
                // For other top-ups an unpaid bill counts as cancelled and isCancel is not read.
                // For example, payType 2 with isPay and isSend both false gives "已取消".
                if (!isPay()) {//取消
                    state = "已取消";
                }
                if (isSend()) {//成功
                    state = "充值成功";
                }
            }
        }

        return state;
    }
    public String getPayTypeStr(){
        // This fallback covers any nonzero code except 2 and 3, including negative codes.
        String state = "充值";
        if (getPayType() == 0) {//0 提现
            state = "提现";
        } else {
            if(2==getPayType()){//2 微信充值
                state = "微信充值";
            }else if(3==getPayType()){//3 银行转账充值
                state = "银行转账充值";
            }
        }
        return state;
    }
}
