package com.syladex.fc.base.sqlite;

/**
 * Adds a choice of depth to save. The plain save() inherited from ISerializer stays available
 * alongside it.
 */
public interface IExtSerializer extends ISerializer{
	/**
	 * <p>Method saves data into database.</p>
	 * <p><b>Note</b> an application flow freezes during data's storing. So, recommended to use {@link AsyncTask} for complicated data which storing.</p>
	 * @param isSaveChilds if parameter <b>true</b> method saves all available sub objects and its own, if value <b>false</b> will only own saves.
	 * @see ISerializer#save()
	 */
	public void save(boolean isSaveChilds);
}
