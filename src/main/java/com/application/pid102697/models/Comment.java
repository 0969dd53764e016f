/*
 * A plain holder of four strings, each with a getter and a setter, all null until set.
 */
package com.application.pid102697.models;

/**
 * One product comment; reply is "" when the shop has not answered.
 */
public class Comment {
    private String cm;
    private String created_at;
    private String fullname;
    /**
     * The class does not turn null into "", so a reply that was never set reads as null, not as
     * "".
     */
    private String reply;

    public String getCm() {
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
