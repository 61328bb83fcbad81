package com.fenvidex.colouring.server.rest.data;

import java.util.HashSet;
import java.util.Set;

/**
 * POJO - corresponding to the results from the followers service.
 *
 */
public class Followers {

    /**
     * A Set, so followers that are equal by Follower's equals/hashCode are kept once. The field is
     * public and mutable.
     */
    public Set<Follower> followers = new HashSet<Follower>();

}
