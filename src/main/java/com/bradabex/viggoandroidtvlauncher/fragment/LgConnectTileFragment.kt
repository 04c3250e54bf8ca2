package com.bradabex.viggoandroidtvlauncher.fragment

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Connects the box to the room's LG TV: the TV's address (IP, MAC, port; port 9 by default) is
 * stored, and a Wake-on-LAN packet is sent to it, which switches the TV on. The click listener
 * runs after that (the home screens go back).
 */
class LgConnectTileFragment : BaseTileFragment() {

    private var onClick: (() -> Unit)? = null

    fun setOnClick(listener: () -> Unit) {
        onClick = listener
    }

    /** No layout file: the form is built in code (onCreateView). */
    override fun getResId(): Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createForm(requireContext()) { onClick?.invoke() }
    }

    companion object {
        private const val TAG = "LgConnectTileFragment"

        /** IP, MAC and port fields with the stored values, and a button that saves and wakes. */
        fun createForm(context: Context, onDone: () -> Unit): View {
            val ip = EditText(context).apply {
                hint = "IP"
                setText(Preferences.getLgIp(context))
                isSingleLine = true
            }
            val mac = EditText(context).apply {
                hint = "MAC"
                setText(Preferences.getLgMac(context))
                isSingleLine = true
            }
            val port = EditText(context).apply {
                hint = "Port"
                setText(Preferences.getLgPort(context)?.toString())
                inputType = InputType.TYPE_CLASS_NUMBER
            }
            val connect = Button(context).apply {
                setText(android.R.string.ok)
                setOnClickListener {
                    Preferences.setLgIp(context, ip.text.toString().trim())
                    Preferences.setLgMac(context, mac.text.toString().trim())
                    port.text.toString().trim().toIntOrNull()?.let { Preferences.setLgPort(context, it) }
                    wakeUp(context)
                    onDone()
                }
            }
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                listOf(ip, mac, port, connect).forEach {
                    addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                }
            }
        }

        /**
         * Sends the Wake-on-LAN magic packet (6 x 0xFF, then the MAC 16 times) to the stored
         * address, off the main thread. A missing or malformed address sends nothing.
         */
        fun wakeUp(context: Context) {
            val ip = Preferences.getLgIp(context)
            val macBytes = Preferences.getLgMac(context)?.split(':', '-')
                ?.mapNotNull { it.toIntOrNull(16)?.toByte() }
            val port = Preferences.getLgPort(context) ?: return
            if (ip.isNullOrEmpty() || macBytes == null || macBytes.size != 6) {
                Log.w(TAG, "no LG TV address to wake")
                return
            }
            val packet = ByteArray(6) { 0xFF.toByte() } + (1..16).flatMap { macBytes }.toByteArray()
            Thread {
                try {
                    DatagramSocket().use { socket ->
                        socket.broadcast = true
                        socket.send(DatagramPacket(packet, packet.size, InetAddress.getByName(ip), port))
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Wake-on-LAN failed: $e")
                }
            }.start()
        }
    }
}
