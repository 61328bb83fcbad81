/*
 * Stand-in for the Facebook SDK's FacebookException (facebook-core): the stand-in login never
 * fails, so nothing throws one.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
