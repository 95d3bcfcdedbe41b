package com.ralvazo.poem.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON to and from beans with Gson.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String createGsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T changeGsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /** A JSON array as a list of cls (not of maps). */
    public static <T> List<T> changeGsonToList(String json, Class<T> cls) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    /** A JSON array read through the array class, such as GiftBean[].class, as a list. */
    public static <T> List<T> changeGsonToArray(String json, Class<T[]> cls) {
        T[] array = gson.fromJson(json, cls);
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }
}
