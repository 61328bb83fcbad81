/*
 * Stand-in for Login with Amazon's AuthError (login-with-amazon-sdk), a sign-in service that is
 * not rebuilt here: the stand-in sign-in never fails, so nothing creates one.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
}
