package com.garvevex.lib.network;

import android.content.Context;

import java.util.Map;

/**
 * 服务器API请求接口
 *
 */
public interface ServerRequester {

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context);

    /**
     * 开始构建请求
     *
     * @param requestInfo 请求基础信息
     */
    public void build(RequestBuilder requestInfo);


    /**
     * GET异步请求
     */
    public void get();

    /**
     * 异步发送POST请求
     */
    public void post();


    public Map<String, String> getCookies(String host);


}
