package com.syladex.fc.base.sqlite;

/**
 * interface provides to set and get Id, also provides method to check the id for load.
 */
public interface IId {

	public int getId();

	public void setId(int id);

	/**
	 * Both checks take the id as an argument rather than reading getId().
	 */
	public boolean idValid(int id);

	public boolean idNotValid(int id);

}
