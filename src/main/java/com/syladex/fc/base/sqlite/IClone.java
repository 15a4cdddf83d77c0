package com.syladex.fc.base.sqlite;

/**
 * Interface provide to object cloning feature.
*/
public interface IClone<T> {
	/**
	 * @return clone of current object
	 */
	public T clone(Class <T> cloneClass);
	
	/**
	 * @return clone of current object
	 */
	public T clone(Class <T> cloneClass, boolean useTemporaryVariable);
}
