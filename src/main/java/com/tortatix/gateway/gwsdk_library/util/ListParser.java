package com.tortatix.gateway.gwsdk_library.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns an untyped result (from a reflective call) into a typed list.
 */
public class ListParser {

    /**
     * null stays null. Throws ClassCastException when the value is not a collection or holds an
     * element of another type.
     */
    public static <T> List<T> toList(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (Object item : (Collection<?>) value) {
            list.add(type.cast(item));
        }
        return list;
    }
}
