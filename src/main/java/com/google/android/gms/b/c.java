/*
 * Compares two values parsed with org.json structurally: objects match when they have the same key
 * set and equal values per key, arrays when they have the same length and equal elements in order.
 * The method recurses into nested containers, and any other pair of values is decided by plain
 * equals.
 */
package com.google.android.gms.b;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    private static final Pattern a;
    private static final Pattern b;

    // Deep comparison of two JSON values
    public static boolean a(Object a, Object b) {
        boolean result = false;
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject objectA = (JSONObject) a;
            JSONObject objectB = (JSONObject) b;
            // Equal counts plus every key of A being found in B means the key sets are identical,
            // so B need not be walked separately.
            if (objectA.length() != objectB.length()) {
                return result;
            }

            Iterator members = objectA.keys();
            while (members.hasNext()) {
                String member = (String) members.next();
                if (!objectB.has(member)) {
                    return result;
                }

                try {
                    if (!a(objectA.get(member), objectB.get(member))) {
                        return result;
                    }
                } catch (JSONException exception) {
                    return result;
                }
            }

            return true;
        } else if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray arrayA = (JSONArray) a;
            JSONArray arrayB = (JSONArray) b;
            if (arrayA.length() != arrayB.length()) {
                return result;
            }

            for (int i = 0; i < arrayA.length(); ++i) {
                try {
                    if (!a(arrayA.get(i), arrayB.get(i))) {
                        return result;
                    }
                } catch (JSONException exception) {
                    return result;
                }
            }

            return true;
        } else {
            // This branch also covers an object paired with an array. Leaf values use equals, so
            // Integer 1 and Long 1 compare unequal, and a null first argument throws
            // NullPointerException.
            result = a.equals(b);
            return result;
        }
    }

    static {
        a = Pattern.compile("\\\\.");
        b = Pattern.compile("[\\\\\"/\b\f\n\r\t]");
    }
}
