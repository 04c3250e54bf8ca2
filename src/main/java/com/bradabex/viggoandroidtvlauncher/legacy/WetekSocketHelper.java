/*
 * Manages one client connection to a Unix-domain socket in Android's reserved socket namespace and
 * keeps its streams for a private blocking reader. connect opens the socket once and sets a read
 * timeout. disconnect closes the socket and clears the fields so that connect can open a fresh
 * one. read fills a byte range exactly or throws.
 */
package com.bradabex.viggoandroidtvlauncher.legacy;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

public class WetekSocketHelper {
    private static final String TAG = "SocketHelper";
    private static final String SOCKET = "run_as_root";
    private String filePathResult;
    /**
     * 1000 × 120 = 120000 ms, so each blocking read waits up to two minutes.
     */
    private static final int TIMEOUT = 1000 * 120;

    private InputStream mIs;
    private OutputStream mOs;
    private LocalSocket mSocket;
    private final byte buf[] = new byte[1024];

    public boolean connect() {
        // When already connected, the existing socket is kept and no new connection is attempted.
        if ((mSocket != null)) {
            return true;
        }

        Log.i(TAG, "Connecting to " + SOCKET + "...");
        try {
            mSocket = new LocalSocket();
            LocalSocketAddress address = new LocalSocketAddress(SOCKET, LocalSocketAddress.Namespace.RESERVED);
            Log.i(TAG, "address " + address);
            mSocket.connect(address);
            mSocket.setSoTimeout(TIMEOUT);
            mIs = mSocket.getInputStream();
            mOs = mSocket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "Cannot connect to socket", e);
            // Clears the partly opened socket so that a later connect starts again from scratch.
            disconnect();
            return false;
        }

        return true;
    }

    public void disconnect() {
        try {
            Log.i(TAG, "Disconnecting from " + SOCKET + "...");
            mSocket.close();
            mIs.close();
            mOs.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot disconnect from " + SOCKET, e);
        } catch (NullPointerException npe) {
            Log.e(TAG, "Something went wrong...", npe);
        }
        mSocket = null;
        mIs = null;
        mOs = null;
    }

    private void read(byte[] buf, int off, int bytecount) throws IOException, NullPointerException {
        if (mIs == null) {
            throw new NullPointerException("InputStream is null");
        }

        Log.d(TAG, "Available bytes: " + mIs.available());

        int readCount = 0;
        while (bytecount > 0) {
            readCount = -1;
            Log.e(TAG, "bytecaunt " + bytecount);
            try {
                // A read timeout is logged and leaves readCount at -1, so it surfaces as an
                // EOFException, just like end of stream.
                readCount = mIs.read(buf, off, bytecount);
            } catch (SocketTimeoutException se) {
                Log.e(TAG, "Timeout waiting for a response...", se);
            }
            if (readCount < 0) {
                throw new EOFException();
            }
            // A read may return fewer bytes than asked for, so the loop advances until all
            // bytecount bytes are stored in buf from the starting offset.
            off += readCount;
            bytecount -= readCount;
        }
    }
}
