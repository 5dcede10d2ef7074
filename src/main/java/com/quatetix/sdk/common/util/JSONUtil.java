/*
 * Converts objects to and from JSON through one shared Jackson ObjectMapper, configured once at
 * class load. On Jackson processing errors the parsing methods return null, an empty list or an
 * empty set instead of throwing, and toJSONString returns an empty string. The Object overloads of
 * parseObject serialise their argument and read it back as the target type, which converts, for
 * example, a Map into a bean.
 */
package com.quatetix.sdk.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * json工具类
 */
@SuppressWarnings("all")
public class JSONUtil {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        //未知属性不报错
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        //不接受浮点数转为整形
        OBJECT_MAPPER.configure(DeserializationFeature.ACCEPT_FLOAT_AS_INT, false);
        //序列化时不包括空值属性
        OBJECT_MAPPER.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        //序列化时不在空对象上抛出异常
        OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    private JSONUtil() {
    }

    /**
     * 将json字符串解析为指定类型的对象，解析失败返回null
     */
    public static <T> T parseObject(String json, Class<T> tClass) {
        try {
            return OBJECT_MAPPER.readValue(json, tClass);
        } catch (JsonProcessingException e) {
            return null;

        }
    }

    public static <T> T parseObject(String json, TypeReference<T> t) {
        try {
            return OBJECT_MAPPER.readValue(json, t);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static <T> T parseObject(Object json, TypeReference<T> t) {
        // If serialisation fails, the empty string leaves readValue with no content, so it throws
        // and null is returned.
        String strJson = toJSONString(json);
        return parseObject(strJson, t);
    }

    public static <T> T parseObject(Object json, Class<T> tClass) {
        try {
            String jsonString = toJSONString(json);
            return OBJECT_MAPPER.readValue(jsonString, tClass);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static <T> List<T> parseObjectList(String json, Class<T> tClass) {
        try {
            return OBJECT_MAPPER.readValue(json, OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, tClass));
        } catch (JsonProcessingException e) {
            // Collections.emptyList() cannot be modified, while the set overload returns a mutable
            // HashSet.
            return Collections.emptyList();
        }
    }

    public static <T> Set<T> parseObjectSet(String json, Class<T> tClass) {
        try {
            return OBJECT_MAPPER.readValue(json, OBJECT_MAPPER.getTypeFactory().constructCollectionType(Set.class, tClass));
        } catch (JsonProcessingException e) {
            return new HashSet<>();
        }
    }

    public static Map<String, Object> parseToMap(String json) {
        // A top-level JSON array or scalar cannot map to a Map, so such input yields null.
        return JSONUtil.parseObject(json, new TypeReference<Map<String, Object>>() {
        });
    }

    public static String toJSONString(Object body) {
        try {
            return OBJECT_MAPPER.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            return "";
        }
    }

    /**
     * 判断类型是否是复杂类型
     *
     * @param value obj
     * @return boolean
     */
    public static boolean isComplex(Object value) {
        try {
            String s = toJSONString(value);
            // True only when the serialised form is a JSON object. A Map or bean gives {...},
            // while lists, strings and numbers do not, and a failed serialisation gives an empty
            // string. Because empty values are left out, a bean whose fields are all null still
            // yields {} and counts as complex.
            return s.startsWith("{") && s.endsWith("}");
        } catch (Exception e) {
            return true;
        }

    }


}
