/*
 * Copy contract for type T; the boolean's meaning is left to implementations.
 */
package com.syladex.fc.base.sqlite.impl;

public interface ICopy<T> {
	boolean copy(T data);
}
