package com.syladex.fc.base.sqlite;

/**
 * Notification channel up the hierarchy. A child calls update on its parent with an action code
 * and an id.
 */
public interface IParent {

	/**
	 * Lets the hierarchy to recalculate word statistic for each childs by its self.
	 * Objects that possess by this method 
	 * 		EntireDataBase (@link IEntireDataBase }
	 * 		Category class (implements @link IBase }
	 * 		Record class (implements @link IRecord }
	 */
	public final static int RECALCULATE_STATISTIC = 1;
	/**
	 * Lets the hierarchy to recalculate user statistic.
	 * Objects that possess by this method 
	 * 		EntireDataBase (@link IEntireDataBase }
	 * 		IUserStatisticManager class (implements @link IUserStatisticManager }
	 * 		IUserStatistic class (implements @link IUserStatistic }
	 */
	public final static int RECALCULATE_USER_STATISTIC = 3;
	/**
	 * Lets the hierarchy to delete user statistic.
	 * Objects that possess by this method 
	 * 		EntireDataBase (@link IEntireDataBase }
	 * 		IUserStatisticManager class (implements @link IUserStatisticManager }
	 * 		IUserStatistic class (implements @link IUserStatistic }
	 * 		UserStatisticUnit class (implements @link IUserStatisticUnit }
	 */
	public final static int DELETE_USER_STATISTIC = 4;
    /**
     * Lets the hierarchy to delete Category.
     */
    public final static int DELETE_CATEGORY = 5;

	/**
	 * Lets the hierarchy to delete {@link ILxMedia}.
	 */
	public final static int DELETE_MEDIA = 6;
	/**
	 * Lets the hierarchy to delete reference to {@link ILxMedia} in {@link IRecord}.
	 */
	public final static int DELETE_RECORD = 7;
	/**
	 * Lets the hierarchy to delete {@link IBox}.
	 */
	public final static int DELETE_BOX = 8;

	/**
	 * The lowest level of the hierarchy. Notify to parent {@link IParent}.
	 * @param action
	 * @param id
	 */
	public void update(int action, int id);
	
	
	/**
	 * Method <b>set up</b> update-ability (if parent doesn't need to recalculate anything, because it's empty or something like)
	 * @param updatability - you must set up <b>false</b> if you don't want to change anything
	 */
	public void setUpdatability(boolean updatability);
	
	/**
	 * Method gets current state of {@link IParent}
	 * @return current state of {@link IParent}.
	 */
	public boolean getUpdatability();

}
