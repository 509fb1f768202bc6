package app.zebra

import android.content.Context
import android.net.Uri

/**
 * Reads one value from a Zebra OEM info provider, off the calling thread
 */
class ZebraSerialTask {
    fun execute(context: Context, uri: Uri, callback: ZebraSerialCallback) {
        Thread {
            try {
                val cursor = context.contentResolver.query(uri, null, null, null, null)
                if (cursor == null) {
                    callback.onError("no provider for $uri")
                } else {
                    cursor.use {
                        if (it.moveToFirst()) callback.onSuccess(it.getString(0)) else callback.onError("no value in $uri")
                    }
                }
            } catch (e: Exception) {
                callback.onError(e.message)
            }
        }.start()
    }
}
