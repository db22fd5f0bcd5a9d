/*
 * Wraps a Play Billing response code and a message so that callers test success or failure without
 * comparing codes themselves. A null or empty message is replaced with one built from the code.
 */
package com.galsatix.sudoku.billing;

import com.android.billingclient.api.BillingClient;

/**
 * The outcome of a billing operation: Play Billing's response code (0, BillingResponseCode.OK, is
 * success) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Example: new IabResult(3, "") gets the message "response 3".
        this.message = (message == null || message.isEmpty()) ? "response " + response : message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingClient.BillingResponseCode.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (" + response + ")";
    }
}
