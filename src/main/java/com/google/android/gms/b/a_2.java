/*
 * Null-safe equality: two nulls are equal, otherwise both must be non-null and a.equals(b) must
 * hold.
 */
package com.google.android.gms.b;

public final class a_2 {
    public static <T> boolean a(T a, T b) {
        return (a == null && b == null) || (a != null && (b != null && a.equals(b)));
    }
}
