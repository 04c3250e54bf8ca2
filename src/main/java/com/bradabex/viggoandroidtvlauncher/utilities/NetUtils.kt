package com.bradabex.viggoandroidtvlauncher.utilities

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale

object NetUtils {

    /**
     * How a Retrofit client delivers its results: SIMPLE gives Call and suspend functions, RX adds
     * RxJava 2 Observable/Single on top.
     */
    enum class RequestTipe {
        SIMPLE,
        RX
    }

    /**
     * How a Retrofit client reads and writes bodies: GSON maps JSON to models, SCALAR passes plain
     * text. ResponseBody is returned raw by both.
     */
    enum class ConverterTipe {
        GSON,
        SCALAR
    }

    /**
     * System property that points every host the code names (all end in ".example") at another
     * server, e.g. -Dbradabex.backend=http://127.0.0.1:8080 . Unset or blank leaves URLs alone.
     */
    const val BACKEND_OVERRIDE_PROPERTY = "bradabex.backend"

    private val ownHostUrl = Regex("^(?i)https?://[^/:?#]+\\.example(:\\d+)?")

    /**
     * Applies BACKEND_OVERRIDE_PROPERTY: "https://backend.launcher.example/api/2.0/stb/config/?mac=m"
     * with the property "http://127.0.0.1:8080" gives "http://127.0.0.1:8080/api/2.0/stb/config/?mac=m".
     * Other hosts and a null url come back unchanged.
     */
    @JvmStatic
    fun backendUrl(url: String?): String? {
        val override = System.getProperty(BACKEND_OVERRIDE_PROPERTY)
        if (url == null || override.isNullOrBlank()) return url
        return ownHostUrl.replaceFirst(url, Regex.escapeReplacement(override.trim().trimEnd('/')))
    }

    /**
     * First non-loopback address of any interface, upper-case for IPv6 without the zone suffix,
     * or "" when there is none.
     */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList()) {
                for (address in networkInterface.inetAddresses.toList()) {
                    if (address.isLoopbackAddress) continue
                    val hostAddress = address.hostAddress ?: continue
                    val isIPv4 = address is Inet4Address
                    if (useIPv4) {
                        if (isIPv4) return hostAddress
                    } else if (!isIPv4) {
                        val zone = hostAddress.indexOf('%')
                        return (if (zone < 0) hostAddress else hostAddress.substring(0, zone))
                            .uppercase(Locale.ROOT)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
