/*
 * Wraps the Honeywell AIDC service so a caller can bind to one scanner, claim it, push symbology
 * and notification settings from a profile, and receive scans and errors through ScannerListener.
 * initScanner checks the device maker and stores the profile and listener, then creates the
 * AidcManager asynchronously. Its callback picks a reader by the profile's first scanner
 * identifier, registers the barcode and trigger listeners, claims the reader and runs
 * configureScanner. Errors from every property setter are joined into one newline-separated
 * string, and that string decides between onConfigurationError and onConfigured. The listeners
 * share the reader and manager fields, and release detaches and closes both and clears
 * isConfigured.
 */
package fr.daltevio.libraries.scanner.honeywell.jar

import android.content.Context
import android.os.Build
import android.util.Log
import com.honeywell.aidc.AidcManager
import com.honeywell.aidc.BarcodeFailureEvent
import com.honeywell.aidc.BarcodeReadEvent
import com.honeywell.aidc.BarcodeReader
import com.honeywell.aidc.InvalidScannerNameException
import com.honeywell.aidc.ScannerNotClaimedException
import com.honeywell.aidc.ScannerUnavailableException
import com.honeywell.aidc.UnsupportedPropertyException
import com.honeywell.aidc.BarcodeReaderInfo
import scanner.ScannerUtils
import fr.daltevio.libraries.scanner.Symbologies
import fr.daltevio.libraries.scanner.json.HoneywellConfig
import fr.daltevio.libraries.scanner.json.HoneywellConfigProfile
import fr.daltevio.libraries.scanner.json.SymbologyConfig

internal class HoneywellScanner(private val context: Context) : ScannerUtils() {

    /**
     * Every result reaches the caller through this interface; error paths pass a fixed negative
     * code and a message, which can be empty, as with -5303.
     */
    internal interface ScannerListener {

        /**
         * tryAgain is true only when configuration errors occurred but were tolerated because the
         * profile's symbologies.ignoreErrors is true; it is false when every property was
         * accepted.
         */
        fun onConfigured(tryAgain: Boolean)
        fun onConfigurationError(code: Int, message: String)

        fun onScannerData(dataString: String, decoderFlags: Int, codeId: Int)
        fun onError(code: Int, message: String)

        /**
         * Only reported for the Bluetooth scanner name; events from any other device name are
         * logged and dropped by barcodeDeviceListener.
         */
        fun onScannerConnection(scannerIdentifier: String, isConnected: Boolean)
    }

    /**
     * Assigned in initScanner only after the maker check passes, so a device rejected with -5300
     * keeps whatever listener was set before, or null on first use.
     */
    private var listener: ScannerListener? = null

    /**
     * lateinit: read by configureScanner and getBarcodeReader, which run only from the create
     * callback after initScanner assigns it; touching it before a successful initScanner throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profile: HoneywellConfigProfile
    private var config: HoneywellConfig? = null

    /**
     * Both fields are null until the create callback runs and again after release; the trigger
     * listener and the activate and deactivate methods read barcodeReader at call time, so they do
     * nothing once it is cleared.
     */
    private var aidcManager: AidcManager? = null
    private var barcodeReader: BarcodeReader? = null

    /**
     * True only between a successful claim with accepted configuration and the next initScanner or
     * release; a rejected maker, a claim failure or a -5308 result leaves it false.
     */
    internal var isConfigured = false

    /**
     * Only BLUETOOTH_SCANNER events are forwarded: status 1 maps to connected and 0 to
     * disconnected, and any other status for that device is neither logged nor forwarded. The ring
     * scanner, the internal imager and other names only produce the warning log.
     */
    private val barcodeDeviceListener = AidcManager.BarcodeDeviceListener { event ->
        val scannerIdentifier: String = event.barcodeReaderInfo.name
        if (BLUETOOTH_SCANNER == scannerIdentifier) {
            if (event.connectionStatus == 1) {
                Log.w(TAG, "scanners:honeywell: AidcManager.BARCODE_DEVICE_CONNECTED")
                listener?.onScannerConnection(scannerIdentifier, true)
            } else if (event.connectionStatus == 0) {
                Log.w(TAG, "scanners:honeywell: AidcManager.BARCODE_DEVICE_DISCONNECTED")
                listener?.onScannerConnection(scannerIdentifier, false)
            }
        } else {
            Log.w(TAG, "scanners:warnings:honeywell: ignoring device: ${event.connectionStatus}: $scannerIdentifier")
        }
    }

    /**
     * Registered on the reader inside the create callback and removed in release; both handlers
     * forward through the null-safe listener.
     */
    private val barcodeListener = object: BarcodeReader.BarcodeListener {

        override fun onFailureEvent(barcodeFailureEvent: BarcodeFailureEvent) {
            val message = StringBuilder("barcode error: ")

            // query the reader's info from the scanner service
            val reader = barcodeFailureEvent.source as BarcodeReader
            // Building the message needs a scanner.getInfo round trip. A closed reader throws out
            // of this callback instead of reaching onError.
            val info = reader.info

            message.append(info.friendlyName)
            message.append(" -> ").append(barcodeFailureEvent.timestamp)

            // The final message reads "barcode error: <friendly name> -> <timestamp>" and is always
            // reported with code -5304.
            listener?.onError(-5304, message.toString())
        }

        override fun onBarcodeEvent(barcodeReadEvent: BarcodeReadEvent) {
            // codeId must hold at least one character, because codeId[0] on an empty string throws
            // inside this callback.
            val data = barcodeReadEvent.barcodeData
            val dataSize = data.length
            // The string length, not a decoder flag value, is what reaches onScannerData as
            // decoderFlags; scanning "12345" passes 5. Only the first char of the code id is mapped through
            // Symbologies.Honeywell.toZalbeVel to form codeId.
            val codeId = Symbologies.Honeywell.toZalbeVel(barcodeReadEvent.codeId[0].toString())

            listener?.onScannerData(data, dataSize, codeId)
        }
    }

    /**
     * The reader is looked up through the field on each trigger event, so triggers that arrive
     * after release, or before the create callback assigns a reader, are ignored. Both caught
     * exceptions are reported with the same code -5306; any other exception from aim, light or
     * decode propagates out of the listener.
     */
    private val triggerListener = BarcodeReader.TriggerListener { event ->

        barcodeReader?.let { barcodeReader ->
            try {
                // The trigger state is passed to aim, light and decode in this order. A failure in
                // one skips the calls after it.
                barcodeReader.aim(event.state)
                barcodeReader.light(event.state)
                barcodeReader.decode(event.state)

            } catch (e: ScannerNotClaimedException) {
                Log.e(TAG, "scanners:errors:honeywell: onTriggerEvent(): ${e.message}")
                e.printStackTrace()
                listener?.onError(-5306, e.message ?: "unknown error")

            } catch (e: ScannerUnavailableException) {
                Log.e(TAG, "scanners:errors:honeywell: onTriggerEvent(): ${e.message}")
                e.printStackTrace()
                listener?.onError(-5306, e.message ?: "unknown error")

            }
        }

    }

    /**
     * Only the maker check fails synchronously (-5300). Everything else happens in the create
     * callback: a null reader means getBarcodeReader has already reported -5303, -5307 or -5302,
     * and a claim that throws ScannerUnavailableException gives -5305.
     */
    internal fun initScanner(profile: HoneywellConfigProfile, config: HoneywellConfig, listener: ScannerListener) {
        // Reset first so that a repeated call reports not configured until the new callback
        // succeeds.
        isConfigured = false
        val deviceManufacturer = Build.MANUFACTURER
        // Build.MANUFACTURER is compared case-sensitively against exactly "Honeywell" and
        // "Foxconn", so a value such as "honeywell" in lower case is rejected with -5300.
        if ("Honeywell" != deviceManufacturer
                && "Foxconn" != deviceManufacturer) {
            listener.onConfigurationError(-5300, "not a recognized Honeywell device: 'Honeywell', 'Foxconn'")
            return
        }
        // Stored before AidcManager.create because the callback, and the listeners it registers,
        // read profile and listener.
        this.config = config
        this.profile = profile
        this.listener = listener

        // bind to the Honeywell data collection service; the callback receives the connected manager
        AidcManager.create(context.applicationContext,
                AidcManager.CreatedCallback onCreated@{ aidcManager ->
                    this.aidcManager = aidcManager

                    // register the device connection listener with the service
                    aidcManager.addBarcodeDeviceListener(barcodeDeviceListener)

                    // The !! holds because aidcManager was assigned from the callback argument
                    // just above.
                    val reader = getBarcodeReader(this.aidcManager!!)
                    barcodeReader = reader

                    // When reader is null nothing more happens here; getBarcodeReader has already
                    // reported the reason through listener, or has thrown for runtime errors other
                    // than a missing method.
                    if (reader != null) {
                        // unregister barcode event listener
                        reader.removeBarcodeListener(barcodeListener)

                        // unregister trigger state change listener
                        reader.removeTriggerListener(triggerListener)

                        // register barcode event listener
                        reader.addBarcodeListener(barcodeListener)

                        // register trigger state change listener
                        reader.addTriggerListener(triggerListener)

                        // The listeners are attached before claim, so a -5305 claim failure leaves
                        // them registered on the reader until release removes them.
                        try {
                            // claim the scanner
                            reader.claim()

                            // Example: if DEC_MSI_ENABLED and DEC_QR_ENABLED both fail,
                            // errorMessages is "DEC_MSI_ENABLED: ...\nDEC_QR_ENABLED: ..." because
                            // MSI is configured before CODE_2D; with ignoreErrors unset this goes
                            // out as -5308, and with ignoreErrors true onConfigured(true) follows.
                            val errorMessages = configureScanner()
                            // ignoreErrors is compared to true, so a null symbologies block or a
                            // null flag both count as not ignoring errors.
                            if (errorMessages.isNotEmpty() && profile.symbologies?.ignoreErrors != true) {
                                listener.onConfigurationError(-5308, errorMessages)
                                return@onCreated
                            }
                            isConfigured = true
                            listener.onConfigured(errorMessages.isNotEmpty())

                        } catch (e: ScannerUnavailableException) {
                            listener.onConfigurationError(-5305, e.message ?: "unknown error")
                        }
                    }
                })
    }

    /**
     * Symbology properties are written one by one through setProperty first, and then the three
     * notification flags go to the reader in one setProperties batch. Errors from both stages are
     * appended to one builder in that order, and an empty return means nothing was reported. When
     * symbologies.on is not true, no decoder property is written and the reader keeps its current
     * decoder settings.
     */
    private fun configureScanner(): String {
        val errorStrBuilder = StringBuilder()
        val properties = HashMap<String, Any?>()

        properties["NTF_BAD_READ_ENABLED"] = profile.beepOnNoDecode
        properties["NTF_GOOD_READ_ENABLED"] = profile.beepOnDecode
        properties["NTF_VIBRATE_ENABLED"] = profile.vibrateOnDecode

        if (profile.symbologies?.on == true) {
            val symbologies = profile.symbologies!!.symbologies
            if (symbologies != null) {
                addError(setSymbologies(symbologies), errorStrBuilder)
            }
        }

        // Only IllegalStateException from the batch is caught and turned into an error line; if
        // its message is null, addError adds nothing, so the failure leaves no trace in the
        // result.
        try {
            barcodeReader!!.setProperties(properties)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            addError(e.message, errorStrBuilder)
        }

        return errorStrBuilder.toString()
    }

    /**
     * Converts the unsigned mask and flag to Int for the base class's isOptionSet(Int, Int); toInt
     * keeps the bit pattern, so 0x80000000u becomes a negative Int with the same bits.
     */
    private fun isOptionSet(options: UInt, flag: UInt): Boolean = isOptionSet(options.toInt(), flag.toInt())

    /**
     * Skips null or empty errors and puts a newline only between entries: adding "A" to an empty
     * builder gives "A", adding "" leaves it unchanged, and adding "B" then gives "A\nB".
     */
    private fun addError(error: String?, result: StringBuilder) {
        if (error != null && error.isNotEmpty()) {
            if (result.isNotEmpty()) result.append("\n")
            result.append(error)
        }
    }

    /**
     * Each setter receives the entry under its fixed key, and a missing key passes null, which
     * every setter treats as off and answers by writing its disabling properties. A map holding
     * only "EAN_13" therefore enables EAN-13 and explicitly disables the other fourteen groups,
     * with errors collected in call order.
     */
    private fun setSymbologies(symbologies: HashMap<String, SymbologyConfig>): String {
        val errorStrings = StringBuilder()
        val subConfiguration = symbologies["UPC_E0"]
        setUPCE0(subConfiguration, errorStrings)
        setUPCE1(symbologies["UPC_E1"], errorStrings)
        setUPCA(symbologies["UPC_A"], errorStrings)
        setEAN8(symbologies["EAN_8"], errorStrings)
        setEAN13(symbologies["EAN_13"], errorStrings)
        setMSI(symbologies["MSI"], errorStrings)
        setCodabar(symbologies["CODABAR"], errorStrings)
        setI25(symbologies["CODE_I25"], errorStrings)
        setD25(symbologies["CODE_D25"], errorStrings)
        setCode11(symbologies["CODE_11"], errorStrings)
        setCode93(symbologies["CODE_93"], errorStrings)
        setCode128(symbologies["CODE_128"], errorStrings)
        setCode39(symbologies["CODE_39"], errorStrings)
        setRSS(symbologies["RSS"], errorStrings)
        setCode2D(symbologies["CODE_2D"], errorStrings)

        return errorStrings.toString()
    }

    /**
     * Returns "" on success and also when there is no reader, so callers cannot tell the two
     * apart. A failure returns "NAME: message".
     */
    private fun setProperty(propertyName: String, value: Any): String {
        barcodeReader?.let { barcodeReader ->
            try {
                // The value's runtime type selects the matching typed overload; a Long, a Double
                // or any other type returns the fixed message without the property name and never
                // reaches the reader.
                when (value) {
                    is Boolean -> barcodeReader.setProperty(propertyName, value)
                    is String -> barcodeReader.setProperty(propertyName, value)
                    is Int -> barcodeReader.setProperty(propertyName, value)
                    else -> return "unsupported illegal setProperty"
                }

            } catch (e: UnsupportedPropertyException) {
                return propertyName + ": " + (e.message?:"error")

            } catch (e: RuntimeException) {
                // Any other runtime failure from the reader is reported in the same "NAME:
                // message" form as an unsupported property.
                return "$propertyName: ${e.message ?: "error"}"
            }
        }

        return ""
    }

    /**
     * options 0u means defaults: check digit and number system are transmitted and the other UPC-A
     * properties are not written. Otherwise all nine bits from 1 to 256 are written as true or
     * false; options 9 (1 + 8) turns on EAN-13 translation and check digit transmit and turns the
     * other seven off.
     */
    private fun setUPCA(config: SymbologyConfig?, result: StringBuilder) {
        // In each setter, error holds the last property's result and is added after the branch;
        // starting at "" means nothing is added if no branch assigns it.
        var error: String? = ""

        if (config?.on == true) {
            addError(setProperty("DEC_UPCA_ENABLE", true), result)

            if (config.options == 0u) {
                addError(setProperty("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true), result)
                error = setProperty("DEC_UPCA_NUMBER_SYSTEM_TRANSMIT", true)
            } else {
                addError(setProperty("DEC_UPCA_TRANSLATE_TO_EAN13", isOptionSet(config.options, 1u)), result)
                addError(setProperty("DEC_COUPON_CODE_MODE", isOptionSet(config.options, 2u)), result)
                addError(setProperty("DEC_COMBINE_COUPON_CODES", isOptionSet(config.options, 4u)), result)
                addError(setProperty("DEC_UPCA_CHECK_DIGIT_TRANSMIT", isOptionSet(config.options, 8u)), result)
                addError(setProperty("DEC_UPCA_NUMBER_SYSTEM_TRANSMIT", isOptionSet(config.options, 16u)), result)
                addError(setProperty("DEC_UPCA_2CHAR_ADDENDA_ENABLED", isOptionSet(config.options, 32u)), result)
                addError(setProperty("DEC_UPCA_5CHAR_ADDENDA_ENABLED", isOptionSet(config.options, 64u)), result)
                addError(setProperty("DEC_UPCA_ADDENDA_REQUIRED", isOptionSet(config.options, 128u)), result)
                error = setProperty("DEC_UPCA_ADDENDA_SEPARATOR", isOptionSet(config.options, 256u))
            }

        } else {
            error = setProperty("DEC_UPCA_ENABLE", false)
        }

        addError(error, result)
    }

    /**
     * Same layout as UPC-A, with six bits from 1 to 32; options 3 transmits check digit and number
     * system and turns off both addenda lengths, addenda required and the separator.
     */
    private fun setUPCE0(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            addError(setProperty("DEC_UPCE0_ENABLED", true), result)

            if (config.options == 0u) {
                error = setProperty("DEC_UPCE_CHECK_DIGIT_TRANSMIT", true)
            } else {
                addError(setProperty("DEC_UPCE_CHECK_DIGIT_TRANSMIT", isOptionSet(config.options, 1u)), result)
                addError(setProperty("DEC_UPCE_NUMBER_SYSTEM_TRANSMIT", isOptionSet(config.options, 2u)), result)
                addError(setProperty("DEC_UPCE_2CHAR_ADDENDA_ENABLED", isOptionSet(config.options, 4u)), result)
                addError(setProperty("DEC_UPCE_5CHAR_ADDENDA_ENABLED", isOptionSet(config.options, 8u)), result)
                addError(setProperty("DEC_UPCE_ADDENDA_REQUIRED", isOptionSet(config.options, 16u)), result)
                error = setProperty("DEC_UPCE_ADDENDA_SEPARATOR", isOptionSet(config.options, 32u))
            }

        } else {
            error = setProperty("DEC_UPCE0_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setUPCE1(config: SymbologyConfig?, result: StringBuilder) {
        // Only the enable flag is written; options and lengths are not read, and a null config
        // disables the symbology.
        addError(setProperty("DEC_UPCE1_ENABLED", config?.on == true), result)
    }

    /**
     * Bits 1 to 16 map to check digit transmit, 2-char addenda, 5-char addenda, addenda required
     * and separator; options 0 only turns on check digit transmit.
     */
    private fun setEAN8(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            addError(setProperty("DEC_EAN8_ENABLED", true), result)

            if (config.options == 0u) {
                error = setProperty("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true)
            } else {
                addError(setProperty("DEC_EAN8_CHECK_DIGIT_TRANSMIT", isOptionSet(config.options, 1u)), result)
                addError(setProperty("DEC_EAN8_2CHAR_ADDENDA_ENABLED", isOptionSet(config.options, 2u)), result)
                addError(setProperty("DEC_EAN8_5CHAR_ADDENDA_ENABLED", isOptionSet(config.options, 4u)), result)
                addError(setProperty("DEC_EAN8_ADDENDA_REQUIRED", isOptionSet(config.options, 8u)), result)
                error = setProperty("DEC_EAN8_ADDENDA_SEPARATOR", isOptionSet(config.options, 16u))
            }

        } else {
            error = setProperty("DEC_EAN8_ENABLED", false)
        }

        addError(error, result)
    }

    /**
     * EAN-13 uses the same bit layout as EAN-8.
     */
    private fun setEAN13(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            addError(setProperty("DEC_EAN13_ENABLED", true), result)

            if (config.options == 0u) {
                error = setProperty("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true)
            } else {
                addError(setProperty("DEC_EAN13_CHECK_DIGIT_TRANSMIT", isOptionSet(config.options, 1u)), result)
                addError(setProperty("DEC_EAN13_2CHAR_ADDENDA_ENABLED", isOptionSet(config.options, 2u)), result)
                addError(setProperty("DEC_EAN13_5CHAR_ADDENDA_ENABLED", isOptionSet(config.options, 4u)), result)
                addError(setProperty("DEC_EAN13_ADDENDA_REQUIRED", isOptionSet(config.options, 8u)), result)
                error = setProperty("DEC_EAN13_ADDENDA_SEPARATOR", isOptionSet(config.options, 16u))
            }

        } else {
            error = setProperty("DEC_EAN13_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setMSI(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            // getMinMax from the base class receives the bounds 0 and 55 plus the configured
            // lengths and returns strings, which are parsed here; a non-numeric string throws
            // NumberFormatException, which no catch in this class handles, so it leaves the create
            // callback.
            val length = getMinMax(0, 55, config.minLength, config.maxLength)

            addError(setProperty("DEC_MSI_ENABLED", true), result)
            addError(setProperty("DEC_MSI_MIN_LENGTH", Integer.parseInt(length.first)), result)
            addError(setProperty("DEC_MSI_MAX_LENGTH", Integer.parseInt(length.second)), result)

            // The check digit mode comes from the first bit found in the order 2, 4, 8, 16, 32,
            // 64. Options 6 selects singleMod11PlusMod10Check because bit 2 is tested first, and
            // options 1 or 128 fall through to noCheck.
            if (config.options == 0u) {
                error = setProperty("DEC_MSI_CHECK_DIGIT_MODE", "noCheck")

            } else if (isOptionSet(config.options, 2u)) {
                error = setProperty("DEC_MSI_CHECK_DIGIT_MODE", "singleMod11PlusMod10Check")
            } else if (isOptionSet(config.options, 4u)) {
                error = setProperty("DEC_MSI_CHECK_DIGIT_MODE", "doubleMod10Check")
            } else if (isOptionSet(config.options, 8u)) {
                error = setProperty("DEC_MSI_CHECK_DIGIT_MODE", "doubleMod10CheckAndStrip")
            } else if (isOptionSet(config.options, 16u)) {
                error = setProperty("DEC_MSI_CHECK_DIGIT_MODE", "singleMod11PlusMod10CheckAndStrip")
            } else if (isOptionSet(config.options, 32u)) {
                error = setProperty("DEC_MSI_CHECK_DIGIT_MODE", "singleMod10CheckAndStrip")
            } else if (isOptionSet(config.options, 64u)) {
                error = setProperty("DEC_MSI_CHECK_DIGIT_MODE", "singleMod10Check")
            } else {
                error = setProperty("DEC_MSI_CHECK_DIGIT_MODE", "noCheck")
            }
        } else {
            error = setProperty("DEC_MSI_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setCodabar(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            val length = getMinMax(0, 55, config.minLength, config.maxLength)

            addError(setProperty("DEC_CODABAR_ENABLED", true), result)
            addError(setProperty("DEC_CODABAR_MIN_LENGTH", Integer.parseInt(length.first)), result)
            addError(setProperty("DEC_CODABAR_MAX_LENGTH", Integer.parseInt(length.second)), result)

            // With options 0, only noCheck is written and start/stop and concatenation are left
            // alone. Otherwise bits 1 and 2 are always written, and the mode is taken from bits 4,
            // 8 and 16 in that order; options 3 sets both flags but writes no check digit mode.
            if (config.options == 0u) {
                error = setProperty("DEC_CODABAR_CHECK_DIGIT_MODE", "noCheck")
            } else {
                addError(setProperty("DEC_CODABAR_START_STOP_TRANSMIT", isOptionSet(config.options, 1u)), result)
                addError(setProperty("DEC_CODABAR_CONCAT_ENABLED", isOptionSet(config.options, 2u)), result)

                if (isOptionSet(config.options, 4u)) {
                    error = setProperty("DEC_CODABAR_CHECK_DIGIT_MODE", "noCheck")
                } else if (isOptionSet(config.options, 8u)) {
                    error = setProperty("DEC_CODABAR_CHECK_DIGIT_MODE", "check")
                } else if (isOptionSet(config.options, 16u)) {
                    error = setProperty("DEC_CODABAR_CHECK_DIGIT_MODE", "checkAndStrip")
                }

            }
        } else {
            error = setProperty("DEC_CODABAR_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setCode11(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            val length = getMinMax(0, 55, config.minLength, config.maxLength)

            addError(setProperty("DEC_CODE11_ENABLED", true), result)
            addError(setProperty("DEC_CODE11_MIN_LENGTH", Integer.parseInt(length.first)), result)
            addError(setProperty("DEC_CODE11_MAX_LENGTH", Integer.parseInt(length.second)), result)

            // Bit 256 is tested before 128, so options 384 (256 + 128) gives doubleDigitCheck; a
            // mask with none of 256, 128, 1024 or 2048, such as 1, leaves the mode unwritten.
            if (config.options == 0u || isOptionSet(config.options, 256u)) {
                error = setProperty("DEC_CODE11_CHECK_DIGIT_MODE", "doubleDigitCheck")
            } else if (isOptionSet(config.options, 128u)) {
                error = setProperty("DEC_CODE11_CHECK_DIGIT_MODE", "singleDigitCheck")
            } else if (isOptionSet(config.options, 1024u)) {
                error = setProperty("DEC_CODE11_CHECK_DIGIT_MODE", "doubleDigitCheckAndStrip")
            } else if (isOptionSet(config.options, 2048u)) {
                error = setProperty("DEC_CODE11_CHECK_DIGIT_MODE", "singleDigitCheckAndStrip")
            }
        } else {
            error = setProperty("DEC_CODE11_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setCode128(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            val length = getMinMax(0, 55, config.minLength, config.maxLength)

            addError(setProperty("DEC_CODE128_ENABLED", true), result)
            addError(setProperty("DEC_CODE128_MIN_LENGTH", Integer.parseInt(length.first)), result)
            addError(setProperty("DEC_CODE128_MAX_LENGTH", Integer.parseInt(length.second)), result)
            // The ISBT flag follows the enable flag in both branches, and options are not read.
            error = setProperty("DEC_C128_ISBT_ENABLED", true)
        } else {
            addError(setProperty("DEC_CODE128_ENABLED", false), result)
            error = setProperty("DEC_C128_ISBT_ENABLED", false)
        }

        addError(error, result)
    }

    /**
     * Options are not read; only the enable flag and the two lengths are written.
     */
    private fun setCode93(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            val length = getMinMax(0, 55, config.minLength, config.maxLength)

            addError(setProperty("DEC_CODE93_ENABLED", true), result)
            addError(setProperty("DEC_CODE93_MIN_LENGTH", Integer.parseInt(length.first)), result)
            error = setProperty("DEC_CODE93_MAX_LENGTH", Integer.parseInt(length.second))
        } else {
            error = setProperty("DEC_CODE93_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setCode2D(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            // One min/max pair applies to PDF417, Data Matrix, Aztec, MaxiCode and QR, and the on
            // branch enables all five together; the off branch writes only the five enable flags.
            // QR's maximum is written before its minimum.
            val length = getMinMax(0, 55, config.minLength, config.maxLength)
            val minLength = Integer.parseInt(length.first)
            val maxLength = Integer.parseInt(length.second)

            addError(setProperty("DEC_PDF417_ENABLED", true), result)
            addError(setProperty("DEC_PDF417_MIN_LENGTH", minLength), result)
            addError(setProperty("DEC_PDF417_MAX_LENGTH", maxLength), result)

            addError(setProperty("DEC_DATAMATRIX_ENABLED", true), result)
            addError(setProperty("DEC_DATAMATRIX_MIN_LENGTH", minLength), result)
            addError(setProperty("DEC_DATAMATRIX_MAX_LENGTH", maxLength), result)

            addError(setProperty("DEC_AZTEC_ENABLED", true), result)
            addError(setProperty("DEC_AZTEC_MIN_LENGTH", minLength), result)
            addError(setProperty("DEC_AZTEC_MAX_LENGTH", maxLength), result)

            addError(setProperty("DEC_MAXICODE_ENABLED", true), result)
            addError(setProperty("DEC_MAXICODE_MIN_LENGTH", minLength), result)
            addError(setProperty("DEC_MAXICODE_MAX_LENGTH", maxLength), result)

            addError(setProperty("DEC_QR_ENABLED", true), result)
            addError(setProperty("DEC_QR_MAX_LENGTH", maxLength), result)
            error = setProperty("DEC_QR_MIN_LENGTH", minLength)
        } else {
            addError(setProperty("DEC_PDF417_ENABLED", false), result)
            addError(setProperty("DEC_DATAMATRIX_ENABLED", false), result)
            addError(setProperty("DEC_AZTEC_ENABLED", false), result)
            addError(setProperty("DEC_MAXICODE_ENABLED", false), result)
            error = setProperty("DEC_QR_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setCode39(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            val length = getMinMax(0, 55, config.minLength, config.maxLength)

            addError(setProperty("DEC_CODE39_ENABLED", true), result)
            addError(setProperty("DEC_CODE39_MIN_LENGTH", Integer.parseInt(length.first)), result)
            addError(setProperty("DEC_CODE39_MAX_LENGTH", Integer.parseInt(length.second)), result)

            // These three flags are written even when options is 0, in which case all three are
            // false. Example: options 8200 (8 + 8192) turns on start/stop transmit, leaves full
            // ASCII and base 32 off, and selects check.
            addError(setProperty("DEC_CODE39_FULL_ASCII_ENABLED", isOptionSet(config.options, 1u)), result)
            addError(setProperty("DEC_CODE39_BASE32_ENABLED", isOptionSet(config.options, 4u)), result)
            addError(setProperty("DEC_CODE39_START_STOP_TRANSMIT", isOptionSet(config.options, 8192u)), result)

            // The mode is taken from bit 8, then 16384, then 32768; a mask without any of them,
            // including 0, writes no mode.
            if (isOptionSet(config.options, 8u)) {
                error = setProperty("DEC_CODE39_CHECK_DIGIT_MODE", "check")
            } else if (isOptionSet(config.options, 16384u)) {
                error = setProperty("DEC_CODE39_CHECK_DIGIT_MODE", "noCheck")
            } else if (isOptionSet(config.options, 32768u)) {
                error = setProperty("DEC_CODE39_CHECK_DIGIT_MODE", "checkAndStrip")
            }
        } else {
            error = setProperty("DEC_CODE39_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setI25(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            val length = getMinMax(0, 55, config.minLength, config.maxLength)
            val minLength = Integer.parseInt(length.first)
            val maxLength = Integer.parseInt(length.second)

            addError(setProperty("DEC_I25_ENABLED", true), result)
            addError(setProperty("DEC_I25_MIN_LENGTH", minLength), result)
            addError(setProperty("DEC_I25_MAX_LENGTH", maxLength), result)

            // IATA 2 of 5 is switched on and off together with I25 and takes the same lengths.
            addError(setProperty("DEC_IATA25_ENABLED", true), result)
            addError(setProperty("DEC_IATA25_MIN_LENGTH", minLength), result)
            addError(setProperty("DEC_IATA25_MAX_LENGTH", maxLength), result)

            // Options 0 or bit 1 give noCheck first; options 6 gives check because bit 2 is tested
            // before bit 4.
            if (config.options == 0u || isOptionSet(config.options, 1u)) {
                error = setProperty("DEC_I25_CHECK_DIGIT_MODE", "noCheck")
            } else if (isOptionSet(config.options, 2u)) {
                error = setProperty("DEC_I25_CHECK_DIGIT_MODE", "check")
            } else if (isOptionSet(config.options, 4u)) {
                error = setProperty("DEC_I25_CHECK_DIGIT_MODE", "checkAndStrip")
            }
        } else {
            addError(setProperty("DEC_IATA25_ENABLED", false), result)

            error = setProperty("DEC_I25_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setD25(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            val length = getMinMax(0, 55, config.minLength, config.maxLength)

            addError(setProperty("DEC_M25_ENABLED", true), result)
            addError(setProperty("DEC_M25_MIN_LENGTH", Integer.parseInt(length.first)), result)
            addError(setProperty("DEC_M25_MAX_LENGTH", Integer.parseInt(length.second)), result)

            // M25 and S25 share one length pair and are enabled or disabled together; options are
            // not read.
            addError(setProperty("DEC_S25_ENABLED", true), result)
            addError(setProperty("DEC_S25_MIN_LENGTH", Integer.parseInt(length.first)), result)
            error = setProperty("DEC_S25_MAX_LENGTH", Integer.parseInt(length.second))
        } else {
            addError(setProperty("DEC_M25_ENABLED", false), result)
            error = setProperty("DEC_S25_ENABLED", false)
        }

        addError(error, result)
    }

    private fun setRSS(config: SymbologyConfig?, result: StringBuilder) {
        var error: String? = ""

        if (config?.on == true) {
            val length = getMinMax(0, 55, config.minLength, config.maxLength)

            // Only RSS Expanded receives lengths, maximum before minimum; RSS-14 and Limited get
            // just their enable flags.
            addError(setProperty("DEC_RSS_14_ENABLED", true), result)
            addError(setProperty("DEC_RSS_LIMITED_ENABLED", true), result)
            addError(setProperty("DEC_RSS_EXPANDED_ENABLED", true), result)
            addError(setProperty("DEC_RSS_EXPANDED_MAX_LENGTH", Integer.parseInt(length.second)), result)
            error = setProperty("DEC_RSS_EXPANDED_MIN_LENGTH", Integer.parseInt(length.first))
        } else {
            addError(setProperty("DEC_RSS_14_ENABLED", false), result)
            addError(setProperty("DEC_RSS_LIMITED_ENABLED", false), result)
            error = setProperty("DEC_RSS_EXPANDED_ENABLED", false)
        }

        addError(error, result)
    }

    /**
     * Only the first entry of profile.scannerIdentifiers decides the choice: PLUGGABLE maps to the
     * ring name, BLE_VERSION to the Bluetooth name and INTERNAL_IMAGER to the internal imager
     * name. Each null return reports a code first: -5303 for no devices or a missing service
     * method, -5307 when no connected device matches, and -5302 when the service rejects the name.
     */
    private fun getBarcodeReader(aidcManager: AidcManager): BarcodeReader? {
        val scannerInfos = ArrayList<BarcodeReaderInfo>()

        try {
            scannerInfos.addAll(aidcManager.listConnectedBarcodeDevices())

        } catch (ex: RuntimeException) {
            // A RuntimeException whose message contains "Method not found" is handled like an
            // empty device list, with -5303 and an empty message; any other RuntimeException is
            // rethrown out of the create callback.
            if (ex.message?.contains("Method not found") == true) {
                listener?.onConfigurationError(-5303, "")
                return null
            }
            throw ex
        }

        if (scannerInfos.isNotEmpty()) {
            var scannerName: String = ""
            // The first listed device that matches wins. Example: with identifiers ["BLE_VERSION"]
            // and both the ring and Bluetooth scanners connected, the loop skips the ring and
            // picks "dcs.scanner.ble".
            for (scannerInfo0 in scannerInfos) {
                if (scannerInfo0.name == RING_SCANNER && profile.scannerIdentifiers!![0] == "PLUGGABLE" ||
                        scannerInfo0.name == BLUETOOTH_SCANNER && profile.scannerIdentifiers!![0] == "BLE_VERSION" ||
                        scannerInfo0.name == INTERNAL_SCAN_ENGINE && profile.scannerIdentifiers!![0] == "INTERNAL_IMAGER"
                ) {
                    scannerName = scannerInfo0.name
                    break
                }
            }

            if (scannerName.isEmpty()) {
                listener?.onConfigurationError(-5307, "could not find -> ${profile.scannerIdentifiers!![0]}")
                return null
            }

            try {
                return aidcManager.createBarcodeReader(scannerName)

            } catch (e: InvalidScannerNameException) {
                listener?.onConfigurationError(-5302, "$scannerName: ${e.message ?: "unknown error"}")
                return null
            }

        } else {
            listener?.onConfigurationError(-5303, "")
            return null
        }
    }

    /**
     * The reader is detached and closed before the manager it was created from, and both fields
     * are nulled even when close throws, so a later initScanner starts from empty fields; listener
     * and profile are kept.
     */
    internal fun release() {
        barcodeReader?.let { barcodeReader ->
            // unregister barcode event listener
            barcodeReader.removeBarcodeListener(barcodeListener)

            // unregister trigger state change listener
            barcodeReader.removeTriggerListener(triggerListener)

            // A second close throws; that exception is swallowed, so repeated release calls are
            // harmless.
            try {
                // close the reader
                barcodeReader.close()
            } catch (ise: IllegalStateException) {
                // nothing to do
            }
        }
        barcodeReader = null

        aidcManager?.let {
            // unregister the device connection listener from the service
            it.removeBarcodeDeviceListener(barcodeDeviceListener)
            try {
                // unbind from the data collection service
                it.close()
            } catch (ignored: IllegalStateException) { }
        }
        aidcManager = null

        isConfigured = false
    }

    /**
     * Writes TRIG_CONTROL_MODE directly rather than through setProperty, so an unsupported
     * property is ignored without reaching the listener, and other runtime exceptions propagate.
     * Without a reader this does nothing.
     */
    internal fun activateScanner() {
        barcodeReader?.let {
            try {
                it.setProperty("TRIG_CONTROL_MODE", "clientControl")
            } catch (ignored: UnsupportedPropertyException) { }
        }
    }

    /**
     * Mirrors activateScanner, writing "disable" with the same error handling.
     */
    internal fun deactivateScanner() {
        barcodeReader?.let {
            try {
                it.setProperty("TRIG_CONTROL_MODE", "disable")
            } catch (ignored: UnsupportedPropertyException) { }
        }
    }

    /**
     * The three names are compared with BarcodeReaderInfo.name; connection events use only
     * BLUETOOTH_SCANNER, and reader selection uses all three.
     */
    companion object Companion {

        private const val TAG = "HoneywellLib"

        private const val BLUETOOTH_SCANNER = "dcs.scanner.ble"
        private const val RING_SCANNER = "dcs.scanner.ring"
        private const val INTERNAL_SCAN_ENGINE = "dcs.scanner.imager"
    }
}
