package com.zennedor.qyuilib.util;

import com.google.gson.Gson;

/**
 * JSON with Gson. fromJson parses (and lets JsonSyntaxException out; empty input gives
 * null), toJson serialises.
 */
public class GsonUtil {

    /**
     * Gson instances are thread-safe, so one shared instance serves every call from any thread.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
