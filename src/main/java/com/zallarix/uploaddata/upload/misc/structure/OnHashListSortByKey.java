/*
 * Key comparator that sortListByKey uses to order HashList entries.
 */
package com.zallarix.uploaddata.upload.misc.structure;

public interface OnHashListSortByKey<K>
{
	public abstract int compare( K key1, K key2 );
}
