/*
 * Keeps key-value pairs both in a Hashtable for lookup by key and in a LinkedList for order. The
 * two share the same PairHolder objects, so each key appears once in each. Every insert first
 * removes an existing entry for its key. Single-key removal goes through remove(key), and
 * removeAll clears both, so the two containers stay in step. Every public method is synchronized
 * on the instance, and getList and getKeys return new lists. Bad positions log and return null in
 * getByPosition and getKeyByPosition.
 */
package com.zallarix.uploaddata.upload.misc.structure;

import com.zallarix.uploaddata.Utils.DyLog;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

public class HashList<K,T> implements Serializable
{
	//变量//////////////////////////////////////////////////////////////////////////////////////////
	private Hashtable<K, PairHolder> m_hash = null;
	/**
	 * Holds entries in order; it uses the same holder objects as m_hash, so remove can find a
	 * holder by identity.
	 */
	private LinkedList<PairHolder> m_list = null;
	
	//方法//////////////////////////////////////////////////////////////////////////////////////////
	public HashList()
	{
		m_hash = new Hashtable<K, PairHolder>();
		m_list = new LinkedList<PairHolder>();
	}
	
	//public function////////////////////////////////////////////////////
	public synchronized HashList<K,T> copyHashList()
	{
		// Makes new containers but shares the immutable holders and the values, so later inserts
		// or removals on either list do not affect the other.
		HashList<K,T> hl = new HashList<K,T>();
		hl.m_hash.putAll( this.m_hash );
		hl.m_list.addAll( this.m_list );
		return hl;
	}
	
	public synchronized LinkedList<T> getList()
	{
		LinkedList<T> list = new LinkedList<T>();
		for( PairHolder eachPair : m_list )
		{
			list.add( eachPair.getObj() );
		}
		return list;
	}
	
	public synchronized LinkedList<K> getKeys()
	{
		LinkedList<K> list = new LinkedList<K>();
		for( PairHolder eachPair : m_list )
		{
			list.add( eachPair.getKey() );
		}
		return list;
	}
	
	public synchronized void putBack( K _key, T _obj )
	{
		// Hashtable rejects null keys, so a null key throws here; an existing key moves to the
		// end, e.g. [a,b,c] with putBack(a,x) becomes [b,c,a].
		if( m_hash.containsKey( _key ) )
		{
			remove( _key );
		}
		
		PairHolder ph = new PairHolder( _key, _obj );
		m_hash.put( _key, ph );
		m_list.add( ph );	
	}
	
	/**
	 * An existing key moves to the front with its new value.
	 */
	public synchronized void putFirst( K _key, T _obj )
	{
		if( m_hash.containsKey( _key ) )
		{
			remove( _key );
		}
		
		PairHolder ph = new PairHolder( _key, _obj );
		m_hash.put( _key, ph );
		m_list.add(0,  ph );	
	}
	
	public synchronized boolean putByPosition( K _key, int nPos, T _obj )
	{
		int nSize = m_list.size();
		// Checks the range against the size before any removal, so removing an existing key shifts
		// the target: [a,b,c] with putByPosition(a,2,x) becomes [b,c,x].
		if( nPos < 0 || nPos > nSize )
		{
			return false;
		}
		
		if( m_hash.containsKey( _key ) )
		{
			remove( _key );
		}
		
		PairHolder ph = new PairHolder( _key, _obj );
		m_hash.put( _key, ph );
		if( nPos == nSize )
		{
			m_list.add( ph );	
		}
		else
		{
			m_list.add( nPos, ph );
		}
		
		return true;
	}
	
	/**
	 * Appends source entries in source order; keys already present move to the end and take the
	 * source value.
	 */
	public synchronized void merge( HashList<K,T> _hlSrc )
	{
		for( int nIndex = 0; nIndex < _hlSrc.size(); ++nIndex )
		{
			putBack( _hlSrc.getKeyByPosition( nIndex ), _hlSrc.getByPosition( nIndex ) );
		}
	}
	
	public synchronized T remove( K _key )
	{
		PairHolder ph = m_hash.get( _key );
		if( ph == null )
		{
			return null;
		}
		
		m_hash.remove( _key );
		// PairHolder does not override equals, so this removes exactly the holder found in the
		// hash.
		m_list.remove(ph);
		return ph.getObj();
	}
	
	public synchronized void removeAll()
	{
		m_list.clear();
		m_hash.clear();
	}
	
	public synchronized T removeFirst()
	{
		return m_list.size() == 0 ? null : removeByPos(0);
	}
	
	public synchronized T removeBack()
	{
		if( m_list.size() == 0 )
		{
			return null;
		}
		
		return removeByPos( m_list.size()-1 );
	}
	
	/**
	 * Goes through remove(key) so the hash entry is dropped too; unlike getByPosition, a bad
	 * position throws from LinkedList.get.
	 */
	public synchronized T removeByPos( int _pos )
	{
		PairHolder ph = m_list.get( _pos );
		if( ph == null )
		{
			return null;
		}
		
		return remove( ph.getKey() );
	}
	
	public synchronized int size()
	{
		return m_list.size();
	}
	
	public synchronized T getByPosition(int pos) 
	{
		if( pos<0 ||pos>=m_list.size()) 
		{
			DyLog.e( "HashList getByPosition pos= " + pos + "/ size= " + m_list.size() );
			return null;
		}
		return m_list.get(pos).getObj();
	}
	
	public synchronized T getFirst() 
	{
		if( m_list.size() > 0 )
		{
			return m_list.getFirst().getObj();
		}
		return null;
	}
	
	public synchronized T getBack() 
	{
		if( m_list.size() > 0 )
		{
			return m_list.getLast().getObj();
		}
		return null;
	}
	
	public synchronized K getFirstKey() 
	{
		if( m_list.size() > 0 )
		{
			return m_list.getFirst().getKey();
		}
		return null;
	}
	
	public synchronized K getBackKey() 
	{
		if( m_list.size() > 0 )
		{
			return m_list.getLast().getKey();
		}
		return null;
	}
	
	public synchronized T getByKey( K _key ) 
	{
		PairHolder ph = m_hash.get( _key );
		if( ph == null )
		{
			return null;
		}
		return ph.getObj();
	}
	
	public synchronized K getKey( T _object )
	{
		int nIndex = indexOf( _object );
		if( nIndex == -1 )
		{
			return null;
		}
		return m_list.get( nIndex ).getKey();
	}
	
	public synchronized K getKeyByPosition( int _pos )
	{
		if( _pos < 0 || _pos >= m_list.size() )
		{
			DyLog.e( "HashList getKeyByPosition pos= " + _pos + "/ size= " + m_list.size() );
			return null;
		}
		return m_list.get( _pos ).getKey();
	}
	
	public synchronized boolean containsKey( K key ) 
	{
		return m_hash.containsKey( key );
	}
	
	/**
	 * Compares by identity (==), as do indexOf and lastIndexOf, so an equal but distinct object is
	 * not found.
	 */
	public synchronized boolean containsObject( T obj ) 
	{
		for( PairHolder ph : m_list )
		{
			if( ph.getObj() == obj )
			{
				return true;
			}
		}
		return false;
	}
	
	public synchronized int indexOf( T item ) 
	{
		int index = 0;
		for( PairHolder ph : m_list )
		{
			if( ph.getObj() == item )
			{
				break;
			}
			++index;
		}
		// The index reaches the size only when nothing matched, e.g. size 3 with no match gives 3,
		// so the method returns -1.
		if( index >= m_list.size() )
		{
			return -1;
		}
		
		return index;
	}
	
	public synchronized int lastIndexOf( T item ) 
	{
		for( int nIndex = m_list.size()-1; nIndex >= 0; --nIndex )
		{
			PairHolder ph = m_list.get( nIndex );
			if( ph.getObj() == item )
			{
				return nIndex;
			}
		}
		return -1;
	}
	
	public synchronized int indexOfKey(K key) 
	{
		// A missing key gives a null holder, and since holders are never null the list returns -1.
		return m_list.indexOf( m_hash.get( key ) );
	}
	
	public synchronized int lastIndexOfKey(K key) 
	{
		return m_list.lastIndexOf( m_hash.get( key ) );
	}
		
	public synchronized void sortListByObject( final OnHashListSortByObject<T> _fCallBack )
	{
		Comparator<PairHolder> com = new Comparator<PairHolder>()
		{
			public int compare( PairHolder p1, PairHolder p2 )
			{
				return _fCallBack.compare( p1.getObj(), p2.getObj() );
			}
		};
		// Reorders only the list; the hash maps keys to holders, not positions, so it needs no
		// update.
		Collections.sort( m_list, com );
	}
	
	public synchronized void sortListByKey( final OnHashListSortByKey<K> _fCallBack )
	{
		Comparator<PairHolder> com = new Comparator<PairHolder>()
		{
			public int compare( PairHolder p1, PairHolder p2 )
			{
				return _fCallBack.compare( p1.getKey(), p2.getKey() );
			}
		};
		Collections.sort( m_list, com );
	}
	
	public synchronized String getReadableStringForKeyList() 
	{
		String sValues = "";
		// Gives "[]" when empty, otherwise e.g. "[k1,k2]".
		if( size()>0)
		{
			sValues = getFirstKey().toString();
			for( int i=1; i<size(); i++)
			{
				sValues += ","+String.valueOf( getKeyByPosition(i) );
			}
		}
		return "["+sValues+"]";
	}
	
	/**
	 * 根据key值得到它在list中的位置
	 */
	public synchronized int getPositionByKey( K _key )
	{
		// Scans with equals instead of using the hash; keys are never null, since null keys throw
		// when inserted.
		for( int nIndex = 0; nIndex < m_list.size(); ++nIndex )
		{
			PairHolder ph = m_list.get( nIndex );
	
			if( ph.getKey().equals( _key ) )
			{
				return nIndex;
			}
		}
		
		return -1;
	}
	
	public synchronized void traverse( OnTraverseListener<K,T> _listener )
	{
		for( int nPos = 0; nPos < m_list.size(); ++nPos )
		{
			PairHolder eachPair = m_list.get( nPos );
			// Calls the listener under this instance's lock, in list order, with each entry's
			// position.
			_listener.onTraverse( nPos, eachPair.getKey(), eachPair.getObj() );
		}
	}
	
	//inner class//////////////////////////////////////////////////////
	public interface OnTraverseListener<K,T>
	{
		public void onTraverse( int nPos, K key, T obj );
	}
	
	/**
	 * An immutable key-value pair shared by both containers.
	 */
	class PairHolder//储存单元
	{
		private K m_key = null;
		private T m_obj = null;
		
		public PairHolder( K _key, T _obj )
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
	}
}
