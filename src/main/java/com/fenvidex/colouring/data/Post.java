/*
 * Plain data holder for one gallery post. Its fields are public and are read and written directly
 * by other code.
 */
package com.fenvidex.colouring.data;

public class Post {

    private static final String LOG_TAG = "Post";

    public int id;
    public String name;
    public String filepath;
    public String filename;
    public int likes;
    public long size;
    public long date;
    public String customerToken;
    public String avatar;
    public boolean b;
    public int numberOfComments;
    public String picture_app_id;

}
