/*
 * Gives one object with two untyped slots several jobs: a sorted string map over a TreeMap, a byte
 * content source, a text classifier lookup for a TextView, a Java class resolver, a Gson-backed
 * Retrofit response converter, and a linked queue of Preferences nodes. Which constructor filled
 * the slots decides which job applies, because each method casts owner or state to the type it
 * expects. In the queue job, owner is the head and state the tail. enqueue, poll and take all lock
 * this instance, so enqueue can wake a thread waiting in take.
 */
package support

import android.content.Context
import android.view.textclassifier.TextClassificationManager
import android.view.textclassifier.TextClassifier
import android.widget.TextView
import charsets.DefaultCharsets
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import javamodel.JavaClassModel
import kotlin.collections.m_2
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider
import java.nio.charset.Charset
import java.util.Collections
import java.util.TreeMap
import okhttp3.ResponseBody
import retrofit2.Converter
import storage.KeyValueContent

/**
 * One holder serves several unrelated library roles through two untyped slots, owner and state (the
 * app's label role is app.zalbevel.support.ZalbeVelHelper). The constructor used decides what they contain, and each method casts them to the types it expects.
 * Calling a method on an instance built for another role fails with a ClassCastException, or with
 * a NullPointerException where a slot was left null.
 */
class PairHolder : KeyValueContent, Converter<ResponseBody, Any?> {

    @JvmField
    var owner: Any? = null

    @JvmField
    var state: Any? = null

    constructor(owner: Any?, state: Any?) {
        this.owner = owner
        this.state = state
    }

    /**
     * The single argument goes into state, while owner records the thread that ran the
     * constructor.
     */
    constructor(owner: Any?) {
        this.state = owner
        this.owner = Thread.currentThread()
    }

    /**
     * state stays null here, so getTextClassifier falls back to the system service.
     */
    constructor(textView: TextView) {
        this.owner = textView
    }

    @Suppress("UNCHECKED_CAST")
    override fun keys(): MutableIterator<String> {
        // The iterator walks the keys in the map's order. The unmodifiable wrapper makes the
        // iterator's remove throw UnsupportedOperationException instead of deleting from the map.
        val treeMap = state as TreeMap<String, String>
        val unmodifiableSet = Collections.unmodifiableSet(treeMap.keys)
        return unmodifiableSet.iterator()
    }

    @Suppress("UNCHECKED_CAST")
    override fun containsKey2(key: String): Boolean {
        return (state as TreeMap<String, String>).containsKey(key)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(key: String?): String {
        // A missing key yields the empty string, so only containsKey2 tells an absent key from one
        // stored with an empty value.
        return (state as TreeMap<String, String>)[key] ?: ""
    }

    @Suppress("UNCHECKED_CAST")
    fun put2(key: String, value: String) {
        (state as TreeMap<String, String>)[key] = value
    }

    override fun getContent(): ByteArray {
        return owner as ByteArray
    }

    fun getTextClassifier(): TextClassifier {
        // A classifier already in state is returned as is. Otherwise the TextView's context is
        // asked for the TextClassificationManager on every call, and NO_OP is returned when that
        // service is absent.
        val classifier = state as TextClassifier?
        return if (classifier == null) {
            val localeSystemTextClassifier =
                (owner as TextView).context.getSystemService(TextClassificationManager::class.java)
            localeSystemTextClassifier?.textClassifier ?: TextClassifier.NO_OP
        } else classifier
    }

    /**
     * Keeps the provider in owner and the value of e_2.a in state.
     */
    constructor(library: LazyJavaPackageFragmentProvider) {
        val cache = kotlin.reflect.jvm.internal.impl.load.java.components.e_2.a
        this.owner = library
        this.state = cache
    }

    fun resolveClass(classModel: JavaClassModel): kotlin.reflect.jvm.internal.impl.descriptors.d_2? {
        val fqName = classModel.getFqName()
        if (fqName != null) {
            classModel.getOriginKind()
        }
        // A nested class is resolved recursively. The outer class is resolved first, then the
        // inner name is looked up in the scope its descriptor returns from D0. A null at any step,
        // or a classifier that is not a d_2, gives null.
        val outerClass = classModel.getOuterClass()
        if (outerClass != null) {
            val outerDescriptor = resolveClass(outerClass)
            val innerScope = outerDescriptor?.D0()
            val classifier = innerScope?.f(classModel.getName(), NoLookupLocation.FROM_JAVA_LOADER)
            return if (classifier is kotlin.reflect.jvm.internal.impl.descriptors.d_2) classifier else null
        } else if (fqName != null) {
            val provider = (this.owner as LazyJavaPackageFragmentProvider)
            val parentName = fqName.parent()
            val fragment = m_2.P2(provider.b(parentName))
            return if (fragment != null) fragment.l.d.v(classModel.getName(), classModel) else null
        } else {
            return null
        }
    }

    // Decodes the JSON body, reading it with the charset declared by the response
    @Suppress("UNCHECKED_CAST")
    override fun convert(value: ResponseBody): Any? {
        val responseBody = value
        val gson: Gson = this.owner as Gson
        // The reader is cached on the body in field a, so a later read of the same body reuses it
        // rather than building another.
        var reader = responseBody.a
        if (reader == null) {
            val source = responseBody.source()
            val contentType = responseBody.contentType()
            // A content type with no charset parameter, or with a name Charset.forName rejects,
            // leaves DEFAULT in place.
            var charset: Charset = DefaultCharsets.DEFAULT
            if (contentType != null) {
                try {
                    val charsetName = contentType.c
                    if (charsetName != null) {
                        charset = Charset.forName(charsetName)
                    }
                } catch (e: IllegalArgumentException) {
                    // unsupported charset name: keep the default
                }
            }
            reader = ResponseBody.BomAwareReader(source, charset)
            responseBody.a = reader
        }
        val jsonReader: JsonReader = gson.newJsonReader(reader)
        try {
            val result: Any? = (this.state as TypeAdapter<Any>).read(jsonReader)
            // Anything left after the adapter's single value, such as a second top-level value, is
            // rejected. The finally block closes the body in every case, including when read or
            // this check throws.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            responseBody.close()
        }
    }

    // Appends a node at the tail of the linked queue and wakes up waiting takers
    @Synchronized
    fun enqueue(node: Preferences) {
        // Both slots are null when the queue is empty. A head without a tail is treated as an
        // illegal state. Every successful append ends by calling notifyAll so waiting takers wake.
        val tail: Preferences? = this.state as Preferences?

        if (tail != null) {
            tail.next = node
            this.state = node
        } else if (owner as Preferences? == null) {
            state = node
            owner = node
        } else {
            throw IllegalStateException("Head present, but no tail")
        }

        (this as Object).notifyAll()
    }

    @Synchronized
    fun poll(): Preferences? {
        val head: Preferences? = this.owner as Preferences?

        val result: Preferences? = head

        if (head != null) {
            this.owner = head.next

            // Removing the last node also clears the tail, which keeps the empty state that
            // enqueue checks for.
            if (owner == null) {
                this.state = null
            }
        }

        return result
    }

    // Waits up to one second for a node when the queue is empty
    @Synchronized
    @Throws(InterruptedException::class)
    fun take(): Preferences? {
        // wait releases the lock so enqueue can run meanwhile. Only one timed wait of 1000 ms
        // happens, so poll can still return null if nothing arrived or another taker got the node
        // first.
        if (owner == null) {
            (this as Object).wait(1000)
        }

        return this.poll()
    }
}
