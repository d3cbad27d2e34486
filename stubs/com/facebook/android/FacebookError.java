// Part of the Facebook SDK stand-in (see Facebook): an error that Facebook answered.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
