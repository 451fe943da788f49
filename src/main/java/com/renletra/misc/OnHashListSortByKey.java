/*
 * Callback comparing two keys for HashList.sortListByKey, comparator-style.
 */
package com.renletra.misc;

public interface OnHashListSortByKey<K> {
    int compare(K t1, K t2);
}
