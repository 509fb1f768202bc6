/*
 * Turns a ScannerMain description into a ScannerMainConfig holding one sub-config per supported
 * scanner family. setScannerConfigZalbeVel is the entry point: it runs each check function on its
 * slice of the input, and each returns either a filled config or null when its preconditions fail.
 * The Zebra and Honeywell paths share getSymbologies, which overlays the ZalbeVel symbology map
 * onto SymbologiesConfig.defaultSymbologies and translates the MSI and CODE_11 option bits.
 * mainConfig holds a result only after a call that returned SET_CONFIG_ALL_OK; every call first
 * resets it to null.
 */
package fr.daltevio.libraries.scanner

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.util.Log

import androidx.annotation.Keep

import com.daltevio.library.json.zalbevel.profile.scanner.BluetoothSPP
import com.daltevio.library.json.zalbevel.profile.scanner.IntentScanner
import com.daltevio.library.json.zalbevel.profile.scanner.SDK
import com.daltevio.library.json.zalbevel.profile.scanner.SDKSymbology
import com.daltevio.library.json.zalbevel.profile.scanner.ScannerDWOptions
import com.daltevio.library.json.zalbevel.profile.scanner.ScannerMain
import com.daltevio.library.json.zalbevel.profile.scanner.ViaIntent
import com.daltevio.library.json.zalbevel.profile.scanner.ViaIntentReader

import devices.Manufacturers
import fr.daltevio.libraries.scanner.json.HoneywellConfig
import fr.daltevio.libraries.scanner.json.HoneywellConfigProfile
import fr.daltevio.libraries.scanner.json.IntentConfig
import fr.daltevio.libraries.scanner.json.IntentConfigScanner
import fr.daltevio.libraries.scanner.json.IntentDrametixConfig
import fr.daltevio.libraries.scanner.json.ProGloveConfig
import fr.daltevio.libraries.scanner.json.SPPModeConfig
import fr.daltevio.libraries.scanner.json.ScannerIntentReceiver
import fr.daltevio.libraries.scanner.json.ScannerMainConfig
import fr.daltevio.libraries.scanner.json.SymbologiesConfig
import fr.daltevio.libraries.scanner.json.SymbologyConfig
import fr.daltevio.libraries.scanner.json.ZebraConfig
import fr.daltevio.libraries.scanner.json.ZebraConfigProfile

import java.util.Locale

/**
 * packageName is used only to build the Zebra intent action: with "com.example" it becomes
 * "com.example.scanner.zebra.ACTION".
 */
open class ScannerManagerBase(private val packageName: String) {
  companion object {
    private const val TAG = "ScannerManagerBase"

    /**
     * Return codes of setScannerConfigZalbeVel: 0 when at least one scanner family was configured,
     * 1 when every check returned null.
     */
    const val SET_CONFIG_ALL_OK = 0
    const val SET_CONFIG_ERROR_NO_SCANNER_CONFIGURED = 1
  }

  /**
   * Reset to null at the start of each setScannerConfigZalbeVel call and assigned only on success,
   * so a failed call leaves it null rather than holding the previous result.
   */
  var mainConfig: ScannerMainConfig? = null

  /**
   * Returns null unless sdk is present, switched on, has a readers list and at least one enabled
   * non-null reader. Each enabled reader adds one identifier, so two RS6000 readers add
   * BLUETOOTH_RS6000 twice.
   */
  private fun checkZebraScannerZalbeVel(
    profileName: String,
    extraOptions: ScannerDWOptions,
    sdk: SDK?,
    tnxSymbologies: LinkedHashMap<String, SDKSymbology>?
  ): ZebraConfig? {

    if (sdk?.readers != null && sdk.on) {

      val readers = sdk.readers
        .filterNotNull()
        .filter { it.on }

      val scannersMapped = mutableListOf<String>()

      readers.forEach { reader ->
        val name = reader.name.uppercase()
        val connectionType= reader.connectionType .uppercase()

        // Branches are tested in order and the first match wins. A name such as "ZEBRA RS507
        // INTERNAL" therefore maps to BLUETOOTH_SSI, because the RS507 test comes before the
        // INTERNAL test.
        val connectionMapped = when {
          name.contains("RS507") -> {
            "BLUETOOTH_SSI"
          }
          name.contains("RS6000") -> {
            "BLUETOOTH_RS6000"
          }
          name.contains("RS5100") -> {
            "BLUETOOTH_RS5100"
          }
          // This is an exact comparison on the upper-cased name, unlike the contains tests around
          // it.
          name == "ZEBRA - BLUETOOTH SCANNER" -> {
            "BLUETOOTH_ZEBRA"
          }
          name.contains("DS3678") -> {
            "BLUETOOTH_DS3678"
          }
          name.contains("INTERNAL") && name.contains("ZEBRA") -> {
            "INTERNAL_IMAGER"
          }
          connectionType.contains("PLUGGABLE_SSI") && name.contains("ZEBRA") -> {
            "PLUGGABLE_SSI"
          }
          connectionType.contains("PLUGGABLE") && name.contains("RS5000") -> {
            "PLUGGABLE_SSI_RS5000"
          }
          connectionType.contains("SERIAL_SSI") && name.contains("ZEBRA") -> {
            "SERIAL_SSI"
          }
          name.contains("DS3608") && connectionType.contains("USB_SSI") -> {
            "USB_SSI_DS3608"
          }
          else -> {
            Log.w(TAG, "scanners:warnings: not found, trying anyways: $name --> $connectionType")
            // An unmatched reader passes its upper-cased connection type through as the
            // identifier.
            connectionType
          }
        }

        scannersMapped.add(connectionMapped)

      }

      // Reachable only when no enabled reader survived the filters, because every reader that does
      // survive adds exactly one entry.
      if (scannersMapped.isEmpty()) {
        return null
      }

      for (i in scannersMapped.indices) {
        Log.i(TAG, "scanners: will try to connect --> " + scannersMapped[i])
      }

      val intentConfig = ScannerIntentReceiver().apply {
        action = "$packageName.scanner.zebra.ACTION"
      }

      val profile = ZebraConfigProfile().apply {
        on = true
        this.profileName = profileName
        scannerIdentifiers = scannersMapped.toTypedArray()
        // The profile is created disabled.
        startEnabled = false
        overwriteExistingProfile = extraOptions.overwriteProfile
        useWithPackages = HashMap()
        connectionIdleTime = sdk.idleTime
        defaultDelay = extraOptions.noScannerDelay

        // Without a ZalbeVel symbology map the default symbologies are used unchanged.
        this.symbologies = if (tnxSymbologies == null) {
          SymbologiesConfig().also {
            it.on = true
            it.symbologies = SymbologiesConfig.defaultSymbologies
          }
        } else {
          getSymbologies(tnxSymbologies)
        }

        // Encodes the pick list as 0 when it is off, 2 for a type of "software" in any case, and 1
        // for any other type.
        this.pickList = if (sdk.pickList) {

          val pickListType = sdk.pickListType.uppercase()

          if (pickListType == "SOFTWARE") {
            2
          } else {
            1
          }
        } else {
          0
        }
      }

      return ZebraConfig().apply {
        on = true
        profiles = arrayOf(profile)
        intentReceiver = intentConfig
      }
    }

    return null
  }

  /**
   * The pairing barcodes carry this device's own Bluetooth address.
   */
  @SuppressLint("MissingPermission", "HardwareIds")
  private fun localBluetoothAddress(): String? = try {
    BluetoothAdapter.getDefaultAdapter()?.address
  } catch (e: SecurityException) {
    null
  }

  private fun checkSPPScannerZalbeVel(spp: BluetoothSPP?): SPPModeConfig? {
    // A missing or switched-off SPP block yields no config.
    if (spp == null || !spp.on) return null

    return SPPModeConfig().apply {
      on = true
      filter = spp.filter
      pin = spp.pin
      displayUnpairBarcode = spp.showUnpairBarcode
      scannerType = spp.scannerType
      // A null or blank barcodeType keeps the SPPModeConfig default instead of overwriting it.
      if (!spp.barcodeType.isNullOrBlank()) barcodeType = spp.barcodeType
      terminators = spp.terminators
      terminatorWait = spp.terminatorWait
      // The input flag means "off", so it is inverted here.
      foregroundServiceOn = !spp.foregroundModeOff
      // When no address is available, macAddress keeps its default value.
      localBluetoothAddress()?.let { macAddress = it }
    }
  }

  private fun checkHoneywellScannerZalbeVel(
    sdk: SDK?,
    tnxSymbologies: LinkedHashMap<String, SDKSymbology>?
  ): HoneywellConfig? {
    // Applies only on Honeywell hardware, and only when sdk is present, switched on and has
    // readers.
    if (!Manufacturers.isHoneywell() || sdk?.readers == null || !sdk.on) return null

    // The first enabled reader chooses the scanner: ring (pluggable), Bluetooth ring or the imager.
    val reader = sdk.readers.filterNotNull().firstOrNull { it.on } ?: return null
    val name = reader.name.uppercase()
    val connectionType = (reader.connectionType ?: "").uppercase()
    val identifier = when {
      // The Bluetooth test runs first, so a reader named "RING 8675" gets the Bluetooth
      // identifier, not the pluggable one.
      connectionType.contains("BLUETOOTH") || name.contains("8675") || name.contains("GRANIT") ->
        HoneywellConfigProfile.SCANNER_IDENTIFIER_BLUETOOTH
      connectionType.contains("PLUGGABLE") || name.contains("RING") ->
        HoneywellConfigProfile.SCANNER_IDENTIFIER_PLUGGABLE
      else -> HoneywellConfigProfile.SCANNER_IDENTIFIER_INTERNAL_IMAGER
    }

    val profile = HoneywellConfigProfile().apply {
      on = true
      scannerIdentifiers = arrayOf(identifier)
      // Unlike the Zebra path, a missing symbology map leaves symbologies null instead of applying
      // the defaults.
      symbologies = if (tnxSymbologies == null) null else getSymbologies(tnxSymbologies)
      connectionIdleTime = sdk.idleTime
      // When a beep block is absent, the profile keeps its own default value.
      beepOnDecode = sdk.beepOnDecode?.on ?: beepOnDecode
      beepOnNoDecode = sdk.beepOnNoDecode?.on ?: beepOnNoDecode
      // The vibrate setting is read from the beepOnDecode block.
      vibrateOnDecode = sdk.beepOnDecode?.vibrate ?: vibrateOnDecode
    }

    return HoneywellConfig().apply {
      on = true
      profiles = arrayOf(profile)
      localBluetoothAddress()?.let { macAddress = it }
    }
  }

  /**
   * Needs a non-blank action and a non-blank extra, and otherwise returns null. A missing codeType
   * becomes "n/a".
   */
  private fun checkIntentScannerZalbeVel(intentScanner: IntentScanner?): IntentConfig? {
    if (intentScanner != null &&
      !intentScanner.action.isNullOrBlank() &&
      !intentScanner.extra.isNullOrBlank()) {

      val scanner = IntentConfigScanner().apply {
        on = true
        startEnabled = false

        action = intentScanner.action
        extra = intentScanner.extra
        codeType = intentScanner.codeType ?: "n/a"
        category = intentScanner.category

        hasCategory = intentScanner.hasCategory
      }

      return IntentConfig().apply {
        on = true
        intentScanners = arrayOf(scanner)
      }
    }

    return null
  }

  private fun checkIntentDrametixZalbeVel(viaIntent: ViaIntent?): IntentDrametixConfig? {
    // The Drametix config is produced only on this exact manufacturer string.
    if (Build.MANUFACTURER != "Drametix_Electronics") return null

    // The reader name is compared after upper-casing, so any letter case of "Drametix intent
    // unifier" on an enabled reader matches.
    if (viaIntent != null && viaIntent.on) {

      val drametixReader = viaIntent.readers
        ?.filterNotNull()
        ?.filter {
          it.on && it.name.uppercase() == "DRAMETIX INTENT UNIFIER"
        }?.toMutableList()

      if (drametixReader != null && drametixReader.size > 0) {

        val type = drametixReader[0]

        // The result carries no reader data. It holds only the on flag and a disabled start state.
        return IntentDrametixConfig().apply {
          on = true
          startEnabled = false
        }
      }
    }

    return null
  }

  /**
   * When several enabled readers are named "proglove mark ii", the loop keeps the last one.
   */
  private fun checkProGloveScannerZalbeVel(viaIntent: ViaIntent?): ProGloveConfig? {
    if (viaIntent != null && viaIntent.on) {
      val readers = viaIntent.readers
      if (readers != null) {
        var progloveReader: ViaIntentReader? = null
        for (reader in readers) {
          val readerName = reader.name.lowercase()
          if (readerName == "proglove mark ii" && reader.on) {
            progloveReader = reader
          }
        }
        if (progloveReader != null) {
          val config = ProGloveConfig()
          config.on = true
          config.category = progloveReader.category
          config.timeout = viaIntent.timeout
          // A null or blank category falls back to the default intent category.
          if (config.category.isNullOrBlank()) {
            config.category = "android.intent.category.DEFAULT"
          }
          // A timeout of zero or below becomes 7000.
          if (config.timeout <= 0) {
            config.timeout = 7000
          }
          return config
        }
      }
    }
    return null
  }

  /**
   * A null source returns toCode11 unchanged. Otherwise the on flag and the length limits are
   * copied, and extraOptions is read as a decimal int. An empty or unparsable string counts as 0
   * and leaves options alone.
   */
  private fun convertCode11(
    fromCode11: SDKSymbology?,
    toCode11: SymbologyConfig
  ): SymbologyConfig {

    if (fromCode11 != null) {

      toCode11.on = fromCode11.on
      toCode11.minLength = fromCode11.minLength
      toCode11.maxLength = fromCode11.maxLength

      if (fromCode11.extraOptions != null) {

        var options = 0

        try {
          if (fromCode11.extraOptions.isNotEmpty()) {
            options = fromCode11.extraOptions.toInt()
          }
        } catch (e: NumberFormatException) {
          printError(e.message)
        }

        if (options != 0) {

          // translate the ZalbeVel option bits into scanner option values
          when {
            options and 0x01 != 0 -> toCode11.options = 64u
            options and 0x02 != 0 -> toCode11.options = 768u
            options and 0x04 != 0 -> toCode11.options = 640u
            options and 0x08 != 0 -> toCode11.options = 256u
            options and 0x10 != 0 -> toCode11.options = 128u
          }

          // Bit 0x20 is ORed onto whatever options now holds. For "33" (0x21) the result is 64u,
          // then 64 or 32 = 96u. For "32" alone, the existing options value keeps its other bits.
          if (options and 0x20 != 0) {
            toCode11.options = toCode11.options or 0x20u
          }
        }
      }
    }

    return toCode11
  }

  /**
   * Works like convertCode11, with six selector bits and 0x40 as the add-on bit.
   */
  private fun convertMSI(
    fromMSI: SDKSymbology?,
    toMSI: SymbologyConfig
  ): SymbologyConfig {

    if (fromMSI != null) {

      toMSI.on = fromMSI.on
      toMSI.minLength = fromMSI.minLength
      toMSI.maxLength = fromMSI.maxLength

      if (fromMSI.extraOptions != null) {

        var options = 0

        try {
          if (fromMSI.extraOptions.isNotEmpty()) {
            options = fromMSI.extraOptions.toInt()
          }
        } catch (e: NumberFormatException) {
          printError(e.message)
        }

        if (options != 0) {

          // translate the ZalbeVel option bits into scanner option values
          when {
            options and 0x01 != 0 -> toMSI.options = 21u
            options and 0x02 != 0 -> toMSI.options = 25u
            options and 0x04 != 0 -> toMSI.options = 22u
            options and 0x08 != 0 -> toMSI.options = 5u
            options and 0x10 != 0 -> toMSI.options = 9u
            options and 0x20 != 0 -> toMSI.options = 6u
          }

          // For "65" (0x41) the result is 21u or 0x40, which is 85u.
          if (options and 0x40 != 0) {
            toMSI.options = toMSI.options or 0x40u
          }
        }
      }
    }

    return toMSI
  }

  /**
   * A null source resets the entry to on=true with lengths 0 and leaves options untouched. A
   * non-null extraOptions is parsed as unsigned decimal: empty becomes 0u, and an unparsable value
   * such as "-1" keeps the previous options.
   */
  private fun copySymbology(toSymbology: SymbologyConfig, fromSymbology: SDKSymbology?) {
    toSymbology.on = fromSymbology?.on ?: true
    toSymbology.minLength = fromSymbology?.minLength ?: 0
    toSymbology.maxLength = fromSymbology?.maxLength ?: 0

    fromSymbology?.extraOptions?.let {
      toSymbology.options = try {
          if (it.isEmpty()) 0u else it.toUInt()
      } catch (e: NumberFormatException) {
        e.printStackTrace()
        printError(e.message)

        toSymbology.options
      }
    }
  }

  /**
   * Each key looked up with !! must exist in defaultSymbologies, or a NullPointerException is
   * thrown. Keys missing from the ZalbeVel map still go through copySymbology and are reset to
   * on=true with lengths 0.
   */
  private fun getSymbologies(tnxSymbologies: LinkedHashMap<String, SDKSymbology>): SymbologiesConfig {

    val symbologies = SymbologiesConfig.defaultSymbologies

    copySymbology(symbologies["RSS"]!!, tnxSymbologies["RSS"])
    copySymbology(symbologies["CODE_2D"]!!, tnxSymbologies["CODE_2D"])
    copySymbology(symbologies["EAN_8"]!!, tnxSymbologies["EAN_8"])
    copySymbology(symbologies["EAN_13"]!!, tnxSymbologies["EAN_13"])
    copySymbology(symbologies["UPC_E0"]!!, tnxSymbologies["UPC_E0"])
    copySymbology(symbologies["UPC_E1"]!!, tnxSymbologies["UPC_E1"])
    copySymbology(symbologies["UPC_A"]!!, tnxSymbologies["UPC_A"])
    copySymbology(symbologies["CODABAR"]!!, tnxSymbologies["CODABAR"])
    copySymbology(symbologies["CODE_39"]!!, tnxSymbologies["CODE_39"])
    copySymbology(symbologies["CODE_D25"]!!, tnxSymbologies["CODE_D25"])
    copySymbology(symbologies["CODE_I25"]!!, tnxSymbologies["CODE_I25"])
    copySymbology(symbologies["CODE_93"]!!, tnxSymbologies["CODE_93"])
    copySymbology(symbologies["CODE_128"]!!, tnxSymbologies["CODE_128"])

    // MSI and CODE_11 use the bit translations instead of copying options directly.
    symbologies["MSI"] = convertMSI(tnxSymbologies["MSI"], symbologies["MSI"]!!)
    symbologies["CODE_11"] = convertCode11(tnxSymbologies["CODE_11"], symbologies["CODE_11"]!!)

    // When CODE_39 has 0x10 set, bits 8 and 2 are added: 0x10 (16) becomes 26.
    if (symbologies["CODE_39"]!!.options and 0x10u != 0u) {
      symbologies["CODE_39"]!!.options = symbologies["CODE_39"]!!.options or
          8u or
          2u
    } else if (symbologies["CODE_39"]!!.options and 0x20u != 0u) {
      symbologies["CODE_39"]!!.options = symbologies["CODE_39"]!!.options or
          8u
      symbologies["CODE_39"]!!.options = symbologies["CODE_39"]!!.options and
          8u.inv()
    }

    return SymbologiesConfig().also {
      it.on = true
      it.symbologies = symbologies
    }
  }

  /**
   * A null message logs nothing.
   */
  private fun printError(error: String?) {
    error?.let {
      Log.e(TAG, "scanners:errors: erroneous symbology option: $it")
    }
  }

  @Keep
  fun setScannerConfigZalbeVel(
    tnxConfig: ScannerMain,
    includeZebra: Boolean
  ): Int {
    val scannerConfig = ScannerMainConfig()
    mainConfig = null

    // The Zebra config is built only when the caller asks for it and the manufacturer string
    // matches exactly.
    if (includeZebra && Build.MANUFACTURER == "Zebra Technologies") {
      scannerConfig.zebraConfig = checkZebraScannerZalbeVel(
        tnxConfig.dataWedgeProfile,
        tnxConfig.dwOptions,
        tnxConfig.sdk,
        tnxConfig.symbologies
      )
    }
    // The same viaIntent block feeds both the Drametix and the ProGlove checks, so both configs
    // can be set together.
    scannerConfig.intentDrametixConfig = checkIntentDrametixZalbeVel(tnxConfig.viaIntent)
    scannerConfig.intentConfig = checkIntentScannerZalbeVel(tnxConfig.intentScanner)
    scannerConfig.proGloveConfig = checkProGloveScannerZalbeVel(tnxConfig.viaIntent)
    scannerConfig.sppModeConfig = checkSPPScannerZalbeVel(tnxConfig.bluetoothSPP)
    scannerConfig.honeywellConfig = checkHoneywellScannerZalbeVel(tnxConfig.sdk, tnxConfig.symbologies)
    // unpairAll is copied only when an SPP config was built.
    if (scannerConfig.sppModeConfig != null) {
      scannerConfig.unpairAll = tnxConfig.bluetoothSPP.unpairAll
    }

    // One non-null sub-config is enough for the call to succeed and publish the result.
    return if (scannerConfig.zebraConfig == null &&
      scannerConfig.intentConfig == null &&
      scannerConfig.proGloveConfig == null &&
      scannerConfig.sppModeConfig == null &&
      scannerConfig.honeywellConfig == null &&
      scannerConfig.intentDrametixConfig == null) {
      SET_CONFIG_ERROR_NO_SCANNER_CONFIGURED
    } else {
      mainConfig = scannerConfig
      SET_CONFIG_ALL_OK
    }
  }
}
