/*
 * Sends one HTML e-mail over SMTP with JavaMail. The constructor stores the account, recipients
 * and text, and writes the port, authentication, STARTTLS and one-second timeouts into the
 * properties. buildMessage creates the session and the UTF-8 message from them, and send connects
 * to the host, delivers the message and reports success as a boolean. buildMessage must run before
 * send, since the session and message are only set there.
 */
package com.cyvevel.makrovendas.mail.smtp;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SmtpMailSender {
    Session session;
    MimeMessage message;
    final String authEnabled = "true";
    final String startTlsEnabled = "true";
    String smtpPort;
    String host;
    String username;
    String password;
    List<String> recipients;
    String subject;
    String body;
    Properties properties;

    public SmtpMailSender() {
    }

    public SmtpMailSender(String username, String password, List<String> recipients, String subject, String body, String port, String smtp) {
        this.smtpPort = port;
        this.host = smtp;
        this.username = username;
        this.password = password;
        this.recipients = recipients;
        this.subject = subject;
        this.body = body;
        // System.getProperties() returns the JVM-wide properties object, so the values put below
        // stay in the system properties for the whole process.
        this.properties = System.getProperties();
        this.properties.put("mail.smtp.port", this.smtpPort);
        this.properties.put("mail.smtp.auth", this.authEnabled);
        this.properties.put("mail.smtp.starttls.enable", this.startTlsEnabled);
        // JavaMail reads both timeouts in milliseconds, so connecting and each socket read wait at
        // most 1000 ms.
        this.properties.put("mail.smtp.connectiontimeout", Integer.valueOf(1000));
        this.properties.put("mail.smtp.timeout", Integer.valueOf(1000));
    }

    public MimeMessage buildMessage() throws MessagingException, UnsupportedEncodingException {
        try {
            this.session = Session.getInstance(this.properties, null);
            this.message = new MimeMessage(this.session);
            // The account name is used both as the sender address and as its display name.
            this.message.setFrom(new InternetAddress(this.username, this.username));
            for (String temp : this.recipients) {
                // Each recipient string is parsed here; a malformed one throws AddressException,
                // which the catch below passes on to the caller.
                this.message.addRecipient(Message.RecipientType.TO, new InternetAddress(temp));
            }
            this.message.setSubject(this.subject, "UTF-8");
            // Conteudo em HTML. The charset goes with the content too: without it the text is
            // written as ISO-8859-1.
            this.message.setContent(this.body, "text/html; charset=UTF-8");
            this.message.setHeader("Content-Type", "text/html; charset=UTF-8");
            return this.message;
        } catch (Exception e) {
            throw e;
        }
    }

    public boolean send() {
        boolean sent = false;
        Transport transport = null;
        try {
            transport = this.session.getTransport("smtp");
            transport.connect(this.host, this.username, this.password);
            transport.sendMessage(this.message, this.message.getAllRecipients());
            // This line is only reached when sendMessage returns. An AddressException or
            // MessagingException leaves the result false, and the transport is closed in finally
            // once it has been obtained.
            sent = true;
        } catch (AddressException e) {
        } catch (MessagingException e2) {
        } finally {
            if (transport != null) {
                try {
                    transport.close();
                } catch (MessagingException e3) {
                }
            }
        }
        return sent;
    }
}
