/*
 * Maps JSON text onto the given class with a new Gson instance on each call.
 */
package com.galnelia.upgrade.fast.utils;

import com.google.gson.Gson;

public class MyJson {

    /**
     * JSON字符串转换为对象
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }
}
