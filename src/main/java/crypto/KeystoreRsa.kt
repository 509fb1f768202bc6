package crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.cert.CertificateException
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

/**
 * Every method addresses the one Android Keystore entry stored under HOLKS_ALIAS, and each call
 * loads the keystore again instead of caching keys.
 */
class KeystoreRsa {

    companion object {
        // Private constants defining the alias for the keystore and the padding for RSA encryption
        private const val HOLKS_ALIAS = "HOLKS_Alias"
        /**
         * Keystore keys accept only the digest and padding chosen at generation, so this string
         * must stay in step with setDigests and setEncryptionPaddings.
         */
        private const val ALGORITHM_AND_PADDING = "RSA/ECB/OAEPwithSHA-1andMGF1Padding"

        /**
         * Decrypts data using the private key stored in the keystore.
         *
         * @param encryptedData The data to be decrypted.
         * @return The decrypted data as a byte array, or null if an exception occurs.
         */
        fun decryptWithPrivateKey(encryptedData: ByteArray) : ByteArray? {
            // Any failure, such as a missing key or bad ciphertext, is logged and turned into
            // null, so callers cannot tell the causes apart.
            try {
                val cipher: Cipher = Cipher.getInstance(ALGORITHM_AND_PADDING).apply {
                    init(Cipher.DECRYPT_MODE, getPrivateKey())
                }
                // Input must be one whole RSA block; longer data is not split across blocks.
                return cipher.doFinal(encryptedData)
            } catch (e: Exception) {
                Log.e("RSA", "error decrypting data with private key", e)
            }
            return null
        }

        /**
         * Encrypts data using the public key stored in the keystore.
         *
         * @param clearData The data to be encrypted.
         * @return The encrypted data as a byte array, or null if an exception occurs.
         */
        fun encryptWithPublicKey(clearData: ByteArray) : ByteArray? {
            // Failures are caught and return null, as in decryptWithPrivateKey.
            try {
                val cipher: Cipher = Cipher.getInstance(ALGORITHM_AND_PADDING).apply {
                    init(Cipher.ENCRYPT_MODE, getPublicKey())
                }
                // OAEP with SHA-1 limits plaintext to the modulus size minus 42 bytes; for
                // example, a 2048-bit key takes at most 256 - 2*20 - 2 = 214 bytes.
                return cipher.doFinal(clearData)
            } catch (e: Exception) {
                Log.e("RSA", "error decrypting data with private key", e)
            }
            return null
        }

        /**
         * Generates and saves RSA keys in the Android Keystore.
         *
         * This method sets up an RSA key pair generator with specific parameters, such as
         * the alias, certificate details, and key purposes. The generated key pair is used
         * for encrypting and decrypting operations.
         *
         * @return A [KeyPair] containing the generated RSA public and private keys, or null if
         *         an exception occurs during key generation.
         */
        fun generateAndSaveRSAKeys(): KeyPair? {
            // Generating under an alias that already exists replaces that entry, so data encrypted
            // with the earlier key can no longer be decrypted.
            try {
                // Initialize start and end dates for the certificate
                val notBefore = GregorianCalendar()  // Initialize to now
                val notAfter = GregorianCalendar().apply {
                    // The certificate stays valid for ten years from the moment of generation.
                    add(Calendar.YEAR, 10)  // Add 10 years to current year
                }
                // The AndroidKeyStore provider stores the pair under the alias, so it persists
                // beyond this call.
                val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
                val algorithmParameterSpec = KeyGenParameterSpec.Builder(
                    HOLKS_ALIAS,                                                         // Alias for the keystore entry
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT   // Purposes: encryption and decryption
                ).apply {
                    setCertificateSerialNumber(BigInteger.valueOf(777))           // Serial number for the certificate
                    setCertificateSubject(X500Principal("CN=$HOLKS_ALIAS"))       // Subject for the certificate
                    // This is the only digest OAEP may use with this key, matching the SHA-1 in
                    // the transformation.
                    setDigests(KeyProperties.DIGEST_SHA1)                         // Digest algorithms supported
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP) // Padding scheme for encryption
                    setRandomizedEncryptionRequired(false)                               // Random encryption disabled
                    setCertificateNotBefore(notBefore.time)                              // Start date of the certificate
                    setCertificateNotAfter(notAfter.time)                                // End date of the certificate
                    setUserAuthenticationRequired(false)                                 // No user authentication required
                }.build()
                kpg.initialize(algorithmParameterSpec)
                // This call both creates and stores the entry; the getters later fetch it again by
                // alias.
                return kpg.genKeyPair()
            } catch (e: Exception) {
                Log.e("RSA", "error generating / saving rsa private and public key", e)
            }
            return null
        }

        /**
         * Retrieves the private key associated with the specified alias from the Keystore.
         *
         * @return The [PrivateKey] associated with the alias, or null if there is none.
         */
        fun getPrivateKey(): PrivateKey? {
            // load(null) must run before any lookup, because this keystore takes no stream or
            // password.
            val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // Returns null when the alias is absent; the cast throws if the entry is not a private
            // key.
            return ks.getKey(HOLKS_ALIAS, null) as PrivateKey?
        }

        /**
         * Retrieves the public key associated with the specified alias from the Keystore.
         *
         * @return The [PublicKey] associated with the alias, or null if there is no certificate.
         */
        @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
        fun getPublicKey(): PublicKey? {
            val ks = KeyStore.getInstance("AndroidKeyStore").apply {
                load(null)
            }
            // The public key is read from the certificate stored with the entry, and is null when
            // the alias is absent.
            return ks.getCertificate(HOLKS_ALIAS)?.publicKey
        }

        /**
         * Retrieves the public key as a Base64-encoded string.
         *
         * This method retrieves the public key from the Keystore and encodes it as a Base64 string.
         *
         * @return The Base64-encoded public key string.
         */
        @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
        fun getPublicKeyB64Str(): String {
            // The encoded bytes are X.509 SubjectPublicKeyInfo; DEFAULT wraps lines at 76
            // characters and ends with a newline, so receivers must accept whitespace.
            return Base64.encodeToString(getPublicKey()?.encoded, Base64.DEFAULT)
        }
    }

}
