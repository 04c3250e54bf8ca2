/*
 * Sends one email per static call: builds a Mail from the SMTP settings, sets recipients, copy
 * recipients, sender, subject and body, then sends it and returns the result of send.
 */
package com.bradabex.viggoandroidtvlauncher.mail;

import android.content.Context;
import android.util.Log;

public class MailSender {
    private static final String TAG = MailSender.class.getSimpleName();

    public static boolean sendMail(final Context context, final String smtpFrom,
                                final String smtpUsername, final String smtpPassword,
                                final String smtpHost, final boolean smtpSSL,
                                final String[] emailTo, final String[] emailCc, final String emailSubject, final String emailBody) {
        Mail m = new Mail(smtpFrom, smtpUsername, smtpPassword, smtpHost, smtpSSL);

        m.setTo(emailTo);
        m.setCc(emailCc);
        m.setFrom(smtpFrom);
        m.setSubject(emailSubject);
        m.setBody(emailBody);

        // Exceptions from send are logged and turned into false, so the caller gets a boolean
        // instead of an exception from that step.
        try {
            return m.send();
        } catch (Exception e) {
            Log.e(TAG, "Could not send email", e);
        }
        return false;
    }
}
