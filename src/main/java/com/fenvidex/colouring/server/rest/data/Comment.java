/*
 * Holds one comment on a post: the author's customer id, name and avatar, the text, a date as a
 * long and a banned flag. id and banned have getters but no setters, so code using only this
 * class's methods leaves id at -1 and banned false.
 */
package com.fenvidex.colouring.server.rest.data;

/**
 * POJO - one comment of a post, as the comments service sends it and the comment service takes
 * it. An id of -1 marks a comment the server has not stored yet.
 *
 */
public class Comment {

    private int id = -1;
    private String customerId;
    private String name;
    private String avatar;
    private String text;
    private long date;
    private boolean banned;

    public int getId() {
        return id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isBanned() {
        return banned;
    }
}
