package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.Followers;
import com.google.gson.reflect.TypeToken;

/**
 * Has no state or behaviour of its own.
 */
public class FollowersCallback2 extends TypeToken<Followers> {

    /**
     * The fragment argument is accepted but never stored.
     */
    public FollowersCallback2(ReportService fragment) {
    }
}
