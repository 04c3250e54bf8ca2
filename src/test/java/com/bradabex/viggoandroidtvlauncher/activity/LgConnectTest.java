/*
 * Drives the TV-connect form under Robolectric and listens on a loopback UDP socket. A well-formed
 * MAC must produce one Wake-on-LAN magic packet on the port typed into the form, and that MAC and
 * port must be stored in preferences. A short MAC must produce no packet. Each test binds its
 * socket first, so the socket's own port can be typed into the form by fillAndConnect.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/** The LG connect form (dashboard "check-in TV on" screen) stores the TV address and wakes the TV by Wake-on-LAN. */
@RunWith(RobolectricTestRunner.class)
public class LgConnectTest {

    /**
     * Builds the activity, fills the form and clicks connect. It relies on the form being the
     * content view's first child, with its children ordered address, MAC, port, button; reordering
     * that layout breaks these lookups and casts.
     */
    private LgActivityOld fillAndConnect(String mac, int port) {
        LgActivityOld activity = Robolectric.buildActivity(LgActivityOld.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("127.0.0.1");
        ((EditText) form.getChildAt(1)).setText(mac);
        ((EditText) form.getChildAt(2)).setText(String.valueOf(port));
        form.getChildAt(3).performClick();
        return activity;
    }

    @Test
    public void connect_storesAddressAndSendsMagicPacket() throws Exception {
        // Port 0 lets the system pick a free port. The 10-second timeout makes a missing packet
        // fail the test instead of hanging it.
        try (DatagramSocket tv = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            tv.setSoTimeout(10_000);
            LgActivityOld activity = fillAndConnect("AA:BB:CC:DD:EE:FF", tv.getLocalPort());

            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            tv.receive(packet);
            // A magic packet is six 0xFF bytes followed by the six-byte MAC repeated sixteen
            // times: 6 + 96 = 102 bytes. Byte 6 is therefore the first MAC byte, 0xAA.
            assertEquals(6 + 16 * 6, packet.getLength());
            assertEquals((byte) 0xFF, packet.getData()[0]);
            assertEquals((byte) 0xAA, packet.getData()[6]);
            assertEquals("AA:BB:CC:DD:EE:FF", Preferences.INSTANCE.getLgMac(activity));
            assertEquals(Integer.valueOf(tv.getLocalPort()), Preferences.INSTANCE.getLgPort(activity));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void malformedMac_sendsNothing() throws Exception {
        try (DatagramSocket tv = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Here a timeout is the passing outcome, so the short 1.5-second wait bounds how long
            // the test listens for a packet that must never arrive.
            tv.setSoTimeout(1_500);
            fillAndConnect("AA:BB", tv.getLocalPort());
            try {
                tv.receive(new DatagramPacket(new byte[200], 200));
                throw new AssertionError("a packet was sent for a malformed MAC");
            } catch (SocketTimeoutException expected) {
                // nothing sent
            }
        }
    }
}
