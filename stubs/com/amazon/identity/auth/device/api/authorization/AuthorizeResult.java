/*
 * Stand-in for Login with Amazon's AuthorizeResult (login-with-amazon-sdk): the app reads nothing
 * from it.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
}
