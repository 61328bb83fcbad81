package com.fenvidex.colouring.gallery;

/**
 * state and likes latch at 1 through their setters. The public fields can still be written
 * directly.
 */
public class PostState {
    public Long ownerId;
    public long timestamp;
    public String title;
    public int likes;
    public int state;

    // once the state is 1 it is no longer changed
    public void setState(int state) {

        if (this.state!=1)
          this.state = state;
    }

    // once likes is 1 it is no longer changed
    public void setLikes(int likes) {
        if (this.likes!=1)
          this.likes = likes;
    }

}
