/*
 * Keeps key–value pairs in an ordered sequence while still allowing lookup by key. Each pair is
 * one PairHolder, referenced both from a Hashtable keyed by K and from a LinkedList that fixes the
 * order. Every mutator updates both structures under the object's monitor, so they hold the same
 * holders, one per key, and putting an existing key first removes its old holder. Positional calls
 * walk the list, value lookups compare by identity, and sorting reorders only the list.
 */
package com.renletra.misc;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class HashList<K, T>
{

    /**
     * Hashtable rejects null keys, so putting, removing, containsKey or getByKey with a null key
     * throws NullPointerException.
     */
    private Hashtable<K, PairHolder> m_hash = null;
    private LinkedList<PairHolder> m_list = null;

    public HashList()
    {
        m_hash = new Hashtable();
        m_list = new LinkedList();
    }

    /**
     * Shallow copy: the new instance shares the same holders, keys and values in the same order,
     * but its table and list are separate, so later puts or removes on one do not affect the
     * other.
     */
    public synchronized HashList<K, T> copyHashList()
    {
        HashList copyList = new HashList();
        copyList.m_hash.putAll(m_hash);
        copyList.m_list.addAll(m_list);
        return copyList;
    }

    public synchronized LinkedList<T> getList()
    {
        LinkedList result = new LinkedList();

        Iterator i = m_list.iterator();
        while (i.hasNext())
        {
            PairHolder pair_holder = (PairHolder) i.next();
            result.add(pair_holder.m_obj);
        }

        return result;
    }

    /**
     * Re-putting a key removes its old entry first, so the key moves to the back with the new
     * value; putFirst does the same at the front.
     */
    public synchronized void putBack(K _key, T _obj)
    {
        if (m_hash.containsKey(_key))
            remove(_key);

        PairHolder pair_holder = new PairHolder(_key, _obj);

        m_hash.put(_key, pair_holder);
        m_list.add(pair_holder);
    }

    public synchronized void putFirst(K _key, T _obj)
    {
        if (m_hash.containsKey(_key))
            remove(_key);

        PairHolder pair_holder = new PairHolder(_key, _obj);

        m_hash.put(_key, pair_holder);
        m_list.add(0, pair_holder);
    }

    /**
     * _position is checked against the size before the key's old entry is removed, and then
     * applies to the list without that entry. Example: with [a, b, c], putting key b at 2 removes
     * b to give [a, c]; 2 is not the stale size 3, so b is inserted at index 2, giving [a, c, b].
     */
    public synchronized boolean putByPosition(K _key, int _position, T _obj)
    {
        int size = m_list.size();
        if (_position < 0 || _position > size)
            return false;

        if (m_hash.containsKey(_key))
            remove(_key);

        PairHolder pair_holder = new PairHolder(_key, _obj);

        m_hash.put(_key, pair_holder);

        if (_position == size)
            m_list.add(pair_holder);
        else
            m_list.add(_position, pair_holder);

        return true;
    }

    public synchronized T remove(K _key)
    {
        // The holder found in the table is then removed from the list by a linear search;
        // PairHolder does not override equals, so this matches exactly that holder.
        PairHolder pair_holder = m_hash.get(_key);
        if (pair_holder == null)
            return null;

        m_hash.remove(_key);
        m_list.remove(pair_holder);
        return pair_holder.getObj();
    }

    public synchronized void removeAll()
    {
        m_list.clear();
        m_hash.clear();
    }

    /**
     * Callers must check for an empty list first: removeByPos(0) goes through LinkedList.get,
     * which throws IndexOutOfBoundsException.
     */
    public synchronized T removeFirst()
    {
        return removeByPos(0);
    }

    public synchronized T removeBack()
    {
        if (m_list.size() == 0)
            return null;
        return removeByPos(m_list.size() - 1);
    }

    /**
     * Removing through remove(key) keeps the table in step with the list; a _position outside
     * 0..size-1 throws IndexOutOfBoundsException.
     */
    public synchronized T removeByPos(int _position)
    {
        PairHolder pair_holder = m_list.get(_position);
        if (pair_holder == null)
            return null;

        return remove(pair_holder.getKey());
    }

    public synchronized int size()
    {
        return m_list.size();
    }

    public synchronized T getByPosition(int _position)
    {
        if (_position < 0 || _position >= m_list.size())
            return null;

        PairHolder pair_holder = m_list.get(_position);
        return pair_holder.getObj();
    }

    public synchronized T getFirst()
    {
        if (m_list.size() <= 0)
            return null;
        return m_list.getFirst().getObj();
    }

    public synchronized T getBack()
    {
        if (m_list.size() <= 0)
            return null;
        return m_list.getLast().getObj();
    }

    public synchronized K getFirstKey()
    {
        if (m_list.size() <= 0)
            return null;
        return m_list.getFirst().getKey();
    }

    public synchronized K getBackKey()
    {
        if (m_list.size() <= 0)
            return null;
        return m_list.getLast().getKey();
    }

    public synchronized T getByKey(K _key)
    {
        PairHolder pair_holder = m_hash.get(_key);
        if (pair_holder == null)
            return null;
        return pair_holder.getObj();
    }

    public synchronized K getKey(T _obj)
    {
        int index = indexOf(_obj);
        if (index == -1)
            return null;

        PairHolder pair_holder = m_list.get(index);
        return pair_holder.getKey();
    }

    public synchronized K getKeyByPosition(int _position)
    {
        return m_list.get(_position).getKey();
    }

    /**
     * Compares keys with equals along the list, so the answer reflects the current order after any
     * sorting.
     */
    public synchronized int getPositionByKey(K _key)
    {
        for (int i = 0; i < m_list.size(); i++)
            if (m_list.get(i).getKey().equals(_key))
                return i;
        return -1;
    }

    public synchronized boolean containsKey(K _key)
    {
        return m_hash.containsKey(_key);
    }

    public synchronized boolean containsObject(T _obj)
    {
        Iterator i = m_list.iterator();
        while (i.hasNext())
        {
            PairHolder pair_holder = (PairHolder) i.next();
            if (pair_holder.getObj() == _obj)
                return true;
        }

        return false;
    }

    /**
     * Counts holders until one holds exactly _obj; with no match the count reaches size and
     * becomes -1. Example: with three entries, a match at the second stops at 1, while no match
     * ends at 3 and returns -1.
     */
    public synchronized int indexOf(T _obj)
    {
        int _posistion = 0;

        Iterator i = m_list.iterator();
        while (i.hasNext())
        {
            PairHolder pair_holder = (PairHolder) i.next();
            if (pair_holder.getObj() == _obj)
                break;

            _posistion++;
        }

        if (_posistion >= m_list.size())
            _posistion = -1;
        return _posistion;
    }

    /**
     * With no match the loop runs down to -1, which is returned unchanged.
     */
    public synchronized int lastIndexOf(T _obj)
    {
        int index = m_list.size() - 1;
        while (index >= 0)
        {
            if (m_list.get(index).getObj() == _obj)
                break;
            index--;
        }

        return index;
    }

    public synchronized int indexOfKey(K _key)
    {
        return indexOf(getByKey(_key));
    }

    public synchronized int lastIndexOfKey(K _key)
    {
        return lastIndexOf(getByKey(_key));
    }

    /**
     * Only the list is reordered; the table holds the same holders, so key lookups stay valid.
     * Collections.sort is stable, so entries the callback reports as equal keep their order.
     */
    public synchronized void sortListByObject(final OnHashListSortByObject<T> _fCallBack)
    {
        Comparator<HashList<K, T>.PairHolder> comparator = new Comparator<HashList<K, T>.PairHolder>() {
            @Override
            public int compare(HashList<K, T>.PairHolder lhs, HashList<K, T>.PairHolder rhs) {
                return _fCallBack.compare(lhs.getObj(), rhs.getObj());
            }
        };

        Collections.sort(m_list, comparator);
    }

    public synchronized void sortListByKey(final OnHashListSortByKey<K> _fCallBack)
    {
        Comparator<HashList<K, T>.PairHolder> comparator = new Comparator<HashList<K, T>.PairHolder>() {
            @Override
            public int compare(HashList<K, T>.PairHolder lhs, HashList<K, T>.PairHolder rhs) {
                return _fCallBack.compare(lhs.getKey(), rhs.getKey());
            }
        };

        Collections.sort(m_list, comparator);
    }

    class PairHolder
    {
        public PairHolder(K _key, T _obj)
        {
            m_key = _key;
            m_obj = _obj;
        }

        public K getKey()
        {
            return m_key;
        }

        public T getObj()
        {
            return m_obj;
        }

        private K m_key = null;
        private T m_obj = null;
    }
}
