package fr.daltevio.libraries.licensing

import android.os.Looper
import app.license.LicenseFile
import fr.daltevio.holicensingmobilesdk.business.LicenseValidator
import fr.daltevio.holicensingmobilesdk.enumeration.LicenseVerificationStatus
import fr.daltevio.holicensingmobilesdk.tools.utils.DateUtils
import fr.daltevio.holicensingmobilesdk.tools.utils.DeviceInfoProvider
import fr.daltevio.libraries.licensing.sof2go.LicenseClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn
import stubs.licence.LicenceServerStandIn
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LicensingTest {
    private val context = RuntimeEnvironment.getApplication()
    private val contract = "0a1b2c3d-4e5f-6a7b-8c9d-0e1f2a3b4c5d"

    @Test fun contractKeyIsRefusedByTheServerAndOfflineFindsNoLicence() {
        AndroidKeyStoreStandIn.install()
        val server = LicenceServerStandIn(LicenceServerStandIn.PORT).apply { start() }
        val url = server.url
        try {
            val online = HOLicensing.findLicense(context, HOLicensingCommon.TNX_ID_LICENSES, "SN-1", url, contract)!!
            assertEquals(LicenseVerificationStatus.NO_LICENSE_AVAILABLE, online.lastHOLStatus)
            assertEquals("refused", online.checkContract(contract).ex?.message)
        } finally {
            server.stop()
        }
        val offline = HOLicensing.findLicense(context, HOLicensingCommon.TNX_ID_LICENSES, "SN-1", url, contract)!!
        assertEquals(LicenseVerificationStatus.NO_LICENSE_AVAILABLE, offline.lastHOLStatus)
        assertEquals("Unable to reach server", offline.checkContract(contract).ex?.message)
    }

    @Test fun sof2GoRegistrationCodeIsRefused() {
        val server = LicenceServerStandIn(LicenceServerStandIn.PORT).apply { start() }
        val answers = ArrayList<String>()
        try {
            LicenseClient.validateRegistrationCode(context, "ABCD1234EFGH5678J", "0123456789", server.url,
                object : LicenseClient.LicenseCallback {
                    override fun onError(error: String) { answers += "error: $error" }
                    override fun onNetworkError(error: String) { answers += "network: $error" }
                    override fun onSuccess(regCode: String, activationKey: String) { answers += "licensed" }
                })
            val end = System.currentTimeMillis() + 10000
            while (answers.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            server.stop()
        }
        assertEquals(listOf("error: ERROR=1\nrefused"), answers)
    }

    @Test fun licenceFileOutsideItsRulesIsRefused() {
        DeviceInfoProvider.instance.mContext = context
        val device = DeviceInfoProvider.instance.uuid
        val today = DateUtils.getDateNow()
        fun status(uuid: String, begin: Date, end: Date) = LicenseValidator(
            LicenseFile.build(listOf(uuid, contract, DateUtils.toString(begin), DateUtils.toString(end),
                "0", "STANDARD", "5", "0", "1", "1.0", ".*").joinToString("\n")),
            contract, device
        ).licenseStatus.status

        val day = 24L * 3600 * 1000
        assertEquals(LicenseVerificationStatus.VALIDITY_DATES_MISMATCH, status(device, Date(today.time - 9 * day), Date(today.time - day)))
        assertEquals(LicenseVerificationStatus.VALIDITY_DATES_MISMATCH, status(device, Date(today.time + day), Date(today.time + 9 * day)))
        assertEquals(LicenseVerificationStatus.INVALID_DEVICE_UUID, status("another-device", today, today))

        context.getSharedPreferences("Preferences", 0).edit().putLong("LastOfflineCheck", Date().time + day).commit()
        assertEquals(LicenseVerificationStatus.DEVICE_DATE_HAS_CHANGED, status(device, today, today))
        assertTrue(LicenseVerificationStatus.DEVICE_DATE_HAS_CHANGED != LicenseVerificationStatus.OK)
    }
}
