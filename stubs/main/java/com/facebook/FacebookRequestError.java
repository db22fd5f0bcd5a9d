/* Stand-in for the Facebook SDK's com.facebook.FacebookRequestError: the error a Graph call answers. */
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // HTTP status 400 and the OAuthException type are fixed here whatever the code, while the
        // real error reports what the server sent.
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorType: OAuthException, errorMessage: " + errorMessage + "}";
    }
}
