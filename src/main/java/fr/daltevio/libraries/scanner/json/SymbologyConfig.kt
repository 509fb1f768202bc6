/*
 * Holds the settings for one barcode symbology: whether it is on, a minimum and a maximum length,
 * and an options bitmask. The same JSON keys are mapped for both Jackson and Gson, so either
 * library reads and writes them. The companion object defines Int bit flags grouped by symbology.
 * A caller ORs the flags of the matching group into options. The meaning of a bit therefore
 * depends on which symbology this instance configures.
 */
package fr.daltevio.libraries.scanner.json

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Configuration pour une Symbology "de base"
 * (l'ensemble de Symbologies qui ont le même standard de configuration)
 *
 */
@JsonPropertyOrder(value = ["On", "MinLength", "MaxLength", "Options"])
class SymbologyConfig : Serializable {
    //Propriétés du JSONObject
    @JsonProperty("On")
    @SerializedName("On")
    var on: Boolean = false

    /**
     * Plain Int with a default of 0; this class does not check the range or that minLength is at
     * most maxLength, so values are serialized exactly as set.
     */
    @JsonProperty("MinLength")
    @SerializedName("MinLength")
    var minLength: Int = 0

    @JsonProperty("MaxLength")
    @SerializedName("MaxLength")
    var maxLength: Int = 0

    /**
     * Bitmask built from the companion flags. Those flags are Int while this field is UInt, so
     * each flag needs toUInt() before combining: UPC_A_TRANSLATE_EAN13 (1) or
     * UPC_A_REPORT_CHECK_DIGIT (8) gives 9u, and a flag is tested with (options and flag.toUInt())
     * != 0u.
     */
    @JsonProperty("Options")
    @SerializedName("Options")
    var options: UInt = 0u

    /**
     * Each group starts again from low bits, so one value means different things per symbology: 2
     * is UPC_A_COUPON_CODE_MODE_ENABLED for UPC-A but EAN_8_TWO_CHAR_ADDENDA_ENABLED for EAN-8.
     * The serialVersionUID must stay unchanged, or Java deserialization of previously stored
     * instances fails.
     */
    companion object {
        /**
         * La classe implémente l'interface Serializable
         */
        private val serialVersionUID = -2893742974027364332L

        //Misc codes
        /** Options UPCA  */
        const val UPC_A_TRANSLATE_EAN13 = 1
        /**
         * The UPC-A flags take bits 0 to 11, one bit each, so any mix can be ORed without overlap;
         * setting all of them gives 4095.
         */
        const val UPC_A_COUPON_CODE_MODE_ENABLED = 1 shl 1
        const val UPC_A_COMBINE_COUPON_CODE_MODE_ENABLED = 1 shl 2
        const val UPC_A_REPORT_CHECK_DIGIT = 1 shl 3
        const val UPC_A_NUMBER_SYSTEM_TRANSMIT_ENABLED = 1 shl 4
        const val UPC_A_TWO_CHAR_ADDENDA_ENABLED = 1 shl 5
        const val UPC_A_FIVE_CHAR_ADDENDA_ENABLED = 1 shl 6
        const val UPC_A_ADDENDA_REQUIRED_ENABLED = 1 shl 7
        const val UPC_A_ADDENDA_SEPARATOR_ENABLED = 1 shl 8
        const val UPC_A_PREAMBLE_NONE = 1 shl 9
        const val UPC_A_PREAMBLE_SYS_CHAR = 1 shl 10
        const val UPC_A_PREAMBLE_COUNTRY_AND_SYS_CHAR = 1 shl 11


        /** Options UPC E0  */
        const val UPC_E0_REPORT_CHECK_DIGIT = 1
        const val UPC_E0_NUMBER_SYSTEM_TRANSMIT_ENABLED = 1 shl 1
        const val UPC_E0_TWO_CHAR_ADDENDA_ENABLED = 1 shl 2
        const val UPC_E0_FIVE_CHAR_ADDENDA_ENABLED = 1 shl 3
        const val UPC_E0_ADDENDA_REQUIRED_ENABLED = 1 shl 4
        const val UPC_E0_ADDENDA_SEPARATOR_ENABLED = 1 shl 5
        const val UPC_E0_CONVERT_TO_UPCA = 1 shl 6
        const val UPC_E0_PREAMBLE_NONE = 1 shl 7
        /**
         * SYS_CHAR is bit 9 (512) and COUNTRY_AND_SYS_CHAR is bit 8 (256), so bit order does not
         * follow declaration order; refer to the constants by name, not by position.
         */
        const val UPC_E0_PREAMBLE_SYS_CHAR = 1 shl 9
        const val UPC_E0_PREAMBLE_COUNTRY_AND_SYS_CHAR = 1 shl 8

        /** Options UPC E1  */
        const val UPC_E1_REPORT_CHECK_DIGIT = 1
        /**
         * UPC-E1 reuses the UPC-E0 values for the options they share: convert 64, preamble none
         * 128, system char 512, country and system char 256.
         */
        const val UPC_E1_CONVERT_TO_UPCA = 1 shl 6
        const val UPC_E1_PREAMBLE_NONE = 1 shl 7
        const val UPC_E1_PREAMBLE_SYS_CHAR = 1 shl 9
        const val UPC_E1_PREAMBLE_COUNTRY_AND_SYS_CHAR = 1 shl 8

        /** Options EAN8  */
        const val EAN_8_CHECK_DIGIT_TRANSMIT_ENABLED = 1
        const val EAN_8_TWO_CHAR_ADDENDA_ENABLED = 1 shl 1
        const val EAN_8_FIVE_CHAR_ADDENDA_ENABLED = 1 shl 2
        const val EAN_8_ADDENDA_REQUIRED_ENABLED = 1 shl 3
        const val EAN_8_ADDENDA_SEPARATOR_ENABLED = 1 shl 4
        const val EAN_8_CONVERT_TO_EAN_13 = 1 shl 5

        /** Options EAN13  */
        const val EAN_13_CHECK_DIGIT_TRANSMIT_ENABLED = 1
        const val EAN_13_TWO_CHAR_ADDENDA_ENABLED = 1 shl 1
        const val EAN_13_FIVE_CHAR_ADDENDA_ENABLED = 1 shl 2
        const val EAN_13_ADDENDA_REQUIRED_ENABLED = 1 shl 3
        const val EAN_13_ADDENDA_SEPARATOR_ENABLED = 1 shl 4

        //1D codes
        /** Options Code 39  */
        const val CODE_39_FULL_ASCII = 1
        const val CODE_39_REPORT_CHECK_DIGIT = 1 shl 1
        const val CODE_39_CONVERT_TO_CODE_32 = 1 shl 2
        const val CODE_39_VERIFY_CHECK_DIGIT = 1 shl 3
        const val CODE_39_REDUNDANCY = 1 shl 6
        /**
         * A security level is stored as one of four separate bits (128, 256, 512, 1024), not as a
         * number 0 to 3 in a shared field.
         */
        const val CODE_39_SECURITY_LEVEL_0 = 1 shl 7
        const val CODE_39_SECURITY_LEVEL_1 = 1 shl 8
        const val CODE_39_SECURITY_LEVEL_2 = 1 shl 9
        const val CODE_39_SECURITY_LEVEL_3 = 1 shl 10
        const val CODE_39_REPORT_CODE32_PREFIX = 1 shl 11
        const val CODE_39_MARGINLESS_DECODE = 1 shl 12
        const val CODE_39_START_STOP_TRANSMIT_ENABLED = 1 shl 13
        const val CODE_39_CHECK_DIGIT_MODE_NO_CHECK = 1 shl 14
        /**
         * At 1 shl 15 = 32768, this is the highest flag in the class, well within the range of
         * both Int and UInt.
         */
        const val CODE_39_CHECK_DIGIT_MODE_CHECK_AND_STRIP = 1 shl 15

        /** Options Code 128  */
        const val CODE_128_REDUNDANCY = 1
        const val CODE_128_ENABLE_EAN_128 = 1 shl 1
        const val CODE_128_ENABLE_ISBT_128 = 1 shl 2
        const val CODE_128_CHECK_ISBT_TABLE = 1 shl 3
        const val CODE_128_ENABLE_PLAIN = 1 shl 5
        const val CODE_128_ISBT_CONCAT_MODE_ALWAYS = 1 shl 6
        const val CODE_128_ISBT_CONCAT_MODE_AUTO = 1 shl 7
        const val CODE_128_ISBT_CONCAT_MODE_NEVER = 1 shl 8
        const val CODE_128_SECURITY_LEVEL_0 = 1 shl 9
        const val CODE_128_SECURITY_LEVEL_1 = 1 shl 10
        const val CODE_128_SECURITY_LEVEL_2 = 1 shl 11
        const val CODE_128_SECURITY_LEVEL_3 = 1 shl 12
        const val CODE_128_MARGINLESS_DECODE = 1 shl 13
        const val CODE_128_IGNORE_FNC4 = 1 shl 14

        /** Options Code I25  */
        const val CODE_I25_REPORT_CHECK_DIGIT = 1 shl 5
        /**
         * The I25 flags are declared out of order but cover bits 0 through 13 once each, so the
         * union of all of them is 16383.
         */
        const val CODE_I25_REDUNDANCY = 1 shl 4
        const val CODE_I25_CONVERT_TO_EAN_13 = 1 shl 3
        const val CODE_I25_SECURITY_LEVEL_0 = 1 shl 9
        const val CODE_I25_SECURITY_LEVEL_1 = 1 shl 10
        const val CODE_I25_SECURITY_LEVEL_2 = 1 shl 11
        const val CODE_I25_SECURITY_LEVEL_3 = 1 shl 12
        const val CODE_I25_MARGINLESS_DECODE = 1 shl 8
        const val CODE_I25_FEBRABAN = 1 shl 13
        const val CODE_I25_CHECK_DIGIT_MODE_CHECK = 1 shl 1
        const val CODE_I25_CHECK_DIGIT_MODE_CHECK_AND_STRIP = 1 shl 2
        const val CODE_I25_VERIFY_CHECK_DIGIT_NO = 1
        const val CODE_I25_VERIFY_CHECK_DIGIT_OPCC = 1 shl 7
        const val CODE_I25_VERIFY_CHECK_DIGIT_USS = 1 shl 6

        /** Options Code D25  */
        const val CODE_D25_REDUNDANCY = 1

        /** Options Codabar  */
        const val CODABAR_START_STOP_TRANSMIT_ENABLED = 1
        const val CODABAR_CONCAT_ENABLED = 1 shl 1
        const val CODABAR_CHECK_DIGIT_MODE_NO_CHECK = 1 shl 2
        const val CODABAR_CHECK_DIGIT_MODE_CHECK = 1 shl 3
        const val CODABAR_CHECK_DIGIT_MODE_CHECK_AND_STRIP = 1 shl 4
        const val CODABAR_NOTIS_EDITING = 1 shl 5
        const val CODABAR_REDUNDANCY = 1 shl 6
        const val CODABAR_CLSI_EDITING = 1 shl 7

        /** Options Code 93  */
        const val CODE_93_REDUNDANCY = 1 shl 1

        /** Options Code 11  */
        const val CODE_11_REPORT_CHECK_DIGIT = 1 shl 9
        const val CODE_11_REDUNDANCY = 1 shl 5
        const val CODE_11_VERIFY_CHECK_DIGIT_NO = 1 shl 6
        const val CODE_11_VERIFY_CHECK_DIGIT_ONE = 1 shl 7
        const val CODE_11_VERIFY_CHECK_DIGIT_TWO = 1 shl 8
        const val CODE_11_CHECK_DIGIT_MODE_DOUBLE_DIGIT_CHECK_AND_STRIP = 1 shl 10
        const val CODE_11_CHECK_DIGIT_MODE_SINGLE_DIGIT_CHECK_AND_STRIP = 1 shl 11

        /** Options MSI  */
        const val MSI_CHECK_DIGIT_ONE = 1
        const val MSI_CHECK_DIGIT_TWO = 1 shl 1
        const val MSI_CHECK_DIGIT_SCHEME_MOD_10_10 = 1 shl 2
        const val MSI_CHECK_DIGIT_SCHEME_MOD_11_10 = 1 shl 3
        const val MSI_REPORT_CHECK_DIGIT = 1 shl 4
        const val MSI_REDUNDANCY = 1 shl 6
        const val MSI_CHECK_DIGIT_MODE_SINGLE_MOD_11_PLUS_MOD_10_CHECK_AND_STRIP = 1 shl 4
        const val MSI_CHECK_DIGIT_MODE_DOUBLE_MOD_10_CHECK_AND_STRIP = 1 shl 3
        const val MSI_CHECK_DIGIT_MODE_SINGLE_MOD_10_CHECK_AND_STRIP = 1 shl 5
        const val MSI_CHECK_DIGIT_MODE_NO_CHECK = 1
        const val MSI_CHECK_DIGIT_MODE_SINGLE_MOD_11_PLUS_MOD_10_CHECK = 1 shl 1
        const val MSI_CHECK_DIGIT_MODE_DOUBLE_MOD_10_CHECK = 1 shl 2
        const val MSI_CHECK_DIGIT_MODE_SINGLE_MOD_10_CHECK = 1 shl 6
    }
}
