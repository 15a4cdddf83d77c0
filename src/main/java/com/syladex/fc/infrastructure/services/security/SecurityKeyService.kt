/*
 * Makes sure an AES master key exists in the Android Keystore under a fixed alias and records the
 * storage level the key ended up at. checkMasterKeyExistence reuses an existing key or generates a
 * new one, trying StrongBox first, then reads the level back through detectSecurityLevel.
 * securityKeyLevel stays NONE until that check runs and becomes ERROR on any failure. After
 * deleteMasterKey, the next check creates a new key.
 */
package com.syladex.fc.infrastructure.services.security

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import app.util2.Logger
import com.syladex.fc.infrastructure.services.security.enums.SecurityKeyLevel
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory

class SecurityKeyService(
    private val _applicationContext: Context,
    private val _log: Logger
) {
    private val keyAlias: String = "master_key"
    public fun getMasterKeyAlias() = keyAlias

    /**
     * Volatile, so a level written by one thread is seen by readers on other threads; only this
     * class can set it.
     */
    @Volatile
    internal var securityKeyLevel: SecurityKeyLevel = SecurityKeyLevel.NONE
        private set

    fun checkMasterKeyExistence() {
        try {
            // AndroidKeyStore must be loaded with null before any alias lookup.
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
                load(null)
            }

            // An existing key is kept, and its level is read from the key itself rather than
            // remembered.
            if (keyStore.containsAlias(keyAlias)) {
                securityKeyLevel = detectSecurityLevel(keyStore)
                return
            }

            val keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )

            // Without StrongBox hardware the first generateKey throws and is retried with the
            // default spec. Below API 28 both specs are the same.
            try {
                keyGenerator.init(getKeyGenParameters(isStrongBoxBacked = true))
                keyGenerator.generateKey()
            } catch (e: Exception) {
                _log.error("StrongBox init failed, falling back to TEE: ${e.message}", e)
                keyGenerator.init(getKeyGenParameters())
                keyGenerator.generateKey()
            }

            securityKeyLevel = detectSecurityLevel(keyStore)

        } catch (e: Exception) {
            // Failures of the fallback or of the keystore itself end here and leave ERROR.
            _log.error(e.message, e)
            securityKeyLevel = SecurityKeyLevel.ERROR
        }
    }

    /**
     * Builds a spec for 256-bit AES used to encrypt and decrypt in GCM mode without padding, with
     * no user authentication set.
     */
    private fun getKeyGenParameters(isStrongBoxBacked: Boolean = false): KeyGenParameterSpec {
        val builder = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setKeySize(256)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)

        // setIsStrongBoxBacked exists only from API 28, so older devices never request StrongBox.
        if (isStrongBoxBacked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setIsStrongBoxBacked(true)
        }

        return builder.build()
    }

    fun deleteMasterKey() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }

        // Deleting a missing alias is skipped. Keystore errors here reach the caller, unlike in
        // the check.
        if (keyStore.containsAlias(keyAlias)) {
            keyStore.deleteEntry(keyAlias)
        }
    }

    private fun detectSecurityLevel(keyStore: KeyStore): SecurityKeyLevel {
        try {
            // A missing entry, or one that is not a secret key, gives ERROR.
            val key = keyStore.getKey(keyAlias, null) as? SecretKey

            if (key == null) {
                return SecurityKeyLevel.ERROR
            }

            val keyInfo = SecretKeyFactory.getInstance(key.algorithm, "AndroidKeyStore").getKeySpec(key, KeyInfo::class.java) as KeyInfo

            // securityLevel exists from API 31. Older versions only report whether the key is in
            // secure hardware, so a StrongBox key shows as TEE there.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                when (keyInfo.securityLevel) {
                    KeyProperties.SECURITY_LEVEL_SOFTWARE -> SecurityKeyLevel.SOFTWARE
                    KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT -> SecurityKeyLevel.TEE
                    KeyProperties.SECURITY_LEVEL_STRONGBOX -> SecurityKeyLevel.STRONGBOX
                    else -> SecurityKeyLevel.UNKNOWN
                }
            } else if (keyInfo.isInsideSecureHardware) {
                SecurityKeyLevel.TEE
            } else {
                SecurityKeyLevel.SOFTWARE
            }
        } catch (e: Exception) {
            _log.error(e.message, e)
        }
        // Reached only when reading the key info threw.
        return SecurityKeyLevel.ERROR
    }
}
