package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.Followers;

/**
 * Has no state or behaviour of its own.
 */
public class FollowersCallback2 extends x7.a_2<Followers> {

    /**
     * The fragment argument is accepted but never stored.
     */
    public FollowersCallback2(ReportService fragment) {
    }
}
