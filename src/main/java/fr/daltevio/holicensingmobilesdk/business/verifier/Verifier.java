package fr.daltevio.holicensingmobilesdk.business.verifier;

import kotlin.coroutines.Continuation;
import app.license.LicenseCheckResult;

/**
 * Checks a license key against a device id; the outcome is a LicenseCheckResult.
 */
public interface Verifier {
    // Suspending call: the result is delivered through the continuation.
    Object verify(String licenseKey, String deviceId, Continuation<? super LicenseCheckResult> continuation);
}
