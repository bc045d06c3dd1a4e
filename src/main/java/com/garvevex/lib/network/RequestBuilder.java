/*
 * Mutable description of one request, filled through chained setters and passed to Summer.doGet or
 * doPost, which hand it to ServerRequester.build. Fields are public, and clear() returns every
 * field to its default so one instance can be reused.
 */
package com.garvevex.lib.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBuilder<T> {
    //请求地址
    public String url;

    //请求参数
    public Map<String, String> param;

    //回调
    public ResponseListener<T> listener;

    //列表回调
    public ResponseListener<List<T>> listListener;

    //实际请求失败重试
    public boolean retry = false;

    // 请求数据类型
    public DataType dataType = DataType.ENTITY;

    // 是否存储cookie
    public boolean storeCookie;
    // 对象
    public Class<T> clazz;

    public DataType getDataType() {
        return dataType;
    }

    /**
     * 请求数据类型
     *
     * @param dataType
     * @return
     */
    public RequestBuilder<T> setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    /**
     * 存储cookie
     *
     * @param storeCookie
     * @return
     */
    public RequestBuilder<T> storeCookie(boolean storeCookie) {
        this.storeCookie = storeCookie;
        return this;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public RequestBuilder<T> clazz(Class<T> clazz) {
        this.clazz = clazz;
        return this;
    }

    //清空对象引用
    public RequestBuilder clear() {
        // Resets to the values a new instance starts with: references null, both flags false,
        // dataType ENTITY.
        this.url = null;
        this.param = null;
        this.listener = null;
        this.listListener = null;
        storeCookie = false;
        retry = false;
        clazz = null;
        dataType = DataType.ENTITY;
        return this;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public RequestBuilder<T> param(Map<String, String> param) {
        this.param = param;
        return this;
    }

    // 每项格式为 "key|value"
    public RequestBuilder<T> param(String... params) {
        // Each entry is split on a pipe, escaped because split takes a regex. "page|2" stores
        // page=2, while "a|b|c", "flag" and "key|" are skipped ("key|" gives one part because
        // split drops trailing empty text). A non-empty call replaces any earlier map; null or no
        // arguments leaves the map unchanged.
        if (params != null && params.length > 0) {
            this.param = new HashMap<>();
            for (String param : params) {
                String[] split = param.split("\\|");
                if (split.length == 2) {
                    this.param.put(split[0], split[1]);
                }
            }
        }
        return this;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public RequestBuilder<T> listener(ResponseListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public ResponseListener<List<T>> getListListener() {
        return listListener;
    }

    public RequestBuilder<T> listListener(ResponseListener<List<T>> listener) {
        this.listListener = listener;
        return this;
    }

    public ResponseListener  getResponseListener() {
        // The single-result listener wins when both are set; null means neither was given.
        if (listener != null) {
            return listener;
        } else {
            if (listListener != null) {
                return listListener;
            } else {
                return null;
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public RequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }


    /**
     * 请求数据类型
     */
    public enum DataType {
        /**
         * 实体类型
         */
        ENTITY,
        /**
         * 列表类型
         */
        LIST
    }

}
