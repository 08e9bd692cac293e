/*
 * Null-tolerant helpers for collections and arrays: emptiness checks that treat null as empty,
 * linear searches, and conversions between arrays and lists. The search and comparison methods
 * call the isEmpty overloads first, so a null or zero-length array short-circuits to -1 or is
 * treated as null.
 */
package com.norraVik.misc;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;
import java.util.LinkedList;
import java.util.List;

public class CollectionUtil
{
    public static boolean isEmpty(@Nullable Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(@Nullable Object[] array)
    {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(@Nullable HashList<?, ?> hashList)
    {
        return hashList == null || hashList.size() == 0;
    }

    public static boolean isEmpty(@Nullable Dictionary<?, ?> dictionary)
    {
        return dictionary == null || dictionary.isEmpty();
    }

    public static boolean isEmpty(@Nullable int[] array)
    {
        return array == null || array.length == 0;
    }

    /**
     * Linear scan for the first index equal to target, or -1 when the array is null, empty or
     * lacks it; for {3,7,7} and target 7 the result is 1.
     */
    public static int indexOf(int target, @Nullable int[] array)
    {
        if(isEmpty(array))
        {
            return -1;
        }
        else
        {
            for(int i=0; i<array.length; ++i)
            {
                if(target == array[i])
                {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Matches by equals, and a null target matches the first null element.
     */
    public static <T> int indexOf(T target, @Nullable T[] array)
    {
        if(isEmpty(array))
        {
            return -1;
        }
        else
        {
            for(int i=0; i<array.length; ++i)
            {
                if(target == null ? array[i] == null : target.equals(array[i]))
                {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Copies the varargs in order into a new LinkedList, keeping null elements; a null array
     * yields an empty list, never null.
     */
    public static List<String> toList(@Nullable String... array)
    {
        List<String> list = new LinkedList<>();
        if(array != null)
        {
		    for(String item : array)
        {
            list.add(item);
        }
    }
    return list;
}

    public static boolean arraysEqual(@Nullable Object[] array1, @Nullable Object[] array2)
    {
        // Null and zero-length arrays both become null before comparing, so null versus new
        // Object[0] counts as equal.
        return Arrays.equals(!isEmpty(array1) ? array1 : null, !isEmpty(array2) ? array2 : null);
    }

    @NonNull
    public static <T> ArrayList<T> toArrayList(@Nullable List<T> list)
    {
        // An ArrayList argument comes back as the same instance, so changes through the result
        // reach the caller's list; other lists are copied.
        return list == null ? new ArrayList<T>() : list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<T>(list);
    }

    @NonNull
    public static <T> T[] toArray(Class<T> itemsClass, @Nullable List<T> items)
    {
        // Array.newInstance builds an array of the runtime element class, since a generic T[]
        // cannot be created directly.
        T[] array = (T[]) Array.newInstance(itemsClass, items == null ? 0 : items.size());
        if(items != null)
        {
            for(int i=0; i<items.size(); ++i)
            {
                array[i] = items.get(i);
            }
        }
        return array;
    }
}
