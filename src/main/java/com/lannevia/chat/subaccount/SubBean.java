/*
 * Holds one sub account's mail, status, number and update time as strings, filled through setters
 * only.
 */
package com.lannevia.chat.subaccount;

/**
 * A sub account as listed by the server.
 */
public class SubBean {
    private String mail;
    private String status;
    private String number;
    /**
     * The update time is kept as the text received, without parsing.
     */
    private String updated_at;

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
