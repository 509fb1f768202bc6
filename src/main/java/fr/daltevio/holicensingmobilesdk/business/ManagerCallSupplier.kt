/*
 * Wraps a deferred manager call as a StatusListener, so get() later runs either a revoke or a
 * verify.
 */
package fr.daltevio.holicensingmobilesdk.business

import callback.StatusListener
import kotlin.jvm.internal.Ref

class ManagerCallSupplier(
    val holder: Ref.ObjectRef<Any?>,
    val manager: HOLicensingSDKManager,
    val packageNameRestriction: String?,
    val minimumMajorVersion: Int?,
    val selector: Int,
) : StatusListener {


    override fun get(): Any {
        // Selector 0 runs runRevoke and any other value runs runVerify, both with the same holder,
        // manager and restrictions.
        return when (this.selector) {
            0 -> {
                HOLicensingSDKManager.runRevoke(
                    holder,
                    manager, packageNameRestriction, minimumMajorVersion
                )
            }
            else -> {
                HOLicensingSDKManager.runVerify(
                    holder,
                    manager, packageNameRestriction, minimumMajorVersion
                )
            }
        }
    }
}
