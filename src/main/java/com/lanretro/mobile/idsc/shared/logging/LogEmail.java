/*
 * Plain bean with a getter and setter for each field and no checks; every field starts as null.
 * Recipients is one string and attachment is a file name, the same shapes Utils.getSendEmailIntent
 * takes.
 */
package com.lanretro.mobile.idsc.shared.logging;

/**
 * The diagnostics e-mail that ConfigurationManager prepares: recipients, subject, body and the name
 * of the attached log file.
 */
public class LogEmail {
    private String recipients;
    private String subject;
    private String body;
    private String attachment;

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
