/*
 * Passes strings through unchanged while the encryption flag is false, which is its starting
 * value. When the flag is true, both directions go through AESHelper with the stored password and
 * salt.
 */
package com.syladex.fc.crypto;

public class EncryptionManager {
	private boolean encryption = false;
	private byte[] salt = null;
	private String password = null;

	public String decrypt(String encrypted) {
		String ret;
		if (encryption) {
			ret = AESHelper.decrypt(encrypted, password, salt);
		} else {
			ret = encrypted;
		}
		return ret;
	}

	public String encrypt(String decrypted) {
		String ret;
		if (encryption) {
			ret = AESHelper.encrypt(decrypted, password, salt);
		} else {
			ret = decrypted;
		}
		return ret;
	}
}
