/*
 * Keeps objects in order in a growable array plus a count of used slots, in the manner of a
 * vector, with no synchronized methods. Lookup and removal by object compare by identity, not
 * equals. indexOf remembers the last position it found, so repeated lookups of the same or
 * neighbouring items return after checking a few slots.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * This is actually a copy-paste of {@link java.util.Vector} 
 * optimized especially for JLooX needs in terms of performance.
 * 
 */
final class Storage implements Serializable {
	private Object[] _data;
	private int _count;
	private final int _increment;
	/**
	 * Position of the last identity match found by indexOf. indexOf probes around this position
	 * before scanning from the start.
	 */
	private int _last_index = 0;
		
	public Storage(int initial_capacity, int capacity_increment) {
		if (initial_capacity<0) {throw new IllegalArgumentException("Illegal Capacity: "+ initial_capacity);}
		_data = new Object[initial_capacity];
		_increment = capacity_increment;
	}
	
	public Storage(int initial_capacity) {
		this(initial_capacity,0);
	}
	
	public Storage() { 
		this(10);
	}
	
	public void addElement(Object obj) {
		ensureCapacity(_count + 1);
		_data[_count++] = obj;
	}
	
	public int capacity() {
		 return _data.length;
	}
	
	public boolean contains(Object elem) {
		 return indexOf(elem)>=0;
	}
	
	public void copyInto(Object[] anArray) {
		 System.arraycopy(_data,0,anArray,0,_count);
	} 
	
	public Object elementAt(int index) {
		if (index>=_count) {throw new ArrayIndexOutOfBoundsException(index + " >= "+_count);}
		// A negative index makes the array access fail, and that exception is rethrown with a
		// clearer message.
		try { return _data[index]; }
		catch (ArrayIndexOutOfBoundsException ex) { throw new ArrayIndexOutOfBoundsException(index + " < 0");}
	}
	
	public void ensureCapacity(int minCapacity) {
		int oldCapacity = _data.length;
		if (minCapacity>oldCapacity) {
			Object[] oldData = _data;
			// A positive increment grows the array by that step, otherwise the capacity doubles.
			// The result is then raised to minCapacity if it is still short. With capacity 10 and
			// no increment, needing 11 gives 20. With capacity 0, doubling gives 0, so the size
			// becomes minCapacity.
			int newCapacity = (_increment > 0) ? (oldCapacity+_increment) : (oldCapacity << 1);
			if (newCapacity<minCapacity) {newCapacity = minCapacity;}
			_data = new Object[newCapacity];
			System.arraycopy(oldData,0,_data,0,_count);
		}
	}
	
	public Object firstElement() {
		if (_count==0)
			throw new NoSuchElementException();
		return _data[0];
	}
	
	public int indexOf(Object obj) {
		int s = _count;
		Object[] data = _data;
		int li = _last_index;
		for (int n = -2;n<3;n++) { // see if we can find it around the last index (NB: this works because it's using identity, and not equality)
			int i = li+n;
			if (i>=0 && i<s && obj==data[i]) { _last_index = i;return i; }
		}
		for (int i = 0;i<s;i++) { // do it the hard way
			if (obj==data[i]) { _last_index = i;return i; }
		}
		return -1;
	}
	
	public void insertElementAt(Object obj,int index) {
		 // An index equal to the count is allowed and appends at the end.
		 if (index>=_count+1) {throw new ArrayIndexOutOfBoundsException(index + " > "+_count);}
		 ensureCapacity(_count + 1);
		 System.arraycopy(_data ,index,_data,index + 1,_count - index);
		 _data[index] = obj;
		 ++_count;
	}
	 
	public boolean isEmpty() {
		 return _count==0;
	}
	
	public Object lastElement() {
		if (_count==0)
			throw new NoSuchElementException();
		return _data[_count-1];
	}
	
	public void removeElementAt(int index) {
		// Counts the elements after index, which shift one slot left.
		int j = _count - index - 1;
		if (index>=_count) {throw new ArrayIndexOutOfBoundsException(index + " >= "+_count);}
		else if (index<0) {throw new ArrayIndexOutOfBoundsException(index);}
		if (j>0) {System.arraycopy(_data, index + 1, _data, index, j);}
		--_count;
		_data[_count] = null; /* to let gc do its work */
	}
	
	public boolean removeElement(Object obj) {
		int i = indexOf(obj);
		if (i>=0) {
			removeElementAt(i);
			return true;
		}
		return false;
	}
	
	public void removeAllElements() {
		for (int i = 0;i<_count;i++) {
			_data[i] = null;
		}
		_count = 0;
	}

	public int size() {
		return _count;
	}
	
	public Object[] toArray()
	{
		Object[] data = new Object[_count];
		System.arraycopy(_data,0,data,0,_count);
		return data;
	}
}
