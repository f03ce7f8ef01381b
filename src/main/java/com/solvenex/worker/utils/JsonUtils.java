package com.solvenex.worker.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * True when the text is a JSON object or array.
     */
    public static boolean isGoodJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() || element.isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The type raw&lt;args&gt;, e.g. ModelListC&lt;Haoyou&gt;, for Gson.
     */
    public static Type getType(Class<?> raw, Class<?>... args) {
        return TypeToken.getParameterized(raw, args).getType();
    }
}
