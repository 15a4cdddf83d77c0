/*
 * Null-tolerant equality checks for three value kinds: strings, gender sets and media lists.
 * Strings distinguish null from non-null first. The two collection overloads treat identical
 * references, or two collections that are both empty per isEmptyCollection, as equal. After that,
 * they differ only in whether element order matters.
 */
package com.syladex.fc.base.sqlite.impl;

import android.text.TextUtils;

import app.grammar.Gender;
import app.util2.AppUtilsKt;

import java.util.List;
import java.util.Set;

public class CompareHelper {

    /**
     * A null string never equals a non-null one, so null versus "" gives false. Once both are null
     * or both are "", the result is true. Every other pair is decided by TextUtils.equals.
     */
    public static boolean equal(String s1, String s2) {
        if ((s1 == null) && (s2 != null)) {
            return false;
        }
        if ((s1 != null) && (s2 == null)) {
            return false;
        }
        if (isEmpty(s1) && isEmpty(s2)) {
            return true;
        } else {
            return TextUtils.equals(s1, s2);
        }
    }
    
    private static boolean isEmpty(String param) {
        return (param == null) || (param.isEmpty());
    }

    /**
     * Order-insensitive: equal sizes plus mutual containsAll, so {A, B} against {B, A} gives true.
     */
    public static boolean equal(Set<Gender> gender1, Set<Gender> gender2) {
        if ((gender1 == gender2) || AppUtilsKt.isEmptyCollection(gender1) && AppUtilsKt.isEmptyCollection(gender2)){
            return true;
        }
        if (((gender1 != null) && (gender2 == null)) || ((gender1 == null) && (gender2 != null))) {
            return false;
        }
        if (gender1.size() != gender2.size()) {
            return false;
        }
        return gender1.containsAll(gender2) && gender2.containsAll(gender1);
    }

    /**
     * Order-sensitive: elements are compared pairwise by index with LxMediaValue.isEqual, so [a,
     * b] against [b, a] gives false even though the lists hold the same items.
     */
    public static boolean equal(List<LxMediaValue> mediaList1, List<LxMediaValue> mediaList2) {
        if ((mediaList1 == mediaList2) || AppUtilsKt.isEmptyCollection(mediaList1) && AppUtilsKt.isEmptyCollection(mediaList2)){
            return true;
        }
        if (((mediaList1 != null) && (mediaList2 == null)) || ((mediaList1 == null) && (mediaList2 != null))) {
            return false;
        }
        if (mediaList1.size() != mediaList2.size()) {
            return false;
        }
        for (int i = 0; i < mediaList1.size(); i++) {
            if (!mediaList1.get(i).isEqual(mediaList2.get(i))) {
                return false;
            }
        }
        return true;
    }
}
