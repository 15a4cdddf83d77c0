/*
 * Wraps a list so that get accepts any int index and folds it into range modulo the list size.
 */
package com.syladex.fc.util;

import java.util.ArrayList;
import java.util.List;

public class CircularList<T> extends ListWrapper<T> {

	public static <T1> CircularList<T1> createArrayList(){
		return new CircularList<T1>(new ArrayList<T1>());
	}
	
	public CircularList(List<T> list) {
		super(list);
	}

	/**
	 * Example with size 5: index 7 becomes 2, and -1 stays -1 under Java's remainder and then
	 * becomes 4. On an empty list the remainder divides by zero and throws ArithmeticException.
	 */
	public int getRealIndex(int i){
		int listSize = wrapped.size();
		if(i >= wrapped.size() || i < 0) {
			i = i % listSize;
		}
		if (i < 0) {
			i += listSize;
		}
		return i;
	}
	
	@Override
	public T get(int i) {
		return wrapped.get(getRealIndex(i));
	}

}
