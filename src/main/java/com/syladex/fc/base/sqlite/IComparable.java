package com.syladex.fc.base.sqlite;

/**
 * Interface provide to comparison feature.
*/
public interface IComparable <T>{
	
	/**
	 * Method compares fields of current class and object which should to be compared
	 * @return true is objects seems to be equals
	 */
	public boolean isEqual(T obj);
}
