package com.syladex.fc.base.sqlite;

import java.util.UUID;

/**
 * interface provides to set get UUID, also provides method to peek the UUID for saving.
 */
public interface IUUID {

	/**
	 * Holders carry this UUID in addition to the int id from IId.
	 */
	public UUID getUUID();

	public void setUUID(UUID uuid);

}
