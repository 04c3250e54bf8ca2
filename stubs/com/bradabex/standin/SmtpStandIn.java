/*
 * Stand-in for the hotel's SMTP server (the message configuration's smtpSettings), which cannot be
 * reached here: a plain SMTP listener on 127.0.0.1 that accepts every mail without TLS or AUTH and
 * keeps what it received (envelope recipients and the DATA text) in `mails`.
 */
package com.bradabex.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves one session at a time on a single daemon thread. Each DATA block is stored as soon as its
 * lone-dot line arrives, and the next mail in the same session starts with a fresh Received.
 */
public final class SmtpStandIn {

    /** One received mail: envelope recipients and the message text (headers and body). */
    public static final class Received {
        public final List<String> recipients = new ArrayList<>();
        public final StringBuilder data = new StringBuilder();
    }

    public final List<Received> mails = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;

    public SmtpStandIn() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "SmtpStandIn");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                session(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)), s.getOutputStream());
            } catch (IOException ignored) {
            }
        }
    }

    private static void say(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private void session(BufferedReader in, OutputStream out) throws IOException {
        say(out, "220 smtp.standin ESMTP");
        Received mail = new Received();
        for (String line; (line = in.readLine()) != null; ) {
            String cmd = line.toUpperCase();
            if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) say(out, "250 smtp.standin");
            else if (cmd.startsWith("MAIL FROM")) say(out, "250 OK");
            else if (cmd.startsWith("RCPT TO")) {
                mail.recipients.add(line.substring(line.indexOf('<') + 1, line.lastIndexOf('>')));
                say(out, "250 OK");
            } else if (cmd.equals("DATA")) {
                say(out, "354 End data with <CR><LF>.<CR><LF>");
                // Unlike an RFC 5321 server, this does not strip the leading transparency dot, so
                // a line sent as ".." is stored with both dots.
                for (String d; (d = in.readLine()) != null && !d.equals("."); ) mail.data.append(d).append('\n');
                mails.add(mail);
                mail = new Received();
                say(out, "250 OK queued");
            } else if (cmd.equals("QUIT")) {
                say(out, "221 Bye");
                return;
            } else say(out, "502 Not implemented");
        }
    }
}
