/*
 * verifyPurchase rejects empty input at once, then builds the key through generatePublicKey and
 * checks the signature through verify. The two helpers treat bad input differently: key errors
 * become IOException, while signature errors become false.
 */
package chemical.applications.refrigerant.tables

import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks the signature that Play gives a purchase against the app's public key (base64 of its
 * X.509 encoding, RSA).
 */
object Security {
    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the key. A key
     * that cannot be decoded throws IOException; a signature that cannot be used gives false.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Empty strings are turned down before any decoding, so they give false rather than an
        // exception.
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        return verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            // Base64.decode throws IllegalArgumentException on bad base64, and KeyFactory throws a
            // GeneralSecurityException subtype for bytes that are not an X.509 RSA key; both
            // become IOException.
            val key = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(key))
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid key", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Invalid key", e)
        }
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        return try {
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            // toByteArray encodes in UTF-8, so signedData must be the exact text that was signed.
            verifier.update(signedData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: GeneralSecurityException) {
            false
        }
    }
}
