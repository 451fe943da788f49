/*
 * Callback comparing two values for HashList.sortListByObject, comparator-style.
 */
package com.renletra.misc;

public interface OnHashListSortByObject<T> {
    int compare(T t1, T t2);
}
