/*
 * Checks a license by talking to two other installed packages through services and broadcasts.
 * checkLicense confirms both packages are installed, starts the HCM service and registers a
 * LicenseReceiver. It then sends the HCM service a JSON request after a short delay. The receiver
 * forwards the first key it gets to the VXT package, decrypts the next reply with that key and
 * reports the result to a LicenseListener. The companion's key field carries state between these
 * steps and is reset at the start of each check.
 */
package fr.daltevio.libraries.licensing

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.core.content.ContextCompat
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class LicenseChecker {
    companion object {
        const val EXTRA_PARAM1 = "lsiasfgfdghz"
        const val EXTRA_SECRET_DATA = "lsiasfgfdghw"
        const val EXTRA_GET_KEY = "lsiasfgfdghq"
        const val EXTRA_START_CHECK_LICENSE = "lsiasfgfdghp"
        private const val KEY_SIZE = 32
        private const val IV_SIZE = 16
        private const val HCM_PACKAGE = "com.daltevio.hcm"
        private const val PACKAGE_SERVICE_VOIXTREME = "com.voixtreme.vocalengine.service.VoiXtremeService"
        private const val VOIXTREME_PACKAGE = "com.voixtreme.vocalengine"
        private const val HCM_ACTION_LICENSE = "com.daltevio.hcm.license.ACTION"
        private const val ACTION_LICENSE_FILTER = "com.daltevio.license.ACTION"
        private const val VXT_LICENSE_ACTION = "com.voixtreme.license.bcr.receiver.ACTION"
        /**
         * Base64 AES key taken from the first reply. Null means no key has arrived yet, and the
         * receiver also sets it back to null to mark a failed check.
         */
        private var key: String? = null
        /**
         * The broadcast is limited to HCM_PACKAGE, so only that package's receivers get it; the
         * text travels in the "json" extra.
         */
        fun sendJsonToHcm(c: Context, json: String) {
            val i = Intent(HCM_ACTION_LICENSE)
            i.setPackage(HCM_PACKAGE)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            i.putExtra("json", json)
            c.sendBroadcast(i)
        }

        /**
         * Sends the "fail" marker on ACTION_LICENSE_FILTER, which LicenseReceiver reads as a
         * failure; checkLicense schedules this as its timeout.
         */
        fun notifyFailure(c: Context) {
            val i = Intent(ACTION_LICENSE_FILTER)
            i.putExtra(EXTRA_PARAM1, "fail")
            c.sendBroadcast(i)
        }

        /**
         * One AES/CBC/PKCS7 routine serves both decryptData and encryptData, and the IV must be 16
         * bytes. Any GeneralSecurityException, such as bad padding from a wrong key, is rethrown
         * as an unchecked RuntimeException.
         */
        private fun encryptOrDecrypt(data: ByteArray, key: SecretKey, iv: ByteArray, encrypt: Boolean): ByteArray {
            try {
                val transformation = "AES/CBC/PKCS7PADDING"
                val uC = Cipher.getInstance(transformation)
                val mode = if (encrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE
                uC.init(mode, key, IvParameterSpec(iv))
                return uC.doFinal(data)
            }
            catch (e: GeneralSecurityException) {
                throw RuntimeException("This is unconceivable!", e)
            }
        }

        fun decryptData(data: ByteArray, iv: ByteArray, key: SecretKey): ByteArray {
            return encryptOrDecrypt(data, key, iv, false)
        }

        fun encryptData(data: ByteArray, iv: ByteArray, key: SecretKey): ByteArray {
            return encryptOrDecrypt(data, key, iv, true)
        }

        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun getRandomSecretKey(password: String): SecretKeySpec {
            // PBKDF2 runs 100 iterations and gives a 256-bit output (32 bytes times 8 bits). A
            // fresh random salt is drawn on every call, so the same password gives a different key
            // each time.
            val pbKeySpec = PBEKeySpec(password.toCharArray(), retrieveSalt(), 100, KEY_SIZE * Byte.SIZE_BITS)
            val factory =
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            val keyBytes = factory.generateSecret(pbKeySpec).encoded
            return SecretKeySpec(keyBytes, "AES")
        }

        private fun retrieveSalt(): ByteArray {
            // 32 random bytes, the same size as the derived key.
            val salt = ByteArray(KEY_SIZE)
            val rnd = SecureRandom()
            rnd.nextBytes(salt)
            return salt
        }

        /**
         * LicenseReceiver calls this with the key from the first reply.
         */
        internal fun sendKeyToVxt(c: Context, key: String) {
            val i = Intent(VXT_LICENSE_ACTION)
            i.setPackage(VOIXTREME_PACKAGE)
            i.putExtra(EXTRA_SECRET_DATA, key)
            c.sendBroadcast(i)
        }

        fun checkLicense(cx: Context, listener: LicenseListener) {
            // Clears any key from an earlier check, so the next reply is treated as the first
            // message.
            key = null
            val pm = cx.packageManager
            try {
                val pi = pm.getPackageInfo(VOIXTREME_PACKAGE, 0)
                // longVersionCode exists only from API 28; older devices use the int versionCode.
                val ver = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) pi.versionCode.toLong() else pi.longVersionCode
                // For example, version 9 fails here, while version 10 and above continue.
                if (ver < 10) {
                    listener.onFailure("VXT - Wrong version")
                    return
                }
            } catch (e: PackageManager.NameNotFoundException) {
                listener.onFailure("Missing VXT")
                return
            }
            try {
                pm.getPackageInfo(HCM_PACKAGE, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                listener.onFailure("Missing HCM")
                return
            }
            val hcm = Intent()
            hcm.setComponent(ComponentName(HCM_PACKAGE, "com.daltevio.hcm.HCMService"))
            hcm.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // From API 26, background apps must start services as foreground services.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(cx, hcm)
            else
                cx.startService(hcm)
            // Both tasks run on the main thread: the request goes out after 333 ms and the failure
            // marker after 9999 ms.
            val mH = Handler(Looper.getMainLooper())
            // Échec envoyé après le délai ; ignoré si le receveur a déjà terminé
            mH.postDelayed({ notifyFailure(cx) }, 9999)
            val user = LicenseReceiver(listener, cx)
            mH.postDelayed(
                {
                    sendJsonToHcm(
                        cx,
                        """{ "request": "checkTNX", "returnAddress": "$ACTION_LICENSE_FILTER" }"""
                    )
                }, 333
            )
            // Registration happens right away, so the receiver is already listening when the
            // delayed request is sent.
            cx.registerReceiver(user, IntentFilter(ACTION_LICENSE_FILTER))
        }

        /**
         * 16 bytes, the AES block size that a CBC IV needs.
         */
        fun retrieveIv(): ByteArray {
            val iv = ByteArray(IV_SIZE)
            val rnd = SecureRandom()
            rnd.nextBytes(iv)
            return iv
        }

        /**
         * Starts the VXT service with the start-check flag, and uses a foreground start on API 26
         * and later.
         */
        fun startVoiXtremeService(cx: Context) {
            val i = Intent()
            i.setClassName(VOIXTREME_PACKAGE, PACKAGE_SERVICE_VOIXTREME)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            i.putExtra(EXTRA_START_CHECK_LICENSE, true)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                cx.startService(i)
            else
                ContextCompat.startForegroundService(cx, i)
        }

        /**
         * Handles the replies for one checkLicense call and unregisters itself after the final
         * one.
         */
        class LicenseReceiver(private val listener: LicenseListener, private val cx: Context) : BroadcastReceiver() {
            /**
             * Set once a final result has been given, so later broadcasts are ignored.
             */
            var done = false
            override fun onReceive(context: Context?, intent: Intent?) {
                if (done || intent == null || intent.extras == null || intent.action != ACTION_LICENSE_FILTER) return
                if (intent.extras?.getString(EXTRA_PARAM1) == "fail")
                    listener.onFailure("fail")
                else {
                    val secretData = intent.extras?.getString(EXTRA_SECRET_DATA, null)
                    val param1 = intent.extras?.getString(EXTRA_PARAM1, null)
                    // Premier message : on mémorise la clé et on la transmet à VXT, le receveur reste actif
                    if (key == null) {
                        key = secretData
                        sendKeyToVxt(context!!, key!!)
                        return
                    }
                    var state: String? = "UNKNOWN_ERROR"
                    // A missing field or a payload shorter than 15 characters fails with state
                    // UNKNOWN_ERROR.
                    if (secretData == null || secretData.length < 15 || param1 == null)
                        key = null
                    else {
                        // The stored key and the IV in EXTRA_PARAM1 are both Base64. If the
                        // decoded key length is not a valid AES size, decryption throws and the
                        // catch below handles it.
                        val keyDecoded = Base64.decode(key, Base64.DEFAULT)
                        val sk = SecretKeySpec(keyDecoded, 0, keyDecoded.size, "AES")
                        val iv = Base64.decode(param1, Base64.DEFAULT)
                        try {
                            val decodeSecretData = Base64.decode(secretData, Base64.DEFAULT)
                            // Champs séparés par des virgules ; le champ 2 vaut "1" si la licence est valide
                            val decryptedData = String(decryptData(decodeSecretData, iv, sk))
                            val tab = decryptedData.split(",")
                            // For example, decrypted "S,a,1,b,E" gives onLicensed("S", "E"). With
                            // "0" in the third field, key is cleared and onFailure("S") follows.
                            // If a needed field is missing, the index error is caught and
                            // onFailure gets tab[0].
                            state = tab[0]
                            if (tab[2] == "1")
                                listener.onLicensed(state, tab[4])
                            else
                                key = null
                        } catch (e: Exception) {
                            e.printStackTrace()
                            key = null
                        }
                    }
                    // A null key here marks failure; onLicensed leaves the key set, so only one
                    // callback fires.
                    if (key == null) listener.onFailure(state!!)
                }
                // Reached after a "fail" marker or a second reply, but never after the first key
                // message.
                done = true
                cx.unregisterReceiver(this)
            }
        }
    }

    /**
     * Receives the outcome of checkLicense: onLicensed with the first and fifth decrypted fields,
     * or onFailure with a reason.
     */
    interface LicenseListener {
        fun onLicensed(device: String, expiration: String)
        fun onFailure(msg: String)
    }
}
