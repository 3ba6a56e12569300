/* Stand-in for the Facebook SDK's DialogError: a dialog that could not be completed. */
package com.facebook.android;

/**
 * Message only, unlike the SDK.
 */
public class DialogError extends Exception {
    public DialogError(String message) {
        super(message);
    }
}
