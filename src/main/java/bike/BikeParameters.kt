/*
 * Holds a named parameter set as Bouncy Castle CipherParameters, with three preset instances whose
 * block sizes rise with their name.
 */
package bike

import kotlin.jvm.internal.c
import org.bouncycastle.crypto.CipherParameters

class BikeParameters(val name: String, blockSize: Int, encryptedBlockSize: Int) : CipherParameters {
    val blockSize: Int

    companion object {
        @JvmField
        val BIKE128 = BikeParameters("bike128", 12323, 142)
        @JvmField
        val BIKE192 = BikeParameters("bike192", 24659, 206)
        @JvmField
        val BIKE256 = BikeParameters("bike256", 40973, 274)
    }

    init {
        this.blockSize = blockSize
        val bitLength = encryptedBlockSize / 2

        c(blockSize)
    }
}
