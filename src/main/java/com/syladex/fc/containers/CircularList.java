package com.syladex.fc.containers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class CircularList.
 *
 * @param <T> the generic type
 */
public class CircularList<T> extends ListWrapper<T> {

	/**
	 * Instantiates a new circular list.
	 *
	 * @param list the list
	 */
	public CircularList(List<T> list) {
		super(list);
	}
	
	/**
	 * Creates the array list.
	 *
	 * @param <T1> the generic type
	 * @return the circular list
	 */
	public static <T1> CircularList<T1> createArrayList() {
		return new CircularList<T1>(new ArrayList<T1>());
	}
	
	/**
	 * Gets the real index.
	 *
	 * @param location the location
	 * @return the real index
	 */
	public int getRealIndex(int location) {
		int size = wrapped.size();
		location = (location >= wrapped.size() || location < 0) ? (location % size) : location;
		return (location < 0) ? (location + size) : location;
	}

	/* (non-Javadoc)
	 * @see com.syladex.fc.containers.ListWrapper#get(int)
	 */
	@Override
	public T get(int location) {
		return wrapped.get(getRealIndex(location));		
	}
}
