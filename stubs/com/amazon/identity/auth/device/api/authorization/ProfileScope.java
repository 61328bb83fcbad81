/*
 * Stand-in for Login with Amazon's ProfileScope (login-with-amazon-sdk).
 */
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope {

    public static ProfileScope profile() {
        return new ProfileScope();
    }
}
