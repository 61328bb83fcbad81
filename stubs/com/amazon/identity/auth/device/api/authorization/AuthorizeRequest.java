/*
 * Stand-in for Login with Amazon's AuthorizeRequest (login-with-amazon-sdk): it only remembers
 * the RequestContext whose listener gets the answer.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

public class AuthorizeRequest {

    final RequestContext requestContext;

    AuthorizeRequest(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public static class Builder {

        private final RequestContext requestContext;

        public Builder(RequestContext requestContext) {
            this.requestContext = requestContext;
        }

        /**
         * Ignores the scope; the real builder adds it to the request.
         */
        public Builder addScope(ProfileScope scope) {
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(requestContext);
        }
    }
}
