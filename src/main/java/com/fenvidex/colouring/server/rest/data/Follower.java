/*
 * Holds one customer token from the followers results, readable only through its getter.
 */
package com.fenvidex.colouring.server.rest.data;

/**
 * POJO - one followed customer in the results from the followers service.
 *
 */
public class Follower {

    private String customerToken;

    public String getCustomerToken() {
        return customerToken;
    }
}
