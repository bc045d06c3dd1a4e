/*
 * Single shared holder of the ServerRequester that doGet and doPost use; initDefault installs a
 * RestApi and bindRequester installs any other.
 */
package com.garvevex.lib.network;

import android.content.Context;

import com.garvevex.lib.network.restapi.RestApi;

/**
 * 请求管理中心
 *
 */
public class Summer {
    /**
     * Created eagerly when the class loads, so getInstance never returns null; the requester
     * inside stays null until one is bound.
     */
    private static final Summer SUMMER = new Summer();
    private ServerRequester serverRequester;

    public static Summer getInstance() {
        return SUMMER;
    }

    public ServerRequester getServerRequester() {
        return serverRequester;
    }

    public void setServerRequester(ServerRequester serverRequester) {
        this.serverRequester = serverRequester;
    }

    /**
     * 初始化默认的ApiRequester
     */
    public static void initDefault(Context context) {
        ServerRequester serverRequester = new RestApi(context);
        bindRequester(serverRequester);
    }

    /**
     * 绑定请求对象
     *
     * @param serverRequester
     */
    public static void bindRequester(ServerRequester serverRequester) {
        Summer.getInstance().setServerRequester(serverRequester);
    }


    /**
     * 构建请求
     *
     * @param builder
     */
    public static void doGet(RequestBuilder builder) {
        ServerRequester serverRequester = Summer.getInstance().getServerRequester();
        // Calling before initDefault or bindRequester fails fast with a RuntimeException instead
        // of a null dereference.
        if (serverRequester == null) {
            throw new RuntimeException("Request uninitialized!");
        }

        // build must come first: get and post take no arguments and act on the request passed to
        // build.
        serverRequester.build(builder);
        serverRequester.get();
    }

    /**
     * 发送POST异步请求
     *
     * @param builder
     */
    public static void doPost(RequestBuilder builder) {
        ServerRequester serverRequester = Summer.getInstance().getServerRequester();
        if (serverRequester == null) {
            throw new RuntimeException("Request uninitialized!");
        }

        serverRequester.build(builder);
        getInstance().getServerRequester().post();
    }

}
