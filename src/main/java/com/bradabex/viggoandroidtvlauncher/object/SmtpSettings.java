package com.bradabex.viggoandroidtvlauncher.object;

/**
 * SMTP account of message_configuration.json used to send mails directly. The port is kept as
 * text, as the mail classes take it.
 */
public class SmtpSettings {
    private String mailHost;
    private String port;
    private String username;
    private String password;
    private boolean smtpAuthOn;

    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSmtpAuthOn() {
        return smtpAuthOn;
    }

    public void setSmtpAuthOn(boolean smtpAuthOn) {
        this.smtpAuthOn = smtpAuthOn;
    }
}
