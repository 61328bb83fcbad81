package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.Followers;
import com.google.gson.reflect.TypeToken;

/**
 * Has no state or behaviour of its own.
 */
public class FollowersTypeToken extends TypeToken<Followers> {

    /**
     * The session argument is accepted but never stored.
     */
    public FollowersTypeToken(ReportService session) {
    }
}
