/*
 * Value comparator that sortListByObject uses to order HashList entries.
 */
package com.zallarix.uploaddata.upload.misc.structure;

public interface OnHashListSortByObject<T>
{
	public abstract int compare( T obj1, T obj2 );
}
