/*
 * Handles the provisioning and license exchanges of an ExoPlayer media DRM session. For a key
 * request, the license server URL is resolved first. Then executePost sends the challenge as
 * Base64 inside a JSON body over HttpURLConnection with the token header, and decodes the Base64
 * license taken from the JSON reply. Provisioning goes through executePostOld, which posts through
 * an ExoPlayer HTTP data source and follows 307 and 308 redirects up to a limit. Extra key request
 * properties live in a map guarded by its own lock, and putLog, when set, receives a trace of each
 * step.
 */
package com.bradabex.viggoandroidtvlauncher.network

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.Util
import org.json.JSONObject
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class CustomDrmCallback : MediaDrmCallback {
    /**
     * Only the first constructor sets this; executePost sends it as the nv-application-data
     * header.
     */
    private var token: String? = null

    private val defaultLicenseUrl: String?
    private val forceDefaultLicenseUrl: Boolean
    /**
     * Every read and write of this map synchronizes on the map itself, so setters may run while a
     * key request copies it.
     */
    private val keyRequestProperties: HashMap<String, String>

    private val dataSourceFactory: HttpDataSource.Factory
    /**
     * Optional sink for trace messages; each call site uses ?.invoke, so nothing is logged while
     * it is null.
     */
    var putLog: ((String) -> Unit)? = null


    /**
     * Builds a callback that carries a token and never forces the default license URL.
     */
    constructor(defaultLicenseUrl: String?, dataSourceFactory: HttpDataSource.Factory, token: String?) {
        this.keyRequestProperties = hashMapOf()
        this.token = token
        this.dataSourceFactory = dataSourceFactory
        this.defaultLicenseUrl = defaultLicenseUrl
        this.forceDefaultLicenseUrl = false
    }

    /**
     * Builds a callback without a token, so the nv-application-data header is set from a null
     * token.
     */
    constructor(defaultLicenseUrl: String?, forceDefaultLicenseUrl: Boolean, dataSourceFactory: HttpDataSource.Factory) {
        this.keyRequestProperties = hashMapOf()
        this.dataSourceFactory = dataSourceFactory
        this.defaultLicenseUrl = defaultLicenseUrl
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl
    }


    /** Sets a request property that is added to the properties of each key request.
     * If the property already exists it is overwritten.
     *
     * @param name The name of the property.
     * @param value The value of the property.
     */
    fun setKeyRequestProperty(name: String, value: String) {
        Assertions.checkNotNull(name)
        Assertions.checkNotNull(value)
        synchronized(keyRequestProperties) {
            keyRequestProperties.put(name, value)
        }
    }


    /** Clears a request property that was previously set by a call to
     * [setKeyRequestProperty].
     *
     * @param name The name of the property.
     */
    fun clearKeyRequestProperty(name: String) {
        Assertions.checkNotNull(name)
        synchronized(keyRequestProperties) {
            keyRequestProperties.remove(name)
        }
    }


    /** Clears all request properties previously set by calls to
     * [setKeyRequestProperty].
     */
    fun clearAllKeyRequestProperties() {
        synchronized(keyRequestProperties) {
            keyRequestProperties.clear()
        }
    }

    @Throws(IOException::class)
    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        // The signed request is appended to the default URL with '&' as UTF-8 text. The
        // provisioning POST then goes out with an empty body.
        val url: String = request.defaultUrl + "&signedRequest=" + Util.fromUtf8Bytes(request.data)
        putLog?.invoke("provision url: ${url}")
        return executePostOld(dataSourceFactory, url, Util.EMPTY_BYTE_ARRAY, null)
    }

    @Throws(Exception::class)
    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        // If the request carries no URL, or forcing is on, defaultLicenseUrl is used instead. For
        // example, an empty licenseServerUrl with forceDefaultLicenseUrl false still falls back to
        // the default.
        var url: String? = request.licenseServerUrl
        if (forceDefaultLicenseUrl || TextUtils.isEmpty(url)) {
            url = defaultLicenseUrl
        }
        // Content-Type goes in first and the stored properties are copied in after it, so a stored
        // Content-Type entry replaces it.
        val requestProperties = HashMap<String, String>()
        requestProperties.put("Content-Type", "application/json")

        // Add additional request properties.
        synchronized(keyRequestProperties) {
            requestProperties.putAll(keyRequestProperties)
        }
        return executePost(dataSourceFactory, url, request.data, requestProperties)
    }


    companion object {
        /**
         * Caps how many 307 or 308 responses executePostOld follows before it rethrows.
         */
        private val MAX_MANUAL_REDIRECTS = 5

        /** Extracts the redirected URL from the Location header of a 307 or 308 response.
         *
         * @param e [HttpDataSource.InvalidResponseCodeException]
         * @return redirected URL
         */
        private fun getRedirectUrl(e: HttpDataSource.InvalidResponseCodeException): String? {
            // Only the first value of the exact "Location" key is used; null is returned when the
            // headers or that key are absent.
            val headerFields = e.headerFields
            if (headerFields != null) {
                val locationHeaders = headerFields.get("Location")
                if (locationHeaders != null && !locationHeaders.isEmpty()) {
                    return locationHeaders[0]
                }
            }
            return null
        }
    }
    /**
     * Posts the key challenge over a plain HttpURLConnection and returns the decoded license
     * bytes, trying the license field first and the signedResponse field second.
     */
    @Throws(IOException::class)
    private fun executePost(
            dataSourceFactory: HttpDataSource.Factory, url: String?, data: ByteArray, requestProperties: Map<String, String>?): ByteArray {
        // Holds the Base64 license text. Every early return before parsing decodes it as
        // initialized.
        var result: String = ""

        // The try is used as an expression: its value is the response body text, and every failure
        // inside it returns from the method instead.
        val response = try {
            Log.d("WIDEVINE" ,"this.token set =" + (this.token != null))
            putLog?.invoke("executePost")
            val obj = URL(url)
            val con: HttpURLConnection = obj.openConnection() as HttpURLConnection

            con.setDoInput(true)
            con.setDoOutput(true)
            con.setUseCaches(false)

            con.setRequestProperty("nv-application-data", this.token)
            con.setRequestProperty("Content-Type", "application/json")
            con.setRequestMethod("POST")

            var res = StringBuilder()

            val os = DataOutputStream(con.outputStream)
            putLog?.invoke("drm challenge : ${Base64.encodeToString(data, Base64.NO_WRAP)}")
            Log.d("WIDEVINE", "write =" + Base64.encodeToString(data, Base64.NO_WRAP))
            // NO_WRAP keeps the Base64 challenge on one line, so the JSON string literal contains
            // no line breaks.
            os.writeBytes("{\"challenge\":\"" + Base64.encodeToString(data, Base64.NO_WRAP) + "\"}")
            os.flush()
            os.close()

            val httpResult: Int? = con.getResponseCode()
            putLog?.invoke("HttpResult: ${httpResult}")
            // Only 200 and 201 responses are read. Each body line is appended with a trailing
            // newline.
            if (httpResult == HttpURLConnection.HTTP_OK || httpResult == HttpURLConnection.HTTP_CREATED) {
                val br: BufferedReader = BufferedReader(InputStreamReader(con.inputStream, "utf-8"))
                var line: String?
                while (br.readLine().apply { line = this } != null) {
                    res.append(line + "\n")
                }

                br.close()

               res.toString()

            } else {
                // For any other status the body is not read, and result is decoded as it stands.
                return Base64.decode(result, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Connection, write or read failures end the call the same way as a non-success
            // status.
            return Base64.decode(result, 0)
        }

        // The license is the second quote-separated part of the "license" value
        var jsonObject: JSONObject
        try {
            Log.d("WIDEVINE", "response =" + response)
            putLog?.invoke("response: ${response}")
            // The license value is split on double quotes and the part after the first quote is
            // taken. For example, a value printed as ["CAES"] splits into [, CAES and ], giving
            // CAES.
            jsonObject = JSONObject(response)
            val licence = jsonObject.get("license")
            if (licence != null) {
                val value = licence.toString().split("\"")
                result = value[1]
            } else {
                result = "null"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A reply that is not JSON, lacks a license key or has a license value without quotes
            // lands here, and the whole response text is decoded as Base64 instead.
            return Base64.decode(response, 0)
        }

        // When the quoted license part is empty, as with [""], signedResponse is split the same
        // way. Any failure here is only printed, and result keeps its empty value.
        try {
            Log.d("WIDEVINE", "license =" + jsonObject.get("license"))
            putLog?.invoke("license =" + jsonObject.get("license"))
            if (result.isEmpty()) {
                Log.d("WIDEVINE", "try signed =" + jsonObject.get("signedResponse"))
                putLog?.invoke("try signed =" + jsonObject.get("signedResponse"))

                val signed = jsonObject.get("signedResponse")
                if (signed != null) {
                    val value = signed.toString().split("\"")
                    result = value[1]
                } else {
                    result = "null"
                }

            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        // Flag 0 is Base64.DEFAULT, which accepts the padded standard alphabet.
        return Base64.decode(result, 0)
    }
    /**
     * Posts the request through the data source and follows 307 and 308 redirects manually.
     */
    @Throws(IOException::class)
    private fun executePostOld(
            dataSourceFactory: HttpDataSource.Factory, url: String?, data: ByteArray, requestProperties: Map<String, String>?): ByteArray {
        // The parameter is shadowed by a var so that each redirect can replace the target URL.
        var url = url
        var manualRedirectCount = 0
        // One data source serves every attempt, so the request properties set here also apply to
        // each redirected request.
        val dataSource = dataSourceFactory.createDataSource()
        if (requestProperties != null) {
            for ((key, value) in requestProperties.entries) {
                dataSource.setRequestProperty(key, value)
            }
        }
        putLog?.invoke("provision url: ${url}")
        putLog?.invoke("provision data: '${data}'")
        while (true) {
            // Each attempt posts the same data with a length of -1, so the whole response is read,
            // and gzip encoding is allowed.
            val dataSpec = DataSpec(Uri.parse(url), data,  /* absoluteStreamPosition= */
                    0,  /* position= */
                    0,  /* length= */
                    -1,  /* key= */
                    null,  /* flags= */
                    DataSpec.FLAG_ALLOW_GZIP)
            var inputStream: DataSourceInputStream? = null
            try {
                inputStream = DataSourceInputStream(dataSource, dataSpec)
                putLog?.invoke("provision response: ${inputStream.bytesRead()}")

                // Returning from inside the try still runs the finally block, which closes the
                // stream.
                return Util.toByteArray(inputStream)
            } catch (e: HttpDataSource.InvalidResponseCodeException) {
                putLog?.invoke("provision exception: ${e}")
                // Follow 307 and 308 redirects manually, up to a limit.
                val manuallyRedirect = ((e.responseCode == 307 || e.responseCode == 308)
                        && manualRedirectCount++ < MAX_MANUAL_REDIRECTS)
                // The post-increment lets counts 0 to 4 pass, so at most five redirects are
                // followed and the sixth 307 or 308 is rethrown. Any other status, or a redirect
                // with no Location header, is rethrown at once.
                url = if (manuallyRedirect) getRedirectUrl(e) else null
                if (url == null) {
                    throw e
                }
            } finally {
                putLog?.invoke("provision failed")
                // Runs after every attempt, including one that is about to follow a redirect, so
                // each loop pass opens a new stream.
                Util.closeQuietly(inputStream)
            }
        }
    }
}
