/*
 * Stand-in for the support library's Pair (not served by any registry here): two values.
 */
package android.support.v4.util;

/**
 * This stub has no equals or hashCode, unlike the library's Pair.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<>(a, b);
    }
}
