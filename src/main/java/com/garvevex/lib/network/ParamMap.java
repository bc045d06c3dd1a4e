/*
 * String-to-String HashMap with a chainable add: param("a","1").add("b","2") holds both pairs, and
 * a repeated key keeps its last value.
 */
package com.garvevex.lib.network;

import java.util.HashMap;

/**
 * 便于构建请求参数
 *
 */
public class ParamMap extends HashMap<String, String> {

    public ParamMap() {
    }

    public ParamMap(String key, String value) {
        add(key, value);
    }

    public ParamMap add(String key, String value) {
        put(key, value);
        return this;
    }

    public static ParamMap param(String key, String value) {
        return new ParamMap(key, value);
    }
}
