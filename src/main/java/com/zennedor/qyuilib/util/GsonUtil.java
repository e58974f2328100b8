package com.zennedor.qyuilib.util;

import com.google.gson.Gson;

/**
 * JSON with Gson. BeanFormToJson parses (and lets JsonSyntaxException out; empty input gives
 * null), JsonFormToBean serialises.
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T BeanFormToJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String JsonFormToBean(Object o) {
        return gson.toJson(o);
    }
}
