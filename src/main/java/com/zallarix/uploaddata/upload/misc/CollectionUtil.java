/*
 * Null-tolerant helpers for collections and arrays. Each isEmpty overload treats null as empty,
 * and indexOf and equals build on those checks.
 */
package com.zallarix.uploaddata.upload.misc;

import com.zallarix.uploaddata.upload.misc.structure.HashList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;

/**
 * 封装对集合类的处理
 */
public class CollectionUtil {

	public static boolean isEmpty(Collection<?> target) {
		return null == target || target.isEmpty();
	}

	public static boolean isEmpty(Dictionary<?, ?> target) {
		return null == target || target.isEmpty();
	}

	public static boolean isEmpty(Object[] target) {
		return null == target || target.length == 0;
	}

	public static boolean isEmpty(int[] target) {
		return null == target || target.length == 0;
	}

	/**
	 * HashList is tested through size() rather than through an isEmpty method.
	 */
	public static boolean isEmpty(HashList<?, ?> target) {
		return null == target || target.size() == 0;
	}

	public static boolean isEmpty(CollectionInterface target) {
		return null == target || target.isEmpty();
	}

	public static int indexOf(int value, int[] values) {
		if (CollectionUtil.isEmpty(values)) {
			return -1;
		}
		for (int i = 0; i < values.length; i++) {
			if (value == values[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Matches with value.equals, so a null value returns -1 even when the array holds a null.
	 */
	public static <T> int indexOf(T value, T[] values) {
		if (CollectionUtil.isEmpty(values) || null == value) {
			return -1;
		}
		for (int i = 0; i < values.length; i++) {
			if (value.equals(values[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Null and zero-length arrays are both turned into null before Arrays.equals, so a null array
	 * equals an empty one. Other arrays are compared element by element with equals.
	 */
	public static boolean equals(Object[] a, Object[] a2) {
		if (CollectionUtil.isEmpty(a)) {
			a = null;
		}
		if (CollectionUtil.isEmpty(a2)) {
			a2 = null;
		}
		return Arrays.equals(a, a2);
	}

	public interface CollectionInterface {
		public abstract boolean isEmpty();
	}

}
