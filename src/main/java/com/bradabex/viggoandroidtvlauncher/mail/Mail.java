/*
 * Sends one mail by speaking SMTP directly over a socket. send() drives the whole conversation in
 * a fixed order: greeting, EHLO, optional STARTTLS upgrade, optional AUTH LOGIN, envelope, DATA,
 * then QUIT. Each step writes a line through command() and checks the reply code read by
 * readReply(). If a code is wrong, send() stops and returns false. The setters must run before
 * send(), since message() and recipients() read the fields they fill.
 */
package com.bradabex.viggoandroidtvlauncher.mail;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One plain-text UTF-8 mail sent over SMTP. Port 465 is spoken over TLS from the start; on other
 * ports the session is upgraded with STARTTLS when the server offers it. With auth on, the user
 * name and password go by AUTH LOGIN.
 */
public class Mail {
    private static final String TAG = Mail.class.getSimpleName();
    /**
     * Read timeout in milliseconds, applied to every blocking reply read through setSoTimeout.
     */
    private static final int TIMEOUT = 30000;

    private final String user;
    private final String password;
    private final String host;
    private final String port;
    private final boolean auth;

    /**
     * Recipients, sender, subject and body are filled by the setters; null is allowed and handled
     * in recipients() and message().
     */
    private String[] to;
    private String[] cc;
    private String from;
    private String subject;
    private String body;

    /**
     * Replaced by open() on each (re)connection and shared by all command and reply calls, so one
     * Mail must not send on two threads at once.
     */
    private BufferedReader in;
    private OutputStream out;

    public Mail(String user, String password, String host, String port, boolean auth) {
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
        this.auth = auth;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setCc(String[] cc) {
        this.cc = cc;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * True when the server accepted the message. A refused step answers false; network failures
     * throw.
     */
    public boolean send() throws Exception {
        // A non-numeric port throws NumberFormatException before any connection is made.
        int portNumber = Integer.parseInt(port.trim());
        Socket socket = portNumber == 465
                ? SSLSocketFactory.getDefault().createSocket(host, portNumber)
                : new Socket(host, portNumber);
        try {
            socket.setSoTimeout(TIMEOUT);
            // The TLS handshake and host check happen before the greeting is read, so nothing is
            // exchanged with an unverified peer.
            if (socket instanceof SSLSocket) verifyHost((SSLSocket) socket);
            open(socket);
            // In SMTP the server speaks first, with 220.
            if (reply() != 220) return false;
            String ehlo = command("EHLO localhost");
            if (!ehlo.startsWith("250")) return false;
            // The EHLO reply lists extensions over several lines, and readReply returns them all,
            // so contains() sees STARTTLS wherever it appears.
            if (!(socket instanceof SSLSocket) && ehlo.contains("STARTTLS")) {
                if (!command("STARTTLS").startsWith("220")) return false;
                // Wraps the already connected plain socket; autoClose true means closing the TLS
                // socket in finally also closes the plain one underneath.
                socket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, portNumber, true);
                verifyHost((SSLSocket) socket);
                // The old reader and stream belong to the plain socket and would see encrypted
                // bytes, so both are rebuilt on the TLS socket.
                open(socket);
                // After STARTTLS the session starts afresh, so EHLO is repeated.
                if (!command("EHLO localhost").startsWith("250")) return false;
            }
            if (auth) {
                // AUTH LOGIN prompts with 334 for the user name, then 334 for the password, each
                // sent base64; 235 means accepted.
                if (!command("AUTH LOGIN").startsWith("334")) return false;
                if (!command(base64(user)).startsWith("334")) return false;
                if (!command(base64(password)).startsWith("235")) return false;
            }
            if (!command("MAIL FROM:<" + from + ">").startsWith("250")) return false;
            for (String address : recipients()) {
                // The "25" prefix accepts both 250 and 251.
                if (!command("RCPT TO:<" + address + ">").startsWith("25")) return false;
            }
            if (!command("DATA").startsWith("354")) return false;
            // A lone "." line ends DATA. The body is base64, whose alphabet has no ".", so no body
            // line can end the message early.
            write(message() + "\r\n.\r\n");
            // The result is taken before QUIT, whose reply is not checked.
            boolean sent = reply() == 250;
            command("QUIT");
            return sent;
        } finally {
            try {
                // A failure to close is only logged, so it does not replace the result or the
                // exception already on its way.
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
    }

    /**
     * Lists To then Cc, trimmed, skipping null and blank entries: to {" a@x ", ""} and cc {null,
     * "b@y"} give [a@x, b@y].
     */
    private java.util.List<String> recipients() {
        java.util.List<String> all = new java.util.ArrayList<>();
        if (to != null) for (String a : to) if (a != null && !a.trim().isEmpty()) all.add(a.trim());
        if (cc != null) for (String a : cc) if (a != null && !a.trim().isEmpty()) all.add(a.trim());
        return all;
    }

    private String message() {
        StringBuilder m = new StringBuilder();
        m.append("From: ").append(from).append("\r\n");
        if (to != null && to.length > 0) m.append("To: ").append(join(to)).append("\r\n");
        if (cc != null && cc.length > 0) m.append("Cc: ").append(join(cc)).append("\r\n");
        // The subject goes as a UTF-8 base64 encoded word, so non-ASCII text survives the
        // ASCII-only write.
        m.append("Subject: =?UTF-8?B?").append(base64(subject == null ? "" : subject)).append("?=\r\n");
        m.append("MIME-Version: 1.0\r\n");
        m.append("Content-Type: text/plain; charset=UTF-8\r\n");
        m.append("Content-Transfer-Encoding: base64\r\n\r\n");
        // Base64.DEFAULT breaks lines with "\n", and SMTP needs CRLF line ends, hence the replace.
        m.append(Base64.encodeToString((body == null ? "" : body).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)
                .replace("\n", "\r\n"));
        return m.toString();
    }

    /**
     * {"a@x", "b@y"} gives "a@x, b@y"; entries are not trimmed here.
     */
    private static String join(String[] addresses) {
        StringBuilder s = new StringBuilder();
        for (String a : addresses) {
            if (s.length() > 0) s.append(", ");
            s.append(a);
        }
        return s.toString();
    }

    /**
     * NO_WRAP keeps the AUTH arguments and the subject word on a single line.
     */
    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * SSLSocket does not check the host name itself. The handshake runs first so the session holds
     * the peer certificate for the verifier.
     */
    private void verifyHost(SSLSocket socket) throws IOException {
        socket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            throw new SSLPeerUnverifiedException("Certificate does not match " + host);
        }
    }

    private void open(Socket socket) throws IOException {
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        out = socket.getOutputStream();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Sends one command line and returns the server's whole (possibly multi-line) reply. */
    private String command(String line) throws IOException {
        write(line + "\r\n");
        return readReply();
    }

    /**
     * Parses the first three characters as the code; an empty reply gives -1, and a non-digit
     * start throws NumberFormatException.
     */
    private int reply() throws IOException {
        String r = readReply();
        return r.length() >= 3 ? Integer.parseInt(r.substring(0, 3)) : -1;
    }

    /**
     * Multi-line replies use "250-" for continuation lines and "250 " for the last one, so
     * "250-host", "250-STARTTLS", "250 OK" form one reply. At end of stream, whatever arrived so
     * far is returned, possibly empty.
     */
    private String readReply() throws IOException {
        StringBuilder all = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            all.append(line).append('\n');
            if (line.length() < 4 || line.charAt(3) != '-') break;
        }
        Log.d(TAG, all.toString().trim());
        return all.toString();
    }
}
