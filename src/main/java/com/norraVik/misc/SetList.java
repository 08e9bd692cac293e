/*
 * Ordered collection of unique elements stored in a HashList whose key and value are the same
 * object. Every method is synchronized on the SetList instance. putBack and putFirst skip an
 * element that is already present, so putList keeps only the first occurrence of each element.
 * Reads, removals and sorting by position pass straight through to the HashList.
 */
package com.norraVik.misc;

import java.util.List;

public class SetList<T>
{
    private HashList<T, T> m_hashList = null;

    public SetList()
    {
        m_hashList = new HashList<T, T>();
    }

    public synchronized SetList<T> copySetList()
    {
        SetList<T> _ret = new SetList<T>();
        // The new SetList gets the HashList returned by copy() rather than sharing this one, so
        // later adds and removals on either SetList do not touch the other's list.
        _ret.m_hashList = m_hashList.copy();
        return _ret;
    }

    public synchronized void putBack(T _obj)
    {
        if (containsObj(_obj) == false)
        {
            m_hashList.append(_obj, _obj);
        }
    }

    public synchronized void putFirst(T _obj)
    {
        if (containsObj(_obj) == false)
        {
            m_hashList.addFirst(_obj, _obj);
        }
    }

    public synchronized boolean putByPosition(int _pos, T _obj)
    {
        // Unlike putBack and putFirst, this makes no containsObj check; the result is whatever
        // HashList.insert returns.
        return m_hashList.insert(_obj, _pos, _obj);
    }

    public synchronized void putList(List<T> _list)
    {
        for (T t : _list)
        {
            // Each element goes through putBack, so duplicates in the input and elements already
            // present are skipped, and input order is kept for the rest.
            putBack(t);
        }
    }

    public synchronized void remove(T _obj)
    {
        m_hashList.remove(_obj);
    }

    public synchronized void removeAll()
    {
        m_hashList.clear();
    }
    
    public synchronized void removeFirst()
    {
        m_hashList.removeFirst();
    }

    public synchronized void removeBack()
    {
        m_hashList.removeLast();
    }

    public synchronized void removeByPos(int _pos)
    {
        m_hashList.removeAt(_pos);
    }
    
    public synchronized int getSize()
    {
        return m_hashList.size();
    }

    public synchronized T getByPosition(int _pos)
    {
        return m_hashList.getAt(_pos);
    }

    public synchronized T getFirst()
    {
        return m_hashList.first();
    }

    public synchronized T getBack()
    {
        return m_hashList.last();
    }

    public synchronized boolean containsObj(T _Obj)
    {
        return m_hashList.containsKey(_Obj);
    }

    public synchronized int indexOf(T _obj)
    {
        return m_hashList.indexOfKey(_obj);
    }

    public synchronized int lastIndexOf(T _obj)
    {
        return m_hashList.indexOfKey(_obj);
    }

    public synchronized void sortList(OnHashListSortByObject<T> _callBack)
    {
        // Key and value are the same object, so sorting by value orders the elements themselves
        // through the callback.
        m_hashList.sortByValue(_callBack);
    }

}
