package security

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature against the store's public key (base64 X.509), joined from the
 * parts that keyFunctors give. Without a key, or with a bad signature, nothing verifies.
 */
object PurchaseVerifier {
    fun verifyPurchase(signedData: String, signature: String, keyFunctors: List<() -> String>): Boolean {
        val key = keyFunctors.joinToString("") { it() }
        if (key.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        return try {
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            verifier.update(signedData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }
}
