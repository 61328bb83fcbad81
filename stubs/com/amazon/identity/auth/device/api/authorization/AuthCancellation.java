/*
 * Stand-in for Login with Amazon's AuthCancellation (login-with-amazon-sdk): the stand-in
 * sign-in is never cancelled, so nothing creates one.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
