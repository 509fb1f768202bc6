/*
 * Turns a MAC address into a Code 128 barcode bitmap. getBarcode strips the colons and adds a
 * prefix chosen by barcodeType, and createBitmap encodes that text with ZXing's Code128Writer,
 * painting each module as an opaque black or white pixel.
 */
package fr.daltevio.libraries.scanner.spp

import android.graphics.Bitmap
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import java.util.EnumMap

class BarcodeCreator(
    private val mac: String,
    private val barcodeType: String,
) {
    private fun encodeAsBitmap(contents: String?, format: BarcodeFormat, desiredWidth: Int, desiredHeight: Int): Bitmap? {
        // Null contents give a null bitmap, as does text that the writer rejects with
        // IllegalArgumentException.
        contents ?: return null

        val encoding = guessAppropriateEncoding(contents)
        val hints: MutableMap<EncodeHintType, Any>?
        if (encoding != null) {
            hints = EnumMap(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = encoding
        } else {
            hints = null
        }

        val writer = Code128Writer()
        val result: BitMatrix
        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints)
        } catch (iae: IllegalArgumentException) {
            // Contents cannot be encoded
            return null
        }

        val width = result.width
        val height = result.height
        // Pixels are filled row by row at index y * width + x, which matches the stride passed to
        // setPixels.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (result.get(x, y)) BLACK else WHITE
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun guessAppropriateEncoding(contents: CharSequence): String? {
        // Very crude at the moment
        for (i in 0 until contents.length) {
            if (contents[i].code > 0xFF) {
                return "UTF-8"
            }
        }
        return null
    }

    fun createBitmap(w: Int, h: Int): Bitmap? {
        Log.i("BarcodeCreator", "scanners:spp: createBitmap(): w/h: $w/$h")
        // false keeps the start character for the types that have one, so that character is part
        // of the encoded text.
        val barcode = getBarcode(false)
        return encodeAsBitmap(barcode, BarcodeFormat.CODE_128, w, h)
    }

    /**
     * removeFNC only matters for HONEYWELL and FNC3: it leaves out the leading start char. Other
     * types never get one. Unknown types yield the bare mac.replace(":", "") value.
     */
    fun getBarcode(removeFNC: Boolean) : String {
        // Example: mac "00:11:22:33:44:55" with type "BT" gives "BT001122334455", and with "CMD"
        // gives "[CMD]BT001122334455".
        when (barcodeType) {
            "HONEYWELL" -> {
                return ("LnkB"+mac.replace(":", "")).let { if (removeFNC) it else "$FNC3_START_B$it" }
            }
            "FNC3" -> {
                return ("B"+mac.replace(":", "")).let { if (removeFNC) it else "$FNC3_START_A$it" }
            }
            "CMD" -> {
                return "[CMD]BT"+mac.replace(":", "")
            }
            "BT" -> {
                return "BT"+mac.replace(":", "")
            }
            "BUDGIE" -> {
                return "*%\$C"+mac.replace(":", "")
            }
            else -> {
                return mac.replace(":", "")
            }
        }
    }

    companion object {
        private const val FNC3_START_A = 'ó'
        private const val FNC3_START_B = 'õ'
        /**
         * These are ARGB ints: -0x1000000 is 0xFF000000, opaque black, and -0x1 is 0xFFFFFFFF,
         * opaque white.
         */
        private const val BLACK = -0x1000000
        private const val WHITE = -0x1
    }
}
