/*
 * Stand-in for the support library's ArraySet (not served by any registry here): a set, kept here
 * in a hash table instead of arrays.
 */
package android.support.v4.util;

import java.util.HashSet;

public class ArraySet<E> extends HashSet<E> {
}
