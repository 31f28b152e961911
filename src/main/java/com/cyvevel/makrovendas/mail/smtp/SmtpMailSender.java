package com.cyvevel.makrovendas.mail.smtp;

import java.util.List;
import java.util.Properties;

import javax.a.b.a_2;
import javax.a.b.b;
import javax.a.b.g;
import javax.a.i;
import javax.a.j;
import javax.a.q;
import javax.a.s;

public class SmtpMailSender {
    q session;
    g message;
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
        String smtpPort = this.smtpPort;
        // These port, auth, STARTTLS and timeout keys go into the JVM-wide System properties, so
        // the next sender built overwrites them for the whole process. The host is not stored
        // here; send() passes it when connecting.
        this.properties = System.getProperties();
        this.properties.put("mail.smtp.port", smtpPort);
        this.properties.put("mail.smtp.auth", "true");
        this.properties.put("mail.smtp.starttls.enable", "true");
        // Connect and read timeouts are 1000 ms each.
        this.properties.put("mail.smtp.connectiontimeout", Integer.valueOf(1000));
        this.properties.put("mail.smtp.timeout", Integer.valueOf(1000));
    }

    /**
     * Must run before send(), which reads the session and message set here.
     */
    public g buildMessage() {
        try {
            this.session = q.a(this.properties, null);
            this.message = new g(this.session);
            // The account name is used both as the sender address and as its display name.
            this.message.a(new b(this.username, this.username));
            for (String temp : this.recipients) {
                this.message.a(i.a_2.a, new b(temp));
            }
            this.message.a(this.subject, "UTF-8");
            // Conteudo em HTML; o cast escolhe a sobrecarga de conteudo e nao a do assunto.
            this.message.a((Object) this.body, "text/html");
            this.message.c("Content-Type", "text/html; charset=UTF-8");
            return this.message;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns false only for the two caught exception types; any other exception propagates after
     * the finally block.
     */
    public boolean send() {
        boolean sent = false;
        s transport = null;
        try {
            String host = this.host;
            transport = this.session.b("smtp");
            transport.a(host, this.username, this.password);
            transport.sendMessage(this.message, this.message.a());
            sent = true;
        } catch (a_2 e) {
        } catch (j e2) {
        } finally {
            // Runs on every path, including after a caught failure.
            transport.b();
        }
        return sent;
    }
}
