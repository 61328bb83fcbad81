/*
 * Stand-in for Login with Amazon's result listener (login-with-amazon-sdk).
 */
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {

    void onSuccess(T result);

    void onError(U error);
}
