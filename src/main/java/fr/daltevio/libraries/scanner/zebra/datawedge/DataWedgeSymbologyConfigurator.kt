/*
 * Turns a map of per-symbology settings into string entries in an Android Bundle, using "decoder_"
 * key names. setSymbologies is the only entry point. It looks up fifteen fixed names in the
 * symbologies map and passes each entry, or null when the name is absent, to a private setter for
 * one symbology family. Each setter writes either a single "false" key that disables the family,
 * or an enabling "true" key plus lengths and options decoded from the config's unsigned bit flags.
 * All setters share the caller's Bundle and write disjoint keys, so their order does not change
 * the result, and nothing is removed from the Bundle before writing.
 */
package fr.daltevio.libraries.scanner.zebra.datawedge

import android.os.Bundle
import scanner.ScannerUtils
import fr.daltevio.libraries.scanner.json.SymbologyConfig

/**
 * Holds the caller's map and Bundle by reference. The map is only read, by exact key, and the
 * Bundle is filled in place, so the caller finds the results in the same Bundle object once
 * setSymbologies returns. Map entries stored under any other name are ignored.
 */
class DataWedgeSymbologyConfigurator(private val symbologies: HashMap<String, SymbologyConfig>, private val bundle: Bundle) : ScannerUtils() {

    private var identifier: String? = null

    companion object {

        /*
        KEY for Symbologies to configure
         */
        private const val QRCODE: String = "decoder_qrcode"
        /**
         * These, together with QRCODE above, are the on/off keys. Each is written by exactly one
         * setter below, and some setters drive several of them from a single config, such as
         * CODE_39 with TRIOPTIC_39, or all seven 2D keys.
         */
        private const val AZTEC: String = "decoder_aztec"
        private const val TRIOPTIC_39: String = "decoder_trioptic39"
        private const val CODABAR: String = "decoder_codabar"
        private const val CODE_39: String = "decoder_code39"
        private const val CODE_11: String = "decoder_code11"
        private const val CODE_93: String = "decoder_code93"
        private const val UPC_A: String = "decoder_upca"
        private const val UPC_E0: String = "decoder_upce0"
        private const val UPC_E1: String = "decoder_upce1"
        private const val MICRO_QRCODE: String = "decoder_microqr"
        private const val MICRO_PDF: String = "decoder_micropdf"
        private const val DATA_MATRIX: String = "decoder_datamatrix"
        private const val MAXICODE: String = "decoder_maxicode"
        private const val MSI: String = "decoder_msi"
        private const val EAN_13: String = "decoder_ean13"
        private const val EAN_8: String = "decoder_ean8"
        private const val CODE_D25: String = "decoder_d2of5"
        private const val CODE_128: String = "decoder_code128"
        private const val CODE_I25: String = "decoder_i2of5"
        private const val MATRIX_25: String = "decoder_matrix_2of5"
        private const val GS1_DATABAR: String = "decoder_gs1_databar"
        private const val PDF417: String = "decoder_pdf417"
        private const val GS1_DATABAR_LIM: String = "decoder_gs1_databar_lim"
        private const val GS1_DATABAR_EXP: String = "decoder_gs1_databar_exp"

        /*
         KEY for CBR configuration
          */
        private const val CODABAR_REDUNDANCY: String = "decoder_codabar_redundancy"
        private const val CODABAR_CLSI_EDITING: String = "decoder_codabar_clsi_editing"
        private const val CODABAR_NOTIS_EDITING: String = "decoder_codabar_notis_editing"
        private const val CODABAR_LENGTH1: String = "decoder_codabar_length1"
        private const val CODABAR_LENGTH2: String = "decoder_codabar_length2"

        /*
      KEY for Code39 configuration
       */
        private const val CODE_39_VERIFY_CHECK_DIGIT: String = "decoder_code39_verify_check_digit"
        private const val CODE_39_REPORT_CHECK_DIGIT: String = "decoder_code39_report_check_digit"
        private const val CODE_39_FULL_ASCII: String = "decoder_code39_full_ascii"
        private const val CODE_39_REDUNDANCY: String = "decoder_code39_redundancy"
        private const val TRIOPTIC_39_REDUNDANCY: String = "decoder_trioptic39_redundancy"
        private const val CODE_39_CONVERT_TO_CODE32: String = "decoder_code39_convert_to_code32"
        private const val CODE_39_REPORT_CODE32_PREFIX: String = "decoder_code39_report_code32_prefix"
        private const val CODE_39_SECURITY_LEVEL: String = "decoder_code39_security_level"
        private const val CODE_39_LENGTH1: String = "decoder_code39_length1"
        private const val CODE_39_LENGTH2: String = "decoder_code39_length2"
        private const val CODE_39_MARGINLESS_DECODE: String = "decoder_code39_enable_marginless_decode"

        /*
       KEY for Code11 configuration
        */
        private const val CODE_11_REDUNDANCY: String = "decoder_code11_redundancy"
        private const val CODE_11_VERIFY_CHECK_DIGIT: String = "decoder_code11_verify_check_digit"
        private const val CODE_11_REPORT_CHECK_DIGIT: String = "decoder_code11_report_check_digit"
        private const val CODE_11_LENGTH1: String = "decoder_code11_length1"
        private const val CODE_11_LENGTH2: String = "decoder_code11_length2"

        /*
      KEY for Code93 configuration
       */
        private const val CODE_93_REDUNDANCY: String = "decoder_code93_redundancy"
        private const val CODE_93_LENGTH1: String = "decoder_code93_length1"
        private const val CODE_93_LENGTH2: String = "decoder_code93_length2"

        /*
     KEY for Code128 configuration
      */
        private const val CODE_128_REDUNDANCY: String = "decoder_code128_redundancy"
        private const val CODE_128_IGNORE_FNC4: String = "decoder_code128_ignore_fnc4"
        private const val CODE_128_PLAIN: String = "decoder_code128_enable_plain"
        private const val CODE_128_EAN_128: String = "decoder_code128_enable_ean128"
        private const val CODE_128_ISBT_128: String = "decoder_code128_enable_isbt128"
        private const val CODE_128_ISBT_TABLE: String = "decoder_code128_check_isbt_table"
        private const val CODE_128_CONCAT_MODE: String = "decoder_code128_isbt128_concat_mode"
        private const val CODE_128_SECURITY_LEVEL: String = "decoder_code128_security_level"
        private const val CODE_128_LENGTH1: String = "decoder_code128_length1"
        private const val CODE_128_LENGTH2: String = "decoder_code128_length2"
        private const val CODE_128_MARGINLESS_DECODE: String = "decoder_code128_enable_marginless_decode"

        /*
      KEY for D25 configuration
       */
        private const val MATRIX_25_REDUNDANCY: String = "decoder_matrix_2of5_redundancy"
        private const val MATRIX_25_VERIFY_CHECK_DIGIT: String = "decoder_matrix_2of5_verify_check_digit"
        private const val MATRIX_25_REPORT_CHECK_DIGIT: String = "decoder_matrix_2of5_report_check_digit"
        private const val CODE_D25_REDUNDANCY: String = "decoder_d2of5_redundancy"
        private const val CODE_D25_LENGTH1: String = "decoder_d2of5_length1"
        private const val CODE_D25_LENGTH2: String = "decoder_d2of5_length2"

        /*
       KEY for IL25 configuration
        */
        private const val CODE_I25_REPORT_CHECK_DIGIT: String = "decoder_i2of5_report_check_digit"
        private const val CODE_I25_REDUNDANCY: String = "decoder_i2of5_redundancy"
        private const val CODE_I25_FEBRABAN: String = "decoder_i2of5_enable_febraban"
        private const val CODE_I25_MARGINLESS_DECODE: String = "i20f5_enable_marginless_decode"
        private const val CODE_I25_SECURITY_LEVEL: String = "decoder_i2of5_security_level"
        private const val CODE_I25_CHECK_DIGIT: String = "decoder_i2of5_check_digit"
        private const val CODE_I25_CONVERT_TO_EAN13: String = "decoder_i2of5_convert_to_ean13"
        private const val CODE_I25_LENGTH1: String = "decoder_i2of5_length1"
        private const val CODE_I25_LENGTH2: String = "decoder_i2of5_length2"

        /*
       KEY for MSI configuration
        */
        private const val MSI_REPORT_CHECK_DIGIT: String = "decoder_msi_report_check_digit"
        private const val MSI_REDUNDANCY: String = "decoder_msi_redundancy"
        private const val MSI_CHECK_DIGIT: String = "decoder_msi_check_digit"
        private const val MSI_CHECK_DIGIT_SCHEME: String = "decoder_msi_check_digit_scheme"
        private const val MSI_LENGTH1: String = "decoder_msi_length1"
        private const val MSI_LENGTH2: String = "decoder_msi_length2"

        /*
        KEY for UPCE0 configuration
         */
        private const val UPC_E0_REPORT_CHECK_DIGIT: String = "decoder_upce0_report_check_digit"
        private const val UPC_E0_CONVERT_TO_UPCA: String = "decoder_upce0_convert_to_upca"
        private const val UPC_E0_PREAMBLE: String = "decoder_upce0_preamble"

        /*
      KEY for UPCE1 configuration
       */
        private const val UPC_E1_REPORT_CHECK_DIGIT: String = "decoder_upce1_report_check_digit"
        private const val UPC_E1_CONVERT_TO_UPCA: String = "decoder_upce1_convert_to_upca"
        private const val UPC_E1_PREAMBLE: String = "decoder_upce1_preamble"

        /*
     KEY for UPCA configuration
      */
        private const val UPC_A_REPORT_CHECK_DIGIT: String = "decoder_upca_report_check_digit"
        private const val UPC_A_PREAMBLE: String = "decoder_upca_preamble"

        /*
        KEY for EAN8 configuration
         */
        private const val EAN_8_CONVERT_TO_EAN_13: String = "decoder_ean8_convert_to_ean13"

        /*
        KEY for value
         */
        private const val TRUE: String = "true"
        /**
         * Every value put into the Bundle is a string. These two are used for flags, and digit
         * strings such as "0" to "3" are used for enumerated settings.
         */
        private const val FALSE: String = "false"
    }

    /**
     * Bridges the UInt flags of SymbologyConfig to the Int-based isOptionSet inherited from
     * ScannerUtils. toInt keeps the bit pattern, so flag values such as 4096 pass through
     * unchanged.
     */
    private fun isOptionSet(options: UInt, flag: UInt): Boolean = isOptionSet(options.toInt(), flag.toInt())

    /**
     * Returns the string form of a masked test rather than a Boolean, so it can go straight into
     * putString. Example: options 160 (128 + 32) with mask 64 gives 0, so the result is "false";
     * with mask 128 the result is "true".
     */
    private fun hasOption(options: UInt, mask: UInt): String {
        return if (options and mask == 0u) FALSE else TRUE
    }

    /**
     * Disables Codabar when the config is null or off. Otherwise it enables it with lengths and
     * three option keys taken from bits 128, 32 and 64.
     */
    private fun setCodabar(config: SymbologyConfig?) {
        if (config != null && config.on) {
            // getMinMax from ScannerUtils receives the fixed bounds 0 and 55 plus the configured
            // lengths, and returns the pair written as length1 and length2. Every setter that
            // writes lengths uses these same bounds.
            val minMax = getMinMax(0, 55, config.minLength, config.maxLength)
            bundle.putString(CODABAR, TRUE)
            bundle.putString(CODABAR_LENGTH1, minMax.first)
            bundle.putString(CODABAR_LENGTH2, minMax.second)
            // With no flags at all, only redundancy is written (as "true"). The CLSI and NOTIS
            // keys are then not written, so any value already in the Bundle under those keys
            // stays. Example: options 96 (64 + 32) gives CLSI "false", NOTIS "true" and redundancy
            // "true".
            if (config.options == 0u) {
                bundle.putString(CODABAR_REDUNDANCY, TRUE)
            } else {
                bundle.putString(CODABAR_CLSI_EDITING, hasOption(config.options, 128u))
                bundle.putString(CODABAR_NOTIS_EDITING, hasOption(config.options, 32u))
                bundle.putString(CODABAR_REDUNDANCY, hasOption(config.options, 64u))
            }
        } else {
            bundle.putString(CODABAR, FALSE)
        }
    }

    /**
     * Enables Code 11 with lengths, redundancy from bit 32, report check digit from bit 512, and a
     * verify mode chosen from bits 128 and 256.
     */
    private fun setCode11(config: SymbologyConfig?) {
        if (config != null && config.on) {
            val minMax = getMinMax(0, 55, config.minLength, config.maxLength)
            bundle.putString(CODE_11, TRUE)
            bundle.putString(CODE_11_LENGTH1, minMax.first)
            bundle.putString(CODE_11_LENGTH2, minMax.second)
            bundle.putString(CODE_11_REDUNDANCY, hasOption(config.options, 32u))
            bundle.putString(CODE_11_REPORT_CHECK_DIGIT, hasOption(config.options, 512u))
            // Bit 128 is tested before bit 256, so options 384 (both bits set) yields "1". With
            // neither bit set, the result is "0".
            val verifyCheckDigit = when {
                isOptionSet(config.options, 128u) -> "1"
                isOptionSet(config.options, 256u) -> "2"
                else -> "0"
            }
            bundle.putString(CODE_11_VERIFY_CHECK_DIGIT, verifyCheckDigit)
        } else {
            bundle.putString(CODE_11, FALSE)
        }
    }

    /**
     * Enables Code 128. When options is 0, the plain, EAN-128 and ISBT-128 variants are all forced
     * to "true". The remaining keys are always decoded from the flags, so options 0 also writes
     * redundancy "false", ISBT table "false", concat mode "0" and security level "1".
     */
    private fun setCode128(config: SymbologyConfig?) {
        if (config != null && config.on) {
            val minMax = getMinMax(0, 55, config.minLength, config.maxLength)
            val ean128: String
            val isbt128: String
            val plain: String
            if (config.options == 0u) {
                ean128 = TRUE
                isbt128 = TRUE
                plain = TRUE
            } else {
                // With any flag set, each variant follows its own bit: 2 for EAN-128, 4 for
                // ISBT-128 and 32 for plain. Example: options 2 enables only EAN-128.
                ean128 = hasOption(config.options, 2u)
                isbt128 = hasOption(config.options, 4u)
                plain = hasOption(config.options, 32u)
            }
            bundle.putString(CODE_128, TRUE)
            bundle.putString(CODE_128_LENGTH1, minMax.first)
            bundle.putString(CODE_128_LENGTH2, minMax.second)

            bundle.putString(CODE_128_REDUNDANCY, hasOption(config.options, 1u))
            bundle.putString(CODE_128_PLAIN, plain)
            bundle.putString(CODE_128_EAN_128, ean128)
            bundle.putString(CODE_128_ISBT_128, isbt128)

            bundle.putString(CODE_128_ISBT_TABLE, hasOption(config.options, 8u))

            // Concat mode takes the first matching bit, 64 before 128. Example: options 192 gives
            // "1".
            when {
                isOptionSet(config.options, 64u) -> bundle.putString(CODE_128_CONCAT_MODE, "1")
                isOptionSet(config.options, 128u) -> bundle.putString(CODE_128_CONCAT_MODE, "2")
                else -> bundle.putString(CODE_128_CONCAT_MODE, "0")
            }

            when {
                // Security level checks bits 512, 2048 and 4096 in that order and falls back to
                // "1". Example: options 2560 (512 + 2048) gives "0", because 512 wins.
                isOptionSet(config.options, 512u) -> bundle.putString(CODE_128_SECURITY_LEVEL, "0")
                isOptionSet(config.options, 2048u) -> bundle.putString(CODE_128_SECURITY_LEVEL, "2")
                isOptionSet(config.options, 4096u) -> bundle.putString(CODE_128_SECURITY_LEVEL, "3")
                else -> bundle.putString(CODE_128_SECURITY_LEVEL, "1")
            }
        } else {
            bundle.putString(CODE_128, FALSE)
        }
    }

    /**
     * A single config switches all seven 2D symbologies together; no lengths or options are read.
     * A null or off config writes "false" to every one of them.
     */
    private fun setCode2D(config: SymbologyConfig?) {
        val enable = if (config != null && config.on) TRUE else FALSE
        bundle.putString(PDF417, enable)
        bundle.putString(MICRO_PDF, enable)
        bundle.putString(DATA_MATRIX, enable)
        bundle.putString(AZTEC, enable)
        bundle.putString(MAXICODE, enable)
        bundle.putString(QRCODE, enable)
        bundle.putString(MICRO_QRCODE, enable)
    }

    /**
     * Enables Code 39 and Trioptic 39 together, sharing one pair of length keys, and disables both
     * together when the config is null or off.
     */
    private fun setCode39(config: SymbologyConfig?) {
        if (config != null && config.on) {
            val minMax = getMinMax(0, 55, config.minLength, config.maxLength)
            bundle.putString(CODE_39, TRUE)
            bundle.putString(TRIOPTIC_39, TRUE)
            bundle.putString(CODE_39_LENGTH1, minMax.first)
            bundle.putString(CODE_39_LENGTH2, minMax.second)
            // With no flags, only full ASCII is written (as "true"). Check-digit, redundancy, Code
            // 32 and security keys are then not written, so any earlier values in the Bundle
            // remain.
            if (config.options == 0u) {
                bundle.putString(CODE_39_FULL_ASCII, TRUE)
            } else {
                bundle.putString(CODE_39_VERIFY_CHECK_DIGIT, hasOption(config.options, 8u))
                bundle.putString(CODE_39_REPORT_CHECK_DIGIT, hasOption(config.options, 2u))
                bundle.putString(CODE_39_FULL_ASCII, hasOption(config.options, 1u))
                // Bit 64 drives both the Code 39 and the Trioptic 39 redundancy keys, so they
                // always receive the same value in this branch.
                bundle.putString(CODE_39_REDUNDANCY, hasOption(config.options, 64u))
                bundle.putString(TRIOPTIC_39_REDUNDANCY, hasOption(config.options, 64u))
                bundle.putString(CODE_39_CONVERT_TO_CODE32, hasOption(config.options, 4u))
                bundle.putString(CODE_39_REPORT_CODE32_PREFIX, hasOption(config.options, 2048u))
                // Bits 128, 512 and 1024 are checked in that order, with "1" as the fallback.
                // Example: options 1152 (1024 + 128) gives "0".
                val securityLevel = when {
                    isOptionSet(config.options, 128u) -> "0"
                    isOptionSet(config.options, 512u) -> "2"
                    isOptionSet(config.options, 1024u) -> "3"
                    else -> "1"
                }
                bundle.putString(CODE_39_SECURITY_LEVEL, securityLevel)
            }
        } else {
            bundle.putString(CODE_39, FALSE)
            bundle.putString(TRIOPTIC_39, FALSE)
        }
    }

    /**
     * Enables Code 93 with lengths and redundancy from bit 2. There is no special case for options
     * 0, which writes redundancy "false".
     */
    private fun setCode93(config: SymbologyConfig?) {
        if (config != null && config.on) {
            val minMax = getMinMax(0, 55, config.minLength, config.maxLength)
            bundle.putString(CODE_93, TRUE)
            bundle.putString(CODE_93_LENGTH1, minMax.first)
            bundle.putString(CODE_93_LENGTH2, minMax.second)
            bundle.putString(CODE_93_REDUNDANCY, hasOption(config.options, 2u))
        } else {
            bundle.putString(CODE_93, FALSE)
        }
    }

    /**
     * Drives both Matrix 2 of 5 and Discrete 2 of 5 from one config. Bit 1 sets both redundancy
     * keys. The Matrix report and verify check-digit keys are always "true", and only the Discrete
     * keys receive lengths.
     */
    private fun setD25(config: SymbologyConfig?) {
        if (config != null && config.on) {
            val minMax = getMinMax(0, 55, config.minLength, config.maxLength)
            bundle.putString(MATRIX_25, TRUE)
            bundle.putString(MATRIX_25_REDUNDANCY, hasOption(config.options, 1u))
            bundle.putString(MATRIX_25_REPORT_CHECK_DIGIT, TRUE)
            bundle.putString(MATRIX_25_VERIFY_CHECK_DIGIT, TRUE)
            bundle.putString(CODE_D25, TRUE)
            bundle.putString(CODE_D25_LENGTH1, minMax.first)
            bundle.putString(CODE_D25_LENGTH2, minMax.second)
            bundle.putString(CODE_D25_REDUNDANCY, hasOption(config.options, 1u))
        } else {
            bundle.putString(CODE_D25, FALSE)
            bundle.putString(MATRIX_25, FALSE)
        }
    }

    /**
     * Only enables or disables EAN-13; its options and lengths are not read.
     */
    private fun setEAN13(config: SymbologyConfig?) {
        val enable = if (config != null && config.on) TRUE else FALSE
        bundle.putString(EAN_13, enable)
    }

    /**
     * Besides enabling EAN-8, bit 32 decides conversion to EAN-13. Example: options 32 gives
     * "true", and options 0 gives "false".
     */
    private fun setEAN8(config: SymbologyConfig?) {
        if (config != null && config.on) {
            bundle.putString(EAN_8, TRUE)
            bundle.putString(EAN_8_CONVERT_TO_EAN_13, hasOption(config.options, 32u))
        } else {
            bundle.putString(EAN_8, FALSE)
        }
    }

    /**
     * Enables Interleaved 2 of 5 with lengths. When options is 0, only the check-digit mode "0" is
     * written.
     */
    private fun setI25(config: SymbologyConfig?) {
        if (config != null && config.on) {
            val minMax = getMinMax(0, 55, config.minLength, config.maxLength)
            bundle.putString(CODE_I25, TRUE)
            bundle.putString(CODE_I25_LENGTH1, minMax.first)
            bundle.putString(CODE_I25_LENGTH2, minMax.second)
            if (config.options == 0u) {
                bundle.putString(CODE_I25_CHECK_DIGIT, "0")
            } else {
                // The report check digit, redundancy and marginless keys follow bits 32, 16 and
                // 256. Example: options 48 sets report and redundancy to "true" and marginless to
                // "false".
                bundle.putString(CODE_I25_REPORT_CHECK_DIGIT, hasOption(config.options, 32u))
                bundle.putString(CODE_I25_REDUNDANCY, hasOption(config.options, 16u))
                bundle.putString(CODE_I25_MARGINLESS_DECODE, hasOption(config.options, 256u))
                // Check-digit mode takes bit 64 before bit 128, and security level takes 512, 2048
                // and 4096 in order with fallback "1". Example: options 2112 (2048 + 64) gives
                // check digit "1" and security "2".
                when {
                    isOptionSet(config.options, 64u) -> bundle.putString(CODE_I25_CHECK_DIGIT, "1")
                    isOptionSet(config.options, 128u) -> bundle.putString(CODE_I25_CHECK_DIGIT, "2")
                    else -> bundle.putString(CODE_I25_CHECK_DIGIT, "0")
                }
                when {
                    isOptionSet(config.options, 512u) -> bundle.putString(CODE_I25_SECURITY_LEVEL, "0")
                    isOptionSet(config.options, 2048u) -> bundle.putString(CODE_I25_SECURITY_LEVEL, "2")
                    isOptionSet(config.options, 4096u) -> bundle.putString(CODE_I25_SECURITY_LEVEL, "3")
                    else -> bundle.putString(CODE_I25_SECURITY_LEVEL, "1")
                }
            }
        } else {
            bundle.putString(CODE_I25, FALSE)
        }
    }

    /**
     * Enables MSI with lengths. When options is 0, both the check-digit count and the scheme are
     * "0" and the report and redundancy keys are not written.
     */
    private fun setMSI(config: SymbologyConfig?) {
        if (config != null && config.on) {
            val minMax = getMinMax(0, 55, config.minLength, config.maxLength)
            bundle.putString(MSI, TRUE)
            bundle.putString(MSI_LENGTH1, minMax.first)
            bundle.putString(MSI_LENGTH2, minMax.second)
            if (config.options == 0u) {
                bundle.putString(MSI_CHECK_DIGIT, "0")
                bundle.putString(MSI_CHECK_DIGIT_SCHEME, "0")
            } else {
                bundle.putString(MSI_REPORT_CHECK_DIGIT, hasOption(config.options, 16u))
                bundle.putString(MSI_REDUNDANCY, hasOption(config.options, 64u))
                // Each of these maps one bit to "1" or "0": bit 2 for the check digit and bit 4
                // for the scheme. Example: options 6 gives "1" for both.
                bundle.putString(MSI_CHECK_DIGIT, if (isOptionSet(config.options, 2u)) "1" else "0")
                bundle.putString(MSI_CHECK_DIGIT_SCHEME, if (isOptionSet(config.options, 4u)) "1" else "0")
            }
        } else {
            bundle.putString(MSI, FALSE)
        }
    }

    /**
     * When on, writes "true" to the base, limited and expanded GS1 DataBar keys. When null or off,
     * only the base key is written (as "false").
     */
    private fun setRSS(config: SymbologyConfig?) {
        if (config != null && config.on) {
            bundle.putString(GS1_DATABAR, TRUE)
            bundle.putString(GS1_DATABAR_LIM, TRUE)
            bundle.putString(GS1_DATABAR_EXP, TRUE)
        } else {
            bundle.putString(GS1_DATABAR, FALSE)
        }
    }

    /**
     * Enables UPC-A. When options is 0, it reports the check digit and sets the preamble to "1";
     * otherwise both come from the flags.
     */
    private fun setUPCA(config: SymbologyConfig?) {
        if (config != null && config.on) {
            bundle.putString(UPC_A, TRUE)
            if (config.options == 0u) {
                bundle.putString(UPC_A_REPORT_CHECK_DIGIT, TRUE)
                bundle.putString(UPC_A_PREAMBLE, "1")
            } else {
                bundle.putString(UPC_A_REPORT_CHECK_DIGIT, hasOption(config.options, 8u))
                // Bit 8 controls check-digit reporting. The preamble tests bit 512 before bit 2048
                // and falls back to "1". Example: options 2568 (2048 + 512 + 8) gives report
                // "true" and preamble "0".
                when {
                    isOptionSet(config.options, 512u) -> bundle.putString(UPC_A_PREAMBLE, "0")
                    isOptionSet(config.options, 2048u) -> bundle.putString(UPC_A_PREAMBLE, "2")
                    else -> bundle.putString(UPC_A_PREAMBLE, "1")
                }
            }
        } else bundle.putString(UPC_A, FALSE)
    }

    /**
     * Enables UPC-E0, with bit 64 for conversion to UPC-A and bit 1 for check-digit reporting. The
     * preamble is written only when bit 128, 512 or 256 matches, in that order. Example: options
     * 320 (256 + 64) gives convert "true" and preamble "2". Options 0 writes no preamble key at
     * all.
     */
    private fun setUPCE0(config: SymbologyConfig?) {
        if (config != null && config.on) {
            bundle.putString(UPC_E0, TRUE)
            bundle.putString(UPC_E0_CONVERT_TO_UPCA, hasOption(config.options, 64u))
            bundle.putString(UPC_E0_REPORT_CHECK_DIGIT, hasOption(config.options, 1u))
            when {
                isOptionSet(config.options, 128u) -> bundle.putString(UPC_E0_PREAMBLE, "0")
                isOptionSet(config.options, 512u) -> bundle.putString(UPC_E0_PREAMBLE, "1")
                isOptionSet(config.options, 256u) -> bundle.putString(UPC_E0_PREAMBLE, "2")
            }
        } else bundle.putString(UPC_E0, FALSE)
    }

    /**
     * Same bit layout and preamble priority as setUPCE0, but written to the UPC-E1 keys and driven
     * by its own map entry.
     */
    private fun setUPCE1(config: SymbologyConfig?) {
        if (config != null && config.on) {
            bundle.putString(UPC_E1, TRUE)
            bundle.putString(UPC_E1_CONVERT_TO_UPCA, hasOption(config.options, 64u))
            bundle.putString(UPC_E1_REPORT_CHECK_DIGIT, hasOption(config.options, 1u))
            when {
                isOptionSet(config.options, 128u) -> bundle.putString(UPC_E1_PREAMBLE, "0")
                isOptionSet(config.options, 512u) -> bundle.putString(UPC_E1_PREAMBLE, "1")
                isOptionSet(config.options, 256u) -> bundle.putString(UPC_E1_PREAMBLE, "2")
            }
        } else bundle.putString(UPC_E1, FALSE)
    }

    /**
     * Map names are exact and case-sensitive; a missing name reaches its setter as null and
     * disables that symbology. Calling this again on the same Bundle overwrites the keys it
     * writes, but keeps any key that an earlier call wrote and this call skips, such as a UPC-E
     * preamble.
     */
    internal fun setSymbologies(scannerIdentifier: String) {
        this.identifier = scannerIdentifier
        this.setUPCE0(symbologies["UPC_E0"])
        this.setUPCE1(symbologies["UPC_E1"])
        this.setUPCA(symbologies["UPC_A"])
        this.setEAN8(symbologies["EAN_8"])
        this.setEAN13(symbologies["EAN_13"])
        this.setMSI(symbologies["MSI"])
        this.setCodabar(symbologies["CODABAR"])
        this.setI25(symbologies["CODE_I25"])
        this.setD25(symbologies["CODE_D25"])
        this.setCode11(symbologies["CODE_11"])
        this.setCode93(symbologies["CODE_93"])
        this.setCode128(symbologies["CODE_128"])
        this.setCode39(symbologies["CODE_39"])
        this.setRSS(symbologies["RSS"])
        this.setCode2D(symbologies["CODE_2D"])
    }
}
