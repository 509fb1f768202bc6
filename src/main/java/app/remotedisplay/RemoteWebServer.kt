/*
 * Serves static files from one root folder over HTTP with NanoHTTPD. Each request URI is appended
 * to the root. It answers 404 when the canonical path leaves the root or the file is missing, and
 * a directory maps to its index.html. Images stream in chunks, while text types are read whole and
 * sent with a MIME type chosen by extension.
 */
package app.remotedisplay

import android.content.Context

import logging.Logger2

import com.obvitro.common.LoggerService

import fi.iki.elonen.NanoHTTPD

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException

/**
 * hostname and port go straight to NanoHTTPD; rootDir is only the folder that request URIs resolve
 * against.
 */
class RemoteWebServer(val context: Context?, hostname: String?, rootDir: String, port: Int) : NanoHTTPD(hostname, port) {
    val rootPath: String

    init {
        rootPath = File(rootDir).absolutePath
        Logger2.log("RDWebServer", "remoteDisplay: WebServer started: $hostname:$port : $rootDir")
    }

    override fun serve(session: IHTTPSession): Response? {
        super.serve(session)

        val uri = session.uri
        // The URI is joined as plain text, so root /a and uri /x.css give /a/x.css.
        val obj = File("$rootPath$uri")

        // Keep requests inside the root directory
        val rootCanonical = File(rootPath).canonicalPath
        val objCanonical = obj.canonicalPath
        // Canonical paths resolve .. and links, so /a/../b becomes /b and fails both tests; the
        // separator check stops /ab from passing as inside /a.
        if (objCanonical != rootCanonical && !objCanonical.startsWith(rootCanonical + File.separator)) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/html", "")
        }

        // Directories should end with /index.html
        var path = if (obj.isDirectory) {
            Logger2.log("RDWebServer", "remoteDisplay: request is directory, adding index.html")
            // Both /docs/ and /docs become /docs/index.html; the index file is not checked here,
            // so a missing one fails later in readFile.
            rootPath + uri + if (uri.takeLast(1) == "/") "index.html" else  "/index.html"
        } else {
            if (obj.exists()) {
                rootPath + uri
            } else {
                LoggerService.logError("RDWebServer", "remoteDisplay: checkURI(): cannot find file: $rootPath$uri")
                null
            }
        }

        if (path == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/html", "")
        }

        LoggerService.logVerbose("RDWebServer", "remoteDisplay: $path")

        when {
            // Matching is by case-sensitive suffix, so photo.JPG misses these branches and goes on
            // to be read as text.
            path.endsWith(".jpg") || path.endsWith(".jpeg") -> return serveFile(path, "image/jpeg")
            path.endsWith(".png") -> return serveFile(path, "image/png")
            path.endsWith(".svg") -> return serveFile(path, "image/svg+xml")
        }

        val contents: String
        try {
            // Any IOException, including a missing index.html, becomes a 500 whose body names the
            // path and the error message.
            contents = readFile(path)
        } catch (err: IOException) {
            LoggerService.logException("RDWebServer", err)
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/html", "Could not load content from: $path<br /><br />${err.message}")
        }

        when {
            path.endsWith(".css") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/css", contents)
            path.endsWith(".js") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/javascript", contents)
            path.endsWith(".html") || path.endsWith(".htm") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", contents)
            path.endsWith(".txt") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", contents)
            path.endsWith(".json") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", contents)
            path.endsWith(".xml") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/xml", contents)
            path.endsWith(".csv") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/csv", contents)
            path.endsWith(".jsonld") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/ld+json", contents)
            path.endsWith(".mjs") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/javascript", contents)
            path.endsWith(".xhtml") -> return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/xhtml+xml", contents)
        }

        // Default back to HTML...
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_IMPLEMENTED, "text/html", "501: NOT_IMPLEMENTED: $path<br /><br />$contents")
    }

    companion object {
        fun serveFile(path: String?, mime: String?): Response? {
            var inputStream: FileInputStream
            try {
                inputStream = FileInputStream(path)
            } catch (err: IOException) {
                LoggerService.logException("RDWebServer", err)
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/html", "Could not load: $path<br /><br />${err.message}")
            }
            // The open stream is handed to NanoHTTPD, which sends it in chunks without a known
            // length; it is not closed here.
            return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, mime, inputStream)
        }

        @Throws(IOException::class)
        fun readFile(file: String?): String {
            val sb = StringBuilder()
            val br: BufferedReader
            br = BufferedReader(FileReader(file))
            val chars = CharArray(2048)
            var read: Int
            // Reads with the platform default charset in 2048-char blocks; a short read, such as
            // the last block of a 5000-char file (2048, 2048, 904), appends only the chars filled.
            while (br.read(chars).also { read = it } != -1) {
                if (read == chars.size)
                    sb.append(String(chars))
                else
                    sb.append(String(chars, 0, read))
            }
            br.close()
            return sb.toString()
        }

    }
}
