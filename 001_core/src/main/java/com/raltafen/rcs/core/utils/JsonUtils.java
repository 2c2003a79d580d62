/*
 * Edits top-level keys of a JSON object string with fastjson: each call parses the text, changes
 * one key and serializes again. addField overwrites an existing key, and removing an absent key
 * changes nothing.
 */
package com.raltafen.rcs.core.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JsonUtils {

    public static String addField(String jsonString, String key, Object value){
        JSONObject jsonObject = JSON.parseObject(jsonString);
        jsonObject.put(key,  value);
        return jsonObject.toJSONString();
    }

    public static String removeField(String jsonString, String key){
        JSONObject jsonObject = JSON.parseObject(jsonString);
        jsonObject.remove(key);
        return jsonObject.toJSONString();
    }

    public static String removeFieldList(String jsonString, List<String> fieldList){
        String result = jsonString;
        for(String field : fieldList){
            // Each field reparses and reserializes the whole string.
            result = removeField(result, field);
        }

        return result;
    }
}
