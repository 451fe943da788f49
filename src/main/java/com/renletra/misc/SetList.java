/*
 * Keeps an ordered collection of distinct elements by storing each element as both key and value
 * in a HashList, whose key lookup serves as the membership test. Every public method is
 * synchronized on the instance, so compound steps such as the containment check followed by the
 * insert in putBack run as one unit with respect to other callers. Positional reads, removals and
 * sorting are handed to the HashList unchanged.
 */
package com.renletra.misc;

import java.util.Iterator;
import java.util.List;

public class SetList<T> {
	private HashList<T, T> m_hashList = null;
	
	// -------------------------------------------------------------------------------------
	// 构造
	// -------------------------------------------------------------------------------------
	public SetList() {
		m_hashList = new HashList<T, T>();
	}
	
	// -------------------------------------------------------------------------------------
	// 拷贝
	// -------------------------------------------------------------------------------------	
	public synchronized SetList<T> copySetList() {
		// 拷贝一份本对象
		SetList<T> _newSetTimerList = new SetList<T>();
		// The new instance's default HashList is replaced at once; the copy is taken under this
		// list's lock, so no concurrent change is seen partway through.
		_newSetTimerList.m_hashList = m_hashList.copyHashList();
		return _newSetTimerList;
	}
	
	
	// -------------------------------------------------------------------------------------
	// 放入
	// -------------------------------------------------------------------------------------
	public synchronized void putBack(T key) {
		// Duplicates are ignored, not moved: putting an element that is already present leaves it
		// at its current position.
		if (containsObj(key)) {
			return;
		}
		m_hashList.putBack(key, key);
	}
	public synchronized void putFirst(T key) {
		if (containsObj(key)) {
			return;
		}
		m_hashList.putFirst(key, key);
	}
	public synchronized boolean putByPosition(int pos, T object) {
		// Passes object as both key and value, with pos between them, and returns HashList's
		// result unchanged.
		return m_hashList.putByPosition(object, pos, object);
	}
	/**
	 * Each element goes through putBack, so duplicates within objs or already in the set are
	 * skipped and first occurrences keep their order: [a, b, a] into an empty set gives [a, b]. A
	 * null list throws.
	 */
	public synchronized void putList(List<T> objs) {
		Iterator<T> it = objs.iterator();
		while (it.hasNext()) {
			T key = it.next();
			putBack(key);
		}
	}	

	
	
	// -------------------------------------------------------------------------------------
	// 删除
	// -------------------------------------------------------------------------------------
	public synchronized void remove(T vlue) {
		m_hashList.remove(vlue);
	}
	public synchronized void removeAll() {
		m_hashList.removeAll();
	}
	public synchronized void removeFirst() {
		m_hashList.removeFirst();
	}
	public synchronized void removeBack() {
		m_hashList.removeBack();
	}
	public synchronized void removeByPos(int pos) {
		m_hashList.removeByPos(pos);
	}
	
	// -------------------------------------------------------------------------------------
	// 取值
	// -------------------------------------------------------------------------------------
	public synchronized int getSize() {
		return m_hashList.size();
	}
	public synchronized T getByPosition(int pos) {
		return m_hashList.getByPosition(pos);
	}
	public synchronized T getFirst() {
		return m_hashList.getFirst();
	}
	public synchronized T getBack() {
		return m_hashList.getBack();
	}	
	
	// -------------------------------------------------------------------------------------
	// 判断存在
	// -------------------------------------------------------------------------------------
	public synchronized boolean containsObj(T vlue) {
		// Membership is a key lookup, which works because every element is stored as its own key.
		return m_hashList.containsKey(vlue);
	}
	public synchronized int indexOf(T value) {
		return m_hashList.indexOf(value);
	}
	public synchronized int lastIndexOf(T value) {
		return m_hashList.lastIndexOf(value);
	}
	
	
	// -------------------------------------------------------------------------------------
	// 对象排序
	// -------------------------------------------------------------------------------------
	public synchronized void sortList(OnHashListSortByObject<T> onHashListSortByKey) {
		m_hashList.sortListByObject(onHashListSortByKey);
	}	
}
