/*
 * Holds an LMS public key and converts it to and from one binary layout: version int, the OTS
 * public key encoding, the parameter type int, then the nodes as raw bytes. getEncoded writes the
 * fields in the same order that parse reads them. The nodes carry no count or length prefix, so
 * parse sizes them from the parameter set it has just read. equals and hashCode compare node
 * contents, not array identity.
 */
package crypto.lms

import encoding.Composer
import util.Encodable
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.InputStream
import org.bouncycastle.pqc.crypto.lms.LMSigParameters

class LmsPublicKey(
    val version: Int,
    val otsKey: OtsPublicKey?,
    val sigParameters: LMSigParameters?,
    val nodes: Array<ByteArray>?,
) : Encodable {
    override fun getEncoded(): ByteArray {
        val c = Composer.compose()

        c.writeInt(version)
        // getEncoded needs otsKey, sigParameters and nodes to be non-null; a null field throws at
        // its !!.
        c.writeBytes(otsKey!!.encoded)
        c.writeInt(sigParameters!!.type)

        // Any exception from writing the nodes is rethrown unchecked, with the cause kept.
        try {
            for (n in nodes!!) c.stream.write(n)
        } catch (e: Exception) { throw RuntimeException(e.message, e) }

        return c.toByteArray()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        other ?: return false
        if (javaClass != other.javaClass) return false

        other as LmsPublicKey

        return if (
            other.version != version ||
            other.otsKey != otsKey ||
            other.sigParameters != sigParameters
        ) false else nodes.contentDeepEquals(other.nodes)
    }

    override fun hashCode(): Int {
        var r = version
        // The nullable hashCode extensions give 0 for null fields, which keeps hashCode consistent
        // with equals.
        r = r * 31 + otsKey.hashCode()
        r = r * 31 + sigParameters.hashCode()
        return r * 31 + nodes.contentDeepHashCode()
    }

    companion object {
        @JvmStatic
        fun parse(o: Any?): LmsPublicKey {
            if (o is LmsPublicKey) return o
            if (o is DataInputStream) {
                val version = o.readInt()
                val otsKey = OtsPublicKey.parse(o)
                val sigParameters = LMSigParameters.getParametersForType(o.readInt())
                // Reads h nodes of m bytes each; if h were 5 and m 32, this takes 160 bytes.
                // readFully throws EOFException when the stream is shorter.
                val nodes = Array(sigParameters.h) { ByteArray(sigParameters.m).also { node -> o.readFully(node) } }
                return LmsPublicKey(version, otsKey, sigParameters, nodes)
            }
            // use closes the byte stream once the recursive parse returns.
            if (o is ByteArray) ByteArrayInputStream(o).use { return parse(DataInputStream(it)) }
            // The result of l2 is parsed again, so it must be one of the accepted forms or the
            // call ends in the exception below.
            if (o is InputStream) return parse(kotlin.jvm.internal.c.l2(o))
            // null and every other type end here.
            throw IllegalArgumentException("cannot parse $o")
        }
    }
}
