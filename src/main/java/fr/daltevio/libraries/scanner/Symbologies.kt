/*
 * Maps the barcode symbology identifiers that different scanner vendors report onto one shared
 * integer code space held in ZalbeVel, and turns those integers back into names. Each vendor has a
 * nested class whose companion holds that vendor's identifier constants and a toZalbeVel
 * converter. Every converter returns ZalbeVel.UNKNOWN_SYMBOLOGY (100) when it finds no match.
 * anyToZalbeVel chooses a vendor table from Build.MANUFACTURER, falls back to the last table for
 * every device, and logs a single warning only when both lookups miss. No state is kept between
 * calls; everything else is compile-time constants.
 */
package fr.daltevio.libraries.scanner

import android.os.Build
import android.util.Log
import androidx.annotation.Keep

/**
 * A fake Enum class used to map any type of scanners symbologies to one unique symbology (as reported by 'zalbevel://')
 */
@Keep
class Symbologies {
    /**
     * Holds the log tag shared by every nested converter. Kotlin lets nested classes read the
     * outer companion's private members, so all warnings share one tag and differ only by the
     * vendor prefix inside the message.
     */
    companion object {
        private const val TAG = "Symbologies"
    }

    /**
     * Defines the common code space that every vendor table converts into. The values run from 1
     * to 29 plus the sentinel 100, and several names are aliases that share a value, so a code
     * cannot always be turned back into the exact name it came from.
     */
    @Keep
    class ZalbeVel {

        companion object {
            const val UPCE0 = 1
            const val UPCE1 = 2
            const val UPCA = 3
            const val EAN8 = 4
            const val EAN13 = 5
            const val MSI = 6
            const val CODABAR = 7
            const val CODE39 = 8
            const val TRIOPTIC39 = 9
            const val MATRIX_2OF5 = 10
            /**
             * D2OF5 and MATRIX_2OF5 are both 10. A lookup by value cannot tell them apart, and
             * toString(10) returns "D2OF5".
             */
            const val D2OF5 = 10
            const val I2OF5 = 11
            const val IATA2OF5 = 12
            const val CODE11 = 13
            const val CODE93 = 14
            const val ISBT128 = 15
            const val EAN128 = 16
            const val GS1_DATABAR = 17
            /**
             * DATABAR_COUPON shares 17 with GS1_DATABAR, so both report as "GS1_DATABAR" in
             * toString.
             */
            const val DATABAR_COUPON = 17
            const val GS1_DATABAR_LIM = 18
            const val GS1_DATABAR_EXP = 19
            const val PDF417 = 20
            const val DATAMATRIX = 21
            const val AZTEC = 22
            const val MAXICODE = 23
            const val QRCODE = 24
            const val MICRO_QRCODE = 25
            const val CODE32 = 26
            const val OCR = 27
            const val GS1_DATAMATRIX = 28
            const val GS1_QRCODE = 29
            /**
             * These three names are aliases rather than new codes: CODE128 is 15, COUPON is 3 and
             * TLC39 is 8. Any converter that returns one of them gives the same integer as the
             * original constant.
             */
            const val CODE128 = ISBT128
            const val COUPON = UPCA
            const val TLC39 = CODE39
            /**
             * This sentinel is returned by every converter on a miss. It sits outside the range 1
             * to 29, so it never collides with a real code. toString has no branch for it, so
             * toString(100) logs a warning and returns "UNKNOWN".
             */
            const val UNKNOWN_SYMBOLOGY = 100

            /**
             * Returns a 'zalbevel://' value (as Integer) of the given 'symbology' parameter
             * NOTE: 'symbology' can be anything depending on vendors but NOT a 'zalbevel://' code.
             *
             * @param symbology A barcode symbology
             * @return A 'zalbevel://' value (as Integer) of the given symbology
             */
            fun anyToZalbeVel(symbology: String?): Int {
                // The manufacturer is read again on every call. The when below matches it exactly
                // and case-sensitively against fixed strings, so a manufacturer spelled any other
                // way falls through to the else branch.
                val manufacturer = Build.MANUFACTURER
                // Each vendor table is called with warn set to false so that it stays silent. Two
                // different manufacturer strings are routed to the same vendor table.
                var ret = if (manufacturer != null) {
                    when (manufacturer) {
                        "CipherLab" -> CipherLab.toZalbeVel(symbology, false)
                        "Honeywell" -> Honeywell.toZalbeVel(symbology, false)
                        "Datalogic" -> DataLogic.toZalbeVel(symbology, false)
                        "Zebra Technologies" -> Zebra.toZalbeVel(symbology, false)
                        "Drametix_Electronics" -> Drametix.toZalbeVel(symbology, false)
                        "Foxconn" -> Honeywell.toZalbeVel(symbology, false)
                        else -> UNKNOWN_SYMBOLOGY
                    }
                } else {
                    // When there is no manufacturer, the vendor step is skipped and the value goes
                    // straight to the fallback below.
                    UNKNOWN_SYMBOLOGY
                }
                // fall back to the ProGlove names, whatever the device
                if (ret == UNKNOWN_SYMBOLOGY) {
                    // The fallback is also called with warn false. Example: on a device whose
                    // manufacturer matches no listed string, "GS1-128" gives 100 at the vendor
                    // step and then 16 (EAN128) here.
                    ret = ProGlove.toZalbeVel(symbology, false)
                }
                // This is reached only when both lookups returned 100, so a miss produces exactly
                // one warning. A null symbology misses every table and is logged as 'null'.
                if (ret == UNKNOWN_SYMBOLOGY) {
                    Log.w(TAG, "scanners:warnings:zalbevel: unknown symbology -> '$symbology'")
                }
                return ret
            }

            /**
             * Returns the name of the given 'zalbevel://' symbology code
             *
             * @param symbology a 'zalbevel://' symbology code
             * @return a String representation of the given symbology
             */
            @Keep
            fun toString(symbology: Int): String {
                // Every branch of the when, including else, assigns sym exactly once, which
                // Kotlin's definite-assignment check requires before the return.
                val sym: String

                // The argument is a zalbevel code, not a vendor string. Any value outside the
                // table logs a warning and yields "UNKNOWN".
                when (symbology) {
                    UPCE0       -> sym = "UPCE0"
                    UPCE1       -> sym = "UPCE1"
                    // Code 3 is also the COUPON alias, so a coupon conversion prints as "UPCA".
                    UPCA        -> sym = "UPCA"
                    EAN8        -> sym = "EAN8"
                    EAN13       -> sym = "EAN13"
                    MSI         -> sym = "MSI"
                    CODABAR     -> sym = "CODABAR"
                    // Code 8 is also the TLC39 alias, so a TLC39 conversion prints as "CODE39".
                    CODE39      -> sym = "CODE39"
                    TRIOPTIC39  -> sym = "TRIOPTIC39"
                    // This branch catches 10, which is the value of both D2OF5 and MATRIX_2OF5.
                    D2OF5       -> sym = "D2OF5"
                    I2OF5       -> sym = "I2OF5"
                    IATA2OF5    -> sym = "IATA2OF5"
                    CODE11      -> sym = "CODE11"
                    CODE93      -> sym = "CODE93"
                    // 15 prints as "CODE128" even though the branch constant is ISBT128. Both
                    // names are 15, so every ISBT128 result prints "CODE128" too.
                    ISBT128     -> sym = "CODE128"
                    EAN128      -> sym = "EAN128"
                    // 17 covers both GS1_DATABAR and DATABAR_COUPON.
                    GS1_DATABAR -> sym = "GS1_DATABAR"
                    GS1_DATABAR_LIM -> sym = "GS1_DATABAR_LIM"
                    GS1_DATABAR_EXP -> sym = "GS1_DATABAR_EXP"
                    PDF417      -> sym = "PDF417"
                    DATAMATRIX  -> sym = "DATAMATRIX"
                    AZTEC       -> sym = "AZTEC"
                    MAXICODE    -> sym = "MAXICODE"
                    QRCODE      -> sym = "QRCODE"
                    MICRO_QRCODE-> sym = "MICRO_QRCODE"
                    CODE32      -> sym = "CODE32"
                    OCR         -> sym = "OCR"
                    GS1_DATAMATRIX -> sym = "GS1_DATAMATRIX"
                    GS1_QRCODE  -> sym = "GS1_QRCODE"

                    else -> {
                        // The warning shows the raw integer. Negative numbers, 0 and the sentinel
                        // 100 all end here.
                        Log.w(TAG, "scanners:warnings:zalbevel: unknown symbology -> '$symbology'")
                        sym = "UNKNOWN"
                    }
                }

                return sym
            }
        }
    }

    /**
     * Vendor table keyed by "LABEL-TYPE-" prefixed strings. Many of the listed constants, such as
     * the postal and composite types, have no branch in the converter, so they resolve to 100.
     */
    @Keep
    class Zebra {

        companion object ZebraCompanion {
            const val UPCE0 = "LABEL-TYPE-UPCE0"
            const val UPCE1 = "LABEL-TYPE-UPCE1"
            const val UPCA = "LABEL-TYPE-UPCA"
            const val EAN8 = "LABEL-TYPE-EAN8"
            const val EAN13 = "LABEL-TYPE-EAN13"
            const val MSI = "LABEL-TYPE-MSI"
            const val CODABAR = "LABEL-TYPE-CODABAR"
            const val CODE39 = "LABEL-TYPE-CODE39"
            const val D2OF5 = "LABEL-TYPE-D2OF5"
            const val MATRIX_2OF5 = "LABEL-TYPE-MATRIX-2OF5"
            const val I2OF5 = "LABEL-TYPE-I2OF5"
            const val IATA2OF5 = "LABEL-TYPE-IATA2OF5"
            const val CODE11 = "LABEL-TYPE-CODE11"
            const val CODE93 = "LABEL-TYPE-CODE93"
            const val ISBT128 = "LABEL-TYPE-ISBT128"
            const val CODE128 = "LABEL-TYPE-CODE128"
            const val COUPON = "LABEL-TYPE-COUPON"
            const val EAN128 = "LABEL-TYPE-EAN128"
            const val DATABAR_COUPON = "LABEL-TYPE-DATABAR-COUPON"
            const val GS1_DATABAR = "LABEL-TYPE-GS1-DATABAR"
            const val GS1_DATABAR_EXP = "LABEL-TYPE-GS1-DATABAR-EXP"
            const val GS1_DATABAR_LIM = "LABEL-TYPE-GS1-DATABAR-LIM"
            const val PDF417 = "LABEL-TYPE-PDF417"
            const val MICROPDF = "LABEL-TYPE-MICROPDF"
            const val DATAMATRIX = "LABEL-TYPE-DATAMATRIX"
            const val AZTEC = "LABEL-TYPE-AZTEC"
            const val MAXICODE = "LABEL-TYPE-MAXICODE"
            const val QRCODE = "LABEL-TYPE-QRCODE"
            const val MICROQR = "LABEL-TYPE-MICROQR"
            const val CANPOSTAL = "LABEL-TYPE-CANPOSTAL"
            const val USPLANET = "LABEL-TYPE-USPLANET"
            const val USPOSTNET = "LABEL-TYPE-USPOSTNET"
            const val UKPOSTAL = "LABEL-TYPE-UKPOSTAL"
            const val CODE32 = "LABEL-TYPE-CODE32"
            const val COMPOSITE_AB = "LABEL-TYPE-COMPOSITE-AB"
            const val COMPOSITE_C = "LABEL-TYPE-COMPOSITE-C"
            const val CHINESE_2OF5 = "LABEL-TYPE-CHINESE-2OF5"
            const val AUSPOSTAL = "LABEL-TYPE-AUSPOSTAL"
            const val KOREAN_3OF5 = "LABEL-TYPE-KOREAN-3OF5"
            const val OCR = "LABEL-TYPE-OCR"
            const val SIGNATURE = "LABEL-TYPE-SIGNATURE"
            const val GRIDMATRIX = "LABEL-TYPE-GRIDMATRIX"
            const val WEBCODE = "LABEL-TYPE-WEBCODE"
            const val DUTCHPOSTAL = "LABEL-TYPE-DUTCHPOSTAL"
            const val MAILMARK = "LABEL-TYPE-MAILMARK"
            const val GS1_DATAMATRIX = "LABEL-TYPE-GS1-DATAMATRIX"
            const val GS1_QRCODE = "LABEL-TYPE-GS1-QRCODE"
            const val DOTCODE = "LABEL-TYPE-DOTCODE"
            const val HANXIN = "LABEL-TYPE-HANXIN"
            const val US4STATE = "LABEL-TYPE-US4STATE"
            const val US4STATE_FICS = "LABEL-TYPE-US4STATE-FICS"
            const val BOOKLAND = "LABEL-TYPE-BOOKLAND"
            const val TRIOPTIC39 = "LABEL-TYPE-TRIOPTIC39"
            const val TLC39 = "LABEL-TYPE-TLC39"
            const val JAPPOSTAL = "LABEL-TYPE-JAPPOSTAL"
            const val FINNISHPOSTAL_4S = "LABEL-TYPE-FINNISHPOSTAL-4S"
            const val UNDEFINED = "LABEL-TYPE-UNDEFINED"
            /**
             * This key has no branch in the converter, so it converts to 100.
             */
            const val MULTICODE_DATA_FORMAT = "MULTICODE-DATA-FORMAT"

            /**
             * Returns a 'zalbevel://' value (as Integer) of the given 'symbology' parameter
             *
             * @param symbology A manufacturer-specific string representing a barcode symbology
             * @return A 'zalbevel://' value (as Integer) of the given 'symbology'
             */
            fun toZalbeVel(symbology: String?): Int {
                // This public entry point logs unmapped values. anyToZalbeVel uses the internal
                // overload with warn off.
                return toZalbeVel(symbology, true)
            }

            /**
             * Matching uses exact String equality through when. The first equal branch wins, and a
             * string with different case or extra spaces misses.
             */
            internal fun toZalbeVel(symbology: String?, warn: Boolean): Int {
                // The value starts at the sentinel, so any input that no branch assigns, null
                // included, is returned as 100.
                var value = ZalbeVel.UNKNOWN_SYMBOLOGY

                if (symbology != null) {
                    when (symbology) {
                        UPCE0 -> value = ZalbeVel.UPCE0
                        UPCE1 -> value = ZalbeVel.UPCE1
                        UPCA -> value = ZalbeVel.UPCA
                        EAN8 -> value = ZalbeVel.EAN8
                        EAN13 -> value = ZalbeVel.EAN13
                        MSI -> value = ZalbeVel.MSI
                        CODABAR -> value = ZalbeVel.CODABAR
                        CODE39 -> value = ZalbeVel.CODE39
                        CODE93 -> value = ZalbeVel.CODE93
                        CODE11 -> value = ZalbeVel.CODE11
                        TRIOPTIC39 -> value = ZalbeVel.TRIOPTIC39
                        // "LABEL-TYPE-MATRIX-2OF5" and "LABEL-TYPE-D2OF5" both give 10.
                        MATRIX_2OF5 -> value = ZalbeVel.MATRIX_2OF5
                        D2OF5 -> value = ZalbeVel.D2OF5
                        I2OF5 -> value = ZalbeVel.I2OF5
                        IATA2OF5 -> value = ZalbeVel.IATA2OF5
                        // CODE128 and ISBT128 both land on 15. COUPON lands on UPCA (3),
                        // DATABAR_COUPON on GS1_DATABAR (17) and TLC39 on CODE39 (8), because
                        // those zalbevel constants are aliases.
                        CODE128 -> value = ZalbeVel.CODE128
                        ISBT128 -> value = ZalbeVel.ISBT128
                        COUPON -> value = ZalbeVel.COUPON
                        EAN128 -> value = ZalbeVel.EAN128
                        DATABAR_COUPON -> value = ZalbeVel.DATABAR_COUPON
                        GS1_DATABAR -> value = ZalbeVel.GS1_DATABAR
                        GS1_DATABAR_LIM -> value = ZalbeVel.GS1_DATABAR_LIM
                        GS1_DATABAR_EXP -> value = ZalbeVel.GS1_DATABAR_EXP
                        PDF417 -> value = ZalbeVel.PDF417
                        // MICROPDF has no zalbevel code of its own and reports as PDF417 (20).
                        MICROPDF -> value = ZalbeVel.PDF417
                        DATAMATRIX -> value = ZalbeVel.DATAMATRIX
                        AZTEC -> value = ZalbeVel.AZTEC
                        MAXICODE -> value = ZalbeVel.MAXICODE
                        QRCODE -> value = ZalbeVel.QRCODE
                        // MICROQR keeps its own code, 25, rather than merging into QRCODE (24).
                        MICROQR -> value = ZalbeVel.MICRO_QRCODE
                        CODE32 -> value = ZalbeVel.CODE32
                        OCR -> value = ZalbeVel.OCR
                        GS1_DATAMATRIX -> value = ZalbeVel.GS1_DATAMATRIX
                        GS1_QRCODE -> value = ZalbeVel.GS1_QRCODE
                        // "LABEL-TYPE-TLC39" gives 8, the same integer as "LABEL-TYPE-CODE39".
                        TLC39 -> value = ZalbeVel.TLC39
                    }
                }

                // warn is false only when called through anyToZalbeVel, which logs the miss
                // itself.
                if (value == ZalbeVel.UNKNOWN_SYMBOLOGY && warn) {
                    Log.w(TAG, "scanners:warnings:zebra: unknown symbology -> '$symbology'")
                }

                // The result is always either one of ZalbeVel's codes or 100; this method never
                // throws.
                return value
            }
        }
    }

    /**
     * Vendor table keyed by one-character identifier strings. Only the constants named in the
     * converter's when produce a code; all others convert to 100.
     */
    @Keep
    class Honeywell {

        companion object HoneywellCompanion {
            const val UPCE0 = ""
            const val UPCE1 = "E"
            const val UPCA = "c"
            const val EAN8 = "D"
            const val EAN13 = "d"
            const val MSI = "g"
            const val CODABAR = "a"
            const val CODE39 = "b"
            const val CODE39_TLC39 = "T"
            const val TRIOPTIC39 = "="
            const val CODE32 = "<"
            const val MATRIX_2OF5 = "m"
            const val D2OF5 = "f"
            const val I2OF5 = "e"
            const val IATA2OF5 = ""
            const val CODE11 = "h"
            const val CODE93 = "i"
            const val CODE128 = "j"
            const val ISBT128 = ""
            const val EAN128 = "I"
            const val GS1_DATABAR = "y"
            const val GS1_DATABAR_LIM = "{"
            const val GS1_DATABAR_EXP = "}"
            const val AZTEC = "z"
            const val MAXICODE = "x"
            const val QRCODE = "s"
            /**
             * MICROQR has the same value as QRCODE, and only QRCODE has a branch, so this
             * identifier gives 24, never MICRO_QRCODE (25).
             */
            const val MICROQR = "s"
            const val DATAMATRIX = "w"
            const val PDF417 = "r"
            const val SIGNATURE = ""
            const val MICROPDF = "R"
            const val US4STATE = ""
            const val US4STATE_FICS = ""
            const val GS1_DATAMATRIX = ""
            const val GS1_QRCODE = ""
            const val CANPOSTAL = ""
            const val USPLANET = ""
            const val USPOSTNET = ""
            const val UKPOSTAL = ""
            const val DUTCHPOSTAL = ""
            const val JAPPOSTAL = ""
            const val AUSPOSTAL = ""
            const val MULTICODE_DATA_FORMAT = ""
            const val OCR = ""
            const val COMPOSITE_AB = ""
            const val COMPOSITE_C = ""
            const val COUPON = ""
            const val TLC39 = ""
            const val CHINESE_2OF5 = ""
            const val KOREAN_3OF5 = ""
            const val DATABAR_COUPON = ""
            const val FINNISHPOSTAL_4S = ""
            const val BOOKLAND = ""
            const val HANXIN = ""
            const val GRIDMATRIX = ""
            const val DOTCODE = ""
            const val MAILMARK = ""
            const val WEBCODE = ""
            const val UNDEFINED = ""

            /**
             * Returns a 'zalbevel://' value (as Integer) of the given 'symbology' parameter
             *
             * @param symbology A manufacturer-specific string representing a barcode symbology
             * @return A 'zalbevel://' value (as Integer) of the given 'symbology'
             */
            fun toZalbeVel(symbology: String?): Int {
                // This public form logs its own misses. anyToZalbeVel uses the internal overload
                // with warn off instead.
                return toZalbeVel(symbology, true)
            }

            /**
             * Identifiers are single characters compared case-sensitively, so the letter's case
             * alone chooses the symbology.
             */
            internal fun toZalbeVel(symbology: String?, warn: Boolean): Int {
                var value = ZalbeVel.UNKNOWN_SYMBOLOGY

                if (symbology != null) {
                    when (symbology) {
                        // Because comparison is case-sensitive, "E" gives 2 (UPCE1) while "e"
                        // gives 11 (I2OF5).
                        UPCE1 -> value = ZalbeVel.UPCE1
                        UPCA -> value = ZalbeVel.UPCA
                        EAN8 -> value = ZalbeVel.EAN8
                        EAN13 -> value = ZalbeVel.EAN13
                        MSI -> value = ZalbeVel.MSI
                        CODABAR -> value = ZalbeVel.CODABAR
                        CODE39 -> value = ZalbeVel.CODE39
                        CODE32 -> value = ZalbeVel.CODE32
                        CODE93 -> value = ZalbeVel.CODE93
                        CODE11 -> value = ZalbeVel.CODE11
                        // "T" gives 8, the same code as "b" (CODE39), because TLC39 is an alias.
                        CODE39_TLC39 -> value = ZalbeVel.TLC39
                        TRIOPTIC39 -> value = ZalbeVel.TRIOPTIC39
                        MATRIX_2OF5 -> value = ZalbeVel.MATRIX_2OF5
                        D2OF5 -> value = ZalbeVel.D2OF5
                        I2OF5 -> value = ZalbeVel.I2OF5
                        // an empty symbology is reported as IATA 2 of 5
                        IATA2OF5 -> value = ZalbeVel.IATA2OF5
                        CODE128 -> value = ZalbeVel.CODE128
                        EAN128 -> value = ZalbeVel.EAN128
                        GS1_DATABAR -> value = ZalbeVel.GS1_DATABAR
                        GS1_DATABAR_LIM -> value = ZalbeVel.GS1_DATABAR_LIM
                        GS1_DATABAR_EXP -> value = ZalbeVel.GS1_DATABAR_EXP
                        PDF417 -> value = ZalbeVel.PDF417
                        // "R" and "r" both give 20, so the micro variant is merged into PDF417.
                        MICROPDF -> value = ZalbeVel.PDF417
                        DATAMATRIX -> value = ZalbeVel.DATAMATRIX
                        AZTEC -> value = ZalbeVel.AZTEC
                        MAXICODE -> value = ZalbeVel.MAXICODE
                        QRCODE -> value = ZalbeVel.QRCODE
                    }
                }

                // With warn true, a miss is logged under this vendor's message prefix together
                // with the raw input.
                if (value == ZalbeVel.UNKNOWN_SYMBOLOGY && warn) {
                    Log.w(TAG, "scanners:warnings:honeywell: unknown symbology -> '$symbology'")
                }

                return value
            }
        }
    }

    /**
     * Vendor table keyed by mixed-case, human-readable names that contain spaces. The strings must
     * match exactly, including case and spacing.
     */
    @Keep
    class DataLogic {

        companion object DataLogicCompanion {
            /**
             * Example of the exact match: "Code 39" matches here, but "CODE 39" misses.
             * anyToZalbeVel then finds "CODE 39" in the fallback table, so it still gives 8.
             */
            const val UPCE0 = "UPC-E"
            const val UPCE1 = "UPCE1"
            const val UPCA = "UPC-A"
            const val EAN8 = "EAN8"
            const val EAN13 = "EAN13"
            const val EAN128 = "EAN128"
            const val CODABAR = "Codabar"
            const val MSI = "MSI"
            const val CODE39 = "Code 39"
            const val CODE93 = "Code 93"
            const val CODE11 = "CODE11"
            const val CODE32 = "CODE32"
            const val MATRIX_2OF5 = "MATRIX-2OF5"
            const val D2OF5 = "D2OF5"
            const val I2OF5 = "I2OF5"
            const val IATA2OF5 = "Interleaved 2 of 5"
            const val EAN13_5_EXT = "EAN-13 + 5 Ext"
            const val COUPON = "COUPON"
            const val BOOKLAND = "BOOKLAND"
            const val CODE128 = "Code 128"
            const val GS1_DATABAR = "GS1 DataBar"
            const val GS1_DATABAR_LIM = "GS1 DataBar Limited"
            const val GS1_DATABAR_EXP = "GS1 DataBar Expanded"
            const val GS1_DATABAR_14 = "GS1 DataBar-14"
            const val DATABAR_COUPON = "DATABAR-COUPON"
            const val TLC39 = "TLC39"
            const val TRIOPTIC39 = "TRIOPTIC39"
            const val ISBT128 = "ISBT128"
            const val PDF417 = "PDF417"
            const val MICROPDF = "MICROPDF"
            const val MAXICODE = "MAXICODE"
            const val AZTEC = "Aztec"
            const val QRCODE = "QR Code"
            const val MICROQR = "MICROQR"
            const val DATAMATRIX = "Data Matrix"
            const val GS1_DATAMATRIX = "GS1-DATAMATRIX"
            const val GS1_QRCODE = "GS1-QRCODE"
            const val OCR = "OCR"

            /**
             * Returns a 'zalbevel://' value (as Integer) of the given 'symbology' parameter
             *
             * @param symbology A manufacturer-specific string representing a barcode symbology
             * @return A 'zalbevel://' value (as Integer) of the given 'symbology'
             */
            fun toZalbeVel(symbology: String?): Int {
                return toZalbeVel(symbology, true)
            }

            /**
             * Like the other vendor converters, this compares whole strings and returns 100 for
             * null or any unlisted name, such as the BOOKLAND constant.
             */
            internal fun toZalbeVel(symbology: String?, warn: Boolean): Int {
                var value = ZalbeVel.UNKNOWN_SYMBOLOGY

                if (symbology != null) {
                    when (symbology) {
                        UPCE0 -> value = ZalbeVel.UPCE0
                        UPCE1 -> value = ZalbeVel.UPCE1
                        UPCA -> value = ZalbeVel.UPCA
                        EAN8 -> value = ZalbeVel.EAN8
                        // The plain EAN-13 name and the "+ 5 Ext" name both give 5, so the add-on
                        // is not kept in the result.
                        EAN13, EAN13_5_EXT -> value = ZalbeVel.EAN13
                        MSI -> value = ZalbeVel.MSI
                        CODABAR -> value = ZalbeVel.CODABAR
                        CODE39 -> value = ZalbeVel.CODE39
                        CODE32 -> value = ZalbeVel.CODE32
                        CODE93 -> value = ZalbeVel.CODE93
                        CODE11 -> value = ZalbeVel.CODE11
                        TLC39 -> value = ZalbeVel.TLC39
                        TRIOPTIC39 -> value = ZalbeVel.TRIOPTIC39
                        MATRIX_2OF5 -> value = ZalbeVel.MATRIX_2OF5
                        D2OF5 -> value = ZalbeVel.D2OF5
                        I2OF5 -> value = ZalbeVel.I2OF5
                        IATA2OF5 -> value = ZalbeVel.IATA2OF5
                        CODE128 -> value = ZalbeVel.CODE128
                        ISBT128 -> value = ZalbeVel.ISBT128
                        COUPON -> value = ZalbeVel.COUPON
                        EAN128 -> value = ZalbeVel.EAN128
                        DATABAR_COUPON -> value = ZalbeVel.DATABAR_COUPON
                        GS1_DATABAR -> value = ZalbeVel.GS1_DATABAR
                        // "GS1 DataBar-14" and "GS1 DataBar" both give 17.
                        GS1_DATABAR_14 -> value = ZalbeVel.GS1_DATABAR
                        GS1_DATABAR_LIM -> value = ZalbeVel.GS1_DATABAR_LIM
                        GS1_DATABAR_EXP -> value = ZalbeVel.GS1_DATABAR_EXP
                        PDF417 -> value = ZalbeVel.PDF417
                        // "MICROPDF" gives 20, the same as "PDF417".
                        MICROPDF -> value = ZalbeVel.PDF417
                        DATAMATRIX -> value = ZalbeVel.DATAMATRIX
                        AZTEC -> value = ZalbeVel.AZTEC
                        MAXICODE -> value = ZalbeVel.MAXICODE
                        QRCODE -> value = ZalbeVel.QRCODE
                        MICROQR -> value = ZalbeVel.MICRO_QRCODE
                        OCR -> value = ZalbeVel.OCR
                        GS1_DATAMATRIX -> value = ZalbeVel.GS1_DATAMATRIX
                        GS1_QRCODE -> value = ZalbeVel.GS1_QRCODE
                    }
                }

                // This logs only on the public path; calls made through anyToZalbeVel pass warn
                // false.
                if (value == ZalbeVel.UNKNOWN_SYMBOLOGY && warn) {
                    Log.w(TAG, "scanners:warnings:datalogic: unknown symbology -> '$symbology'")
                }

                return value
            }
        }
    }

    /**
     * Vendor table keyed by decimal number strings. They are compared as text and never parsed, so
     * "069" or " 69" does not match "69" and converts to 100.
     */
    @Keep
    class Drametix {

        companion object DrametixCompanion {
            const val UPC_E0 = "69"
            const val EAN_8 = "68"
            const val UPC_A = "99"
            const val EAN13 = "100"
            const val INTERLEAVED_25 = "101"
            const val CODE_128 = "106"
            const val GS1_128_EAN_128 = "73"
            const val CODE_39 = "98"
            const val CODABAR_NW7 = "97"
            const val AZTEC = "122"
            const val GS1_DATABAR = "121"
            const val GS1_DATABAR_LIMITED_RSS_LIMITED = "123"
            const val GS1_DATABAR_OMNIDIRECTIONAL_RSS_14 = "125"
            const val MAXICODE = "120"
            const val QR_CODE = "115"
            const val DATA_MATRIX = "119"
            const val PDF417 = "114"

            /**
             * Returns a 'zalbevel://' value (as Integer) of the given 'symbology' parameter
             *
             * @param symbology A manufacturer-specific string representing a barcode symbology
             * @return A 'zalbevel://' value (as Integer) of the given 'symbology'
             */
            fun toZalbeVel(symbology: String?): Int {
                return toZalbeVel(symbology, true)
            }

            /**
             * Only the seventeen listed strings produce a code; any other string, and null,
             * returns 100.
             */
            internal fun toZalbeVel(symbology: String?, warn: Boolean): Int {
                var value = ZalbeVel.UNKNOWN_SYMBOLOGY

                if (symbology != null) {
                    when (symbology) {
                        UPC_E0 -> value = ZalbeVel.UPCE0
                        EAN_8 -> value = ZalbeVel.EAN8
                        UPC_A -> value = ZalbeVel.UPCA
                        EAN13 -> value = ZalbeVel.EAN13
                        INTERLEAVED_25 -> value = ZalbeVel.IATA2OF5
                        CODE_128 -> value = ZalbeVel.CODE128
                        GS1_128_EAN_128 -> value = ZalbeVel.EAN128
                        CODE_39 -> value = ZalbeVel.CODE39
                        CODABAR_NW7 -> value = ZalbeVel.CODABAR
                        AZTEC -> value = ZalbeVel.AZTEC
                        // "121" and "125" both give 17 (GS1_DATABAR).
                        GS1_DATABAR,
                        GS1_DATABAR_OMNIDIRECTIONAL_RSS_14 -> value = ZalbeVel.GS1_DATABAR
                        GS1_DATABAR_LIMITED_RSS_LIMITED -> value = ZalbeVel.GS1_DATABAR_LIM
                        MAXICODE -> value = ZalbeVel.MAXICODE
                        QR_CODE -> value = ZalbeVel.QRCODE
                        DATA_MATRIX -> value = ZalbeVel.DATAMATRIX
                        PDF417 -> value = ZalbeVel.PDF417
                    }
                }

                // The warning quotes the input string exactly as it was received.
                if (value == ZalbeVel.UNKNOWN_SYMBOLOGY && warn) {
                    Log.w(TAG, "scanners:warnings:drametix: unknown symbology -> '$symbology'")
                }

                return value
            }
        }
    }

    /**
     * Vendor table keyed by identifier characters. The converter accepts either the decimal code
     * of such a character as a string, or one of a few fixed names.
     */
    @Keep
    class CipherLab {

        companion object CipherLabCompanion {
            /**
             * Identifier characters. toZalbeVel compares each one with the character whose code is
             * the numeric input string, for example 'A' (65) for Code 39.
             */
            const val UPC_E0 = 'J'
            const val UPC_E0_WITH_ADDON_2 = 'K'
            const val UPC_E0_WITH_ADDON_5 = 'L'
            const val UPC_E1 = 'a'
            const val UPC_E1_WITH_ADDON_2 = 'b'
            const val UPC_E1_WITH_ADDON_5 = 'c'
            const val EAN_8 = 'M'
            const val EAN_8_WITH_ADDON_2 = 'N'
            const val EAN_8_WITH_ADDON_5 = 'O'
            const val EAN_13_ALSO_UPC_A_CCD_LASER = 'P'
            const val EAN_13_WITH_ADDON_2 = 'Q'
            const val EAN_13_WITH_ADDON_5 = 'R'
            const val UPC_A = '^'
            const val UPC_A_WITH_ADDON_2 = '_'
            const val UPC_A_WITH_ADDON_5 = '\u2018'
            const val BOOKLAND_EAN = 'f'
            const val TELEPEN = 'Z'
            const val CODE_39 = 'A'
            const val CODE_39_FULL_ASCII = 'h'
            const val FRENCH_PHARMACODE_CIP_39 = 'C'
            const val ITALIAN_PHARMACODE_CODE_32 = 'B'
            const val CODABAR_NW7 = 'G'
            const val CODE_93 = 'H'
            const val INTERLEAVED_25 = 'E'
            const val ISSN = '9'
            const val CHINESE_25 = 'y'
            const val KOREAN_3_OF_5 = '8'
            const val MATRIX_25 = 'F'
            const val INDUSTRIAL_25 = 'D'
            const val INDUSTRIAL_25_DISCRETE_25 = 'j'
            const val IATANOTE_CODE_25_ON_FLIGHT_TICKETS = 'i'
            const val MSI = 'S'
            const val PLESSEY = 'T'
            const val CODE_11 = 'g'
            const val CODE_128 = 'I'
            const val GS1_128_EAN_128 = 'U'
            const val ISBT_128 = '@'
            const val ISBT_128_CONCATENATION = '?'
            const val COMPOSITE_CC_A = '/'
            const val COMPOSITE_CC_B = '7'
            const val COMPOSITE_CC_C = 'v'
            const val TLC_39_TCIF_LINKED_CODE_39 = 'd'
            const val TRIOPTIC_CODE_39 = 'e'
            const val COUPON_CODE = 'x'
            const val GS1_DATABAR_EXPANDED_RSS_EXPANDED = ']'
            const val GS1_DATABAR_LIMITED_RSS_LIMITED = '\\'
            const val GS1_DATABAR_OMNIDIRECTIONAL_RSS_14 = '['
            const val PDF417 = 'k'
            const val MACRO_PDF = 'w'
            const val MICROPDF417 = 'l'
            const val MACRO_MICROPDF417 = '~'
            const val DATA_MATRIX = 'm'
            const val AZTEC = 'z'
            const val MAXICODE = 'n'
            const val QR_CODE = 'o'
            const val MICROQR = '{'
            const val AUSTRALIAN_POSTAL = 't'
            const val US_PLANET = 'q'
            const val US_POSTNET = 'p'
            const val UPU_FICS_POSTAL = '}'
            const val UK_POSTAL = 'r'
            const val DUTCH_POSTAL = 'u'
            const val JAPAN_POSTAL = 's'
            const val USPS_4CB_ONE_CODE_INTELLIGENT_MAIL = '|'

            /**
             * Returns a 'zalbevel://' value (as Integer) of the given 'symbology' parameter
             *
             * @param symbology A manufacturer-specific string representing a barcode symbology
             * @return A 'zalbevel://' value (as Integer) of the given 'symbology'
             */
            fun toZalbeVel(symbology: String?): Int {
                return toZalbeVel(symbology, true)
            }

            /**
             * The input is parsed as an Int first. Only when parsing fails, or the input is null,
             * is it looked up in the name table.
             */
            internal fun toZalbeVel(symbology: String?, warn: Boolean): Int {
                var value = ZalbeVel.UNKNOWN_SYMBOLOGY

                // the symbology is either a character code given as a number or a plain name
                var symInt: Int? = null
                // toInt throws NumberFormatException for text that is not an integer or that is
                // outside the Int range. The catch leaves symInt null, so such input goes to the
                // name table.
                try {
                    symInt = symbology?.toInt()
                } catch (ex: NumberFormatException) { /* nop */ }

                // A null input also takes this branch, where when(null) matches no name and leaves
                // 100. A string that parses as a number never reaches the name table.
                if (symbology == null || symInt == null) {
                    when (symbology) {
                        "Code 11" -> value = ZalbeVel.CODE11
                        "UPC-A + 2" -> value = ZalbeVel.UPCA
                        "GS1 Databar-14" -> value = ZalbeVel.GS1_DATABAR
                        "Micro PDF417" -> value = ZalbeVel.PDF417
                        "Aztec Code" -> value = ZalbeVel.AZTEC
                        "Data Matrix" -> value = ZalbeVel.DATAMATRIX
                        "UPC-E1 + 2" -> value = ZalbeVel.UPCE1
                        "QR Code" -> value = ZalbeVel.QRCODE
                        "GS1 DataBar Expanded" -> value = ZalbeVel.GS1_DATABAR_EXP
                        "GS1 DataBar Limited" -> value = ZalbeVel.GS1_DATABAR_LIM
                        "Discrete 2 o 5" -> value = ZalbeVel.D2OF5
                        "Maxicode" -> value = ZalbeVel.MAXICODE
                        "Trioptic 39" -> value = ZalbeVel.TRIOPTIC39
                    }
                } else {
                    when (symInt.toChar()) {
                        // The plain and add-on identifiers all give the same code. For example,
                        // "75" becomes 'K' and also gives 1.
                        UPC_E0, UPC_E0_WITH_ADDON_2, UPC_E0_WITH_ADDON_5 -> value = ZalbeVel.UPCE0
                        UPC_E1, UPC_E1_WITH_ADDON_2, UPC_E1_WITH_ADDON_5 -> value = ZalbeVel.UPCE1
                        UPC_A, UPC_A_WITH_ADDON_2, UPC_A_WITH_ADDON_5 -> value = ZalbeVel.UPCA
                        EAN_8, EAN_8_WITH_ADDON_2, EAN_8_WITH_ADDON_5 -> value = ZalbeVel.EAN8
                        // The literal '9' is the same character as the ISSN constant, so "57"
                        // gives 5 (EAN13).
                        EAN_13_ALSO_UPC_A_CCD_LASER, EAN_13_WITH_ADDON_2, EAN_13_WITH_ADDON_5,'9' -> value = ZalbeVel.EAN13
                        MSI -> value = ZalbeVel.MSI
                        CODABAR_NW7 -> value = ZalbeVel.CODABAR
                        CODE_39 -> value = ZalbeVel.CODE39
                        CODE_93 -> value = ZalbeVel.CODE93
                        // "69" ('E') and the identifier 'i' both give 12 (IATA2OF5).
                        INTERLEAVED_25, IATANOTE_CODE_25_ON_FLIGHT_TICKETS -> value = ZalbeVel.IATA2OF5
                        CODE_11 -> value = ZalbeVel.CODE11
                        CODE_128 -> value = ZalbeVel.CODE128
                        // The plain and concatenated ISBT identifiers both give 15.
                        ISBT_128, ISBT_128_CONCATENATION -> value = ZalbeVel.ISBT128
                        TRIOPTIC_CODE_39 -> value = ZalbeVel.TRIOPTIC39
                        PDF417, MICROPDF417, MACRO_MICROPDF417 -> value = ZalbeVel.PDF417
                        DATA_MATRIX -> value = ZalbeVel.DATAMATRIX
                        AZTEC -> value = ZalbeVel.AZTEC
                        MAXICODE -> value = ZalbeVel.MAXICODE
                        QR_CODE -> value = ZalbeVel.QRCODE
                        MICROQR -> value = ZalbeVel.MICRO_QRCODE
                        // Both 2-of-5 identifiers here give 10, the value shared by D2OF5 and
                        // MATRIX_2OF5.
                        MATRIX_25 -> value = ZalbeVel.D2OF5
                        INDUSTRIAL_25_DISCRETE_25 -> value = ZalbeVel.D2OF5
                        GS1_DATABAR_LIMITED_RSS_LIMITED -> value = ZalbeVel.GS1_DATABAR_LIM
                        GS1_DATABAR_EXPANDED_RSS_EXPANDED -> value = ZalbeVel.GS1_DATABAR_EXP
                        GS1_DATABAR_OMNIDIRECTIONAL_RSS_14 -> value = ZalbeVel.GS1_DATABAR
                        GS1_128_EAN_128 -> value = ZalbeVel.EAN128
                    }
                }

                // For a numeric miss, the warning shows both the raw string and the parsed
                // integer. For a name miss, or null input, it shows only the string.
                if (value == ZalbeVel.UNKNOWN_SYMBOLOGY && warn) {
                    if (symInt != null) {
                        Log.w(TAG, "scanners:warnings:cipherlab: unknown symbology -> '$symbology' / '$symInt'")
                    } else {
                        Log.w(TAG, "scanners:warnings:cipherlab: unknown symbology -> '$symbology'")
                    }
                }

                return value
            }
        }
    }

    /**
     * Fallback table keyed by upper-case descriptive names. Many of its constants are variants,
     * such as composites, add-ons and macro forms, that collapse onto a base code.
     */
    @Keep
    class ProGlove {
        /**
         * This table is also consulted for every device by anyToZalbeVel after the vendor table
         * misses. A string listed both here and in that vendor's table resolves through the vendor
         * table.
         */
        companion object ProGloveCompanion {
            const val COMPOSITE_A_EAN13 = "COMPOSITE (CC-A + EAN-13)"
            const val EAN13_PLUS_2 = "EAN-13 + 2"
            const val EAN13_PLUS_5 = "EAN-13 + 5"
            const val EAN13 = "EAN-13"
            const val COMPOSITE_A_EAN8 = "COMPOSITE (CC-A + EAN-8)"
            const val EAN8_PLUS_2 = "EAN-8 + 2"
            const val EAN8_PLUS_5 = "EAN-8 + 5"
            const val EAN8 = "EAN-8"
            const val UPCE0_PLUS_2 = "UPCE + 2"
            const val UPCE_PLUS_5 = "UPCE + 5"
            const val UPCE0 = "UPCE 3"
            const val UPCE1_PLUS_2 = "UPCE1 + 2"
            const val UPCE1_PLUS_5 = "UPCE1 + 5"
            const val UPCE1 = "UPCE1"
            const val COMPOSITE_A_UPCE = "COMPOSITE (CC-A + UPC-E)"
            const val UPCA_PLUS_2 = "UPCA + 2"
            const val UPCA_PLUS_5 = "UPCA + 5"
            const val UPCA = "UPCA"
            const val COMPOSITE_A_UPCA = "COMPOSITE (CC-A + UPC-A)"
            const val CODE32 = "CODE 32"
            const val COMPOSITE_B_EAN13 = "COMPOSITE (CC-B + EAN-13)"
            const val COMPOSITE_B_EAN8 = "COMPOSITE (CC-B + EAN-8)"
            const val COMPOSITE_B_UPCE = "COMPOSITE (CC-B + UPC-E)"
            const val COMPOSITE_B_UPCA = "COMPOSITE (CC-B + UPC-A)"
            const val MSI = "MSI"
            const val CODABAR = "CODABAR"
            const val TRIOPTIC39 = "TRIOPTIC"
            const val CODE39 = "CODE 39"
            const val CODE39_FULL_ASCII = "CODE 39 FULL ASCII"
            const val D2OF5 = "D25"
            const val I2OF5 = "ITF"
            const val IATA2OF5 = "IATA"
            const val CODE11 = "CODE 11"
            const val CODE93 = "CODE 93"
            const val CODE128 = "CODE 128"
            const val ISBT128 = "ISBT-128"
            const val ISBT128_CONCAT = "ISBT-128 CONCAT."
            const val EAN128 = "GS1-128"
            const val COMPOSITE_B_GS1_DATABAR = "COMPOSITE (CC-B + GS1 DATABAR-14)"
            const val COMPOSITE_A_GS1_DATABAR = "COMPOSITE (CC-A + GS1 DATABAR-14)"
            const val GS1_DATABAR = "GS1 DATABAR-14"
            const val RSS_GS1_DATABAR = "RSS (GS1 DATABAR) EXPANDED COUPON"
            const val COMPOSITE_B_GS1_DATABAR_LIM = "COMPOSITE (CC-B + GS1 DATABAR LIMITED)"
            const val GS1_DATABAR_LIM = "GS1 DATABAR LIMITED"
            const val COMPOSITE_A_GS1_DATABAR_LIM = "COMPOSITE (CC-A + GS1 DATABAR LIMITED)"
            const val COMPOSITE_B_GS1_DATABAR_EXP = "COMPOSITE (CC-B + GS1 DATABAR EXPANDED)"
            const val GS1_DATABAR_EXP = "GS1 DATABAR EXPANDED"
            const val COMPOSITE_A_GS1_DATABAR_EXP = "COMPOSITE (CC-A + GS1 DATABAR EXPANDED)"
            const val PDF417 = "PDF-417"
            const val MACRO_PDF417 = "MACRO PDF-417"
            const val MICROPDF = "MICRO PDF"
            const val MICRO_PDF_CCA = "MICRO PDF CCA"
            const val DATAMATRIX = "DATA MATRIX"
            const val GS1_DATAMATRIX = "GS1 DATAMATRIX"
            const val AZTEC = "AZTEC CODE"
            const val MAXICODE = "MAXICODE"
            const val QRCODE = "QR CODE"
            const val UPCD = "UPCD"
            const val CODE16K = "CODE 16K"
            const val CODE49 = "CODE 49"
            const val C_2_OF_5 = "C 2 OF 5"
            const val NW7 = "NW7"
            const val COUPON = "COUPON CODE"
            const val USPOSTNET = "POSTNET (US)"
            const val USPLANET = "PLANET (US)"
            const val UKPOSTAL = "POSTAL (UK)"
            const val JAPPOSTAL = "POSTAL (JAPAN)"
            const val AUSPOSTAL = "POSTAL (AUSTRALIA)"
            const val DUTCHPOSTAL = "POSTAL (DUTCH)"
            const val HAN_XIN = "HAN XIN"
            const val AZTEC_RUNE_CODE = "AZTEC RUNE CODE"
            const val SCANLET_WEBCODE = "SCANLET WEBCODE"
            const val CUE_CAT_CODE = "CUE CAT CODE"
            const val US4STATE = "4STATE US"
            const val US4STATE_FICS = "4STATE US4"
            const val OCRB = "OCRB"
            const val MULTIPACKET_FORMAT = "MULTIPACKET FORMAT"
            const val MATRIX_2OF5 = "MATRIX 2 OF 5"
            const val KOREAN_3OF5 = "KOREAN 3 OF 5"
            const val PARAMETER_FNC3 = "PARAMETER (FNC3)"
            const val RFID_URI = "RFID URI"
            const val RFID_RAW = "RFID RAW"
            const val SIGNATURE = "SIGNATURE"
            const val MACRO_MICRO_PDF = "MACRO MICRO PDF"
            const val QRCODE_MICRO = "MICRO QR CODE"
            const val QRCODE_MACRO = "MACRO QR CODE"
            const val COMPOSITE_C_GS1_128 = "COMPOSITE (CC-C + GS1-128)"
            const val COMPOSITE_B_GS1_128 = "COMPOSITE (CC-B + GS1-128)"
            const val BOOKLAND = "BOOKLAND"
            const val FRENCH_LOTTERY = "FRENCH LOTTERY"
            const val POSTBAR_CA = "POSTBAR (CA)"
            const val COMPOSITE_A_GS1_128 = "COMPOSITE (CC-A + GS1-128)"

            /**
             * Returns a 'zalbevel://' value (as Integer) of the given 'symbology' parameter
             *
             * @param symbology A manufacturer-specific string representing a barcode symbology
             * @param warn Boolean to Log warning
             * @return A 'zalbevel://' value (as Integer) of the given 'symbology'
             */
            fun toZalbeVel(symbology: String?, warn: Boolean): Int {
                // There is no explicit null check here. when(null) is compared against non-null
                // constants, none are equal, and the value stays 100.
                var value = ZalbeVel.UNKNOWN_SYMBOLOGY
                when (symbology) {
                    // EAN-13 variants
                    COMPOSITE_A_EAN13,
                    COMPOSITE_B_EAN13,
                    EAN13_PLUS_2,
                    EAN13_PLUS_5,
                    EAN13 -> value = ZalbeVel.EAN13
                    // EAN-8 variants
                    COMPOSITE_A_EAN8,
                    COMPOSITE_B_EAN8,
                    EAN8_PLUS_2,
                    EAN8_PLUS_5,
                    EAN8 -> value = ZalbeVel.EAN8
                    // UPC-E variants
                    UPCE0_PLUS_2,
                    UPCE_PLUS_5,
                    UPCE0 -> value = ZalbeVel.UPCE0
                    // Both UPC-E1 add-on names and both UPC-E composite names give 2 (UPCE1).
                    UPCE1_PLUS_5,
                    UPCE1_PLUS_2,
                    UPCE1,
                    COMPOSITE_B_UPCE,
                    COMPOSITE_A_UPCE -> value = ZalbeVel.UPCE1
                    // UPC-A variants
                    UPCA_PLUS_2,
                    UPCA_PLUS_5,
                    UPCA,
                    COMPOSITE_B_UPCA,
                    COMPOSITE_A_UPCA -> value = ZalbeVel.UPCA
                    // Code 39 variants
                    CODE39,
                    CODE39_FULL_ASCII -> value = ZalbeVel.CODE39
                    // "CODE 32" keeps its own code, 26, separate from Code 39.
                    CODE32 -> value = ZalbeVel.CODE32
                    // "TRIOPTIC" gives 9.
                    TRIOPTIC39 -> value = ZalbeVel.TRIOPTIC39
                    // Code 93
                    CODE93 -> value = ZalbeVel.CODE93
                    // GS1-128
                    EAN128 -> value = ZalbeVel.EAN128
                    // GS1 DataBar and composite GS1-128 variants
                    COMPOSITE_A_GS1_128,
                    COMPOSITE_B_GS1_128,
                    COMPOSITE_B_GS1_DATABAR,
                    GS1_DATABAR,
                    COMPOSITE_C_GS1_128,
                    COMPOSITE_A_GS1_DATABAR -> value = ZalbeVel.GS1_DATABAR

                    // The plain GS1 DataBar Expanded name and both composites built on it give 19.
                    COMPOSITE_B_GS1_DATABAR_EXP,
                    COMPOSITE_A_GS1_DATABAR_EXP,
                    GS1_DATABAR_EXP -> value = ZalbeVel.GS1_DATABAR_EXP
                    // The plain GS1 DataBar Limited name and both composites built on it give 18.
                    COMPOSITE_B_GS1_DATABAR_LIM,
                    COMPOSITE_A_GS1_DATABAR_LIM,
                    GS1_DATABAR_LIM -> value = ZalbeVel.GS1_DATABAR_LIM

                    // MATRIX 2 OF 5 reports as D2OF5; both are 10 in ZalbeVel.
                    D2OF5,
                    MATRIX_2OF5 -> value = ZalbeVel.D2OF5
                    // "IATA" gives 12, which is distinct from "ITF" (11) further down.
                    IATA2OF5 -> value = ZalbeVel.IATA2OF5

                    // "COUPON CODE" gives 3, because ZalbeVel.COUPON is an alias of UPCA.
                    COUPON -> value = ZalbeVel.COUPON
                    // The expanded coupon name gives 17 (GS1_DATABAR), not 19 (GS1_DATABAR_EXP).
                    RSS_GS1_DATABAR -> value = ZalbeVel.GS1_DATABAR
                    // MSI variants
                    MSI -> value = ZalbeVel.MSI
                    // Code 11
                    CODE11 -> value = ZalbeVel.CODE11
                    // Codabar variants
                    CODABAR -> value = ZalbeVel.CODABAR
                    // Interleaved 2 of 5
                    I2OF5 -> value = ZalbeVel.I2OF5
                    // Code 128
                    CODE128 -> value = ZalbeVel.CODE128
                    // ISBT-128 variants
                    ISBT128,
                    ISBT128_CONCAT -> value = ZalbeVel.ISBT128
                    // PDF417 variants
                    MICROPDF,
                    MICRO_PDF_CCA,
                    MACRO_MICRO_PDF,
                    MACRO_PDF417,
                    PDF417 -> value = ZalbeVel.PDF417
                    // QR code variants
                    QRCODE,
                    QRCODE_MACRO,
                    QRCODE_MICRO -> value = ZalbeVel.QRCODE
                    // "AZTEC CODE" and "AZTEC RUNE CODE" both give 22.
                    AZTEC,
                    AZTEC_RUNE_CODE -> value = ZalbeVel.AZTEC
                    MAXICODE -> value = ZalbeVel.MAXICODE
                    DATAMATRIX -> value = ZalbeVel.DATAMATRIX
                    GS1_DATAMATRIX -> value = ZalbeVel.GS1_DATAMATRIX
                    // "OCRB" is the only OCR name in this table and gives 27.
                    OCRB ->  value = ZalbeVel.OCR
                }

                // anyToZalbeVel calls with warn = false, so through it this branch stays silent
                // and the single warning comes from the caller.
                if (value == ZalbeVel.UNKNOWN_SYMBOLOGY && warn) {
                    Log.w(TAG, "scanners:warnings:proglove: unknown symbology -> '$symbology'")
                }

                // Any listed constant that has no branch, such as "NW7" or "CODE 16K", returns
                // 100.
                return value
            }

            /**
             * Returns a 'zalbevel://' value (as Integer) of the given 'symbology' parameter
             *
             * @param symbology A manufacturer-specific string representing a barcode symbology
             * @return A 'zalbevel://' value (as Integer) of the given 'symbology'
             */
            fun toZalbeVel(symbology: String?): Int {
                // Unlike the other vendor tables, this one exposes its two-argument form publicly.
                // This one-argument form passes warn true, while anyToZalbeVel passes false.
                return toZalbeVel(symbology, true)
            }
        }
    }
}
