package com.syladex.fc.base.sqlite;

import java.util.Date;

/**
 * Interface provide to set date creation of object and the last update of object.
*/
public interface IDate {

	/**
	 * Method sets last updated date.
	 * @param date
	 */
	void setLastUpdateDate(Date date);

	/**
	 * @return last updated date
	 */
	Date getLastUpdateDate();

	/**
	 * set date when object was created
	 * @param date
	 */
	void setCreationDate(Date date);

	/**
	 * @return date when object created
	 */
	Date getCreationDate();
}
