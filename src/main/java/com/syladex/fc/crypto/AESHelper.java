/*
 * Encrypts and decrypts UTF-8 strings with AES under a key derived from a password and salt, and
 * exchanges the ciphertext as Base64 text. Both public methods take the same path: buildKey
 * stretches the password with PBKDF2-HMAC-SHA1 into a 128-bit AES key, buildCipher sets up a
 * cipher in the requested mode with that key, and the caller runs doFinal on the bytes. Text
 * encrypted here decrypts only with the same password and the same salt bytes. The class keeps no
 * state between calls.
 */
package com.syladex.fc.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
	private static final String AES = "AES";
	private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final int ITERATIVE_HASH = 1024;
	private static final int KEY_SIZE = 128;

	private static Cipher buildCipher(final char[] password, final int encryptOrDecryptMode, final byte[] salt) {
		try {
			// The transformation names only the algorithm, so the provider's default mode and
			// padding apply. Encrypt and decrypt share this choice, which keeps their output
			// compatible.
			final Cipher ret = Cipher.getInstance(AES);

			final Key key = buildKey(password, salt);

			ret.init(encryptOrDecryptMode, key);

			return ret;
		} catch (final NoSuchAlgorithmException e) {
			// should never be here. Cipher.getInstance is not available for used
			// system
			throw new IllegalStateException(AES + "is not presented in the system", e);
		} catch (final NoSuchPaddingException e) {
			throw new IllegalStateException("padding mechanism is not presented in the system", e);
		} catch (final InvalidKeyException e) {
			throw new IllegalArgumentException("key argument does not contain a valid AES key", e);
		}
	}

	private static Key buildKey(final char[] password, final byte[] salt) {
		try {
			final SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);

			// 1024 iterations and a 128-bit length give a 16-byte key, that is AES-128. Changing
			// either value makes text encrypted earlier unreadable.
			final KeySpec keySpec = new PBEKeySpec(password, salt, ITERATIVE_HASH, KEY_SIZE);

			final SecretKey key = factory.generateSecret(keySpec);

			// Wraps the derived raw bytes as an AES key, since the factory's key carries the
			// PBKDF2 algorithm name rather than AES.
			return new SecretKeySpec(key.getEncoded(), AES);
		} catch (final NoSuchAlgorithmException e) {
			// should never be here. SecretKeyFactory.getInstance is not available for
			// used system
			throw new IllegalStateException(ALGORITHM + " is not presented in the system", e);
		} catch (final InvalidKeySpecException e) {
			throw new IllegalArgumentException("key argument does not contain a valid AES key", e);
		}
	}

	public static String decrypt(final String cipherText, final String key, final byte[] salt) {
		// Holds the decoded ciphertext, not clear text. Decoding with DEFAULT flags reads the
		// single-line NO_WRAP output that encrypt produces.
		final byte[] clearTextBytes = Base64.decode(cipherText, Base64.DEFAULT);
		String ret;
		try {
			final Cipher cipher = buildCipher(key.toCharArray(), Cipher.DECRYPT_MODE, salt);
			final byte[] clearBytes = cipher.doFinal(clearTextBytes);

			ret = new String(clearBytes, Charset.forName("UTF-8"));
		} catch (final BadPaddingException e) {
			// Reached when the padding of the final block does not check out, as can happen when
			// the password or salt differs from the ones used to encrypt.
			throw new IllegalStateException("Unexpected padding exception", e);
		} catch (final GeneralSecurityException e) {
			throw new IllegalStateException("Unexpected exception during decryption", e);
		}

		return ret;

	}

	public static String encrypt(final String clearText, final String key, final byte[] salt) {
		final byte[] clearBytes = clearText.getBytes(Charset.forName("UTF-8"));
		String ret;
		try {
			final Cipher cipher = buildCipher(key.toCharArray(), Cipher.ENCRYPT_MODE, salt);

			final byte[] encryptedBytes = cipher.doFinal(clearBytes);
			// NO_WRAP keeps the result on one line with no line breaks.
			ret = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
		} catch (final GeneralSecurityException e) {
			throw new IllegalStateException("Unexpected exception during encryption", e);
		}
		return ret;

	}
}
