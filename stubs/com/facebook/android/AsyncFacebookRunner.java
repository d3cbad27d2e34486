// Part of the Facebook SDK stand-in (see Facebook): the asynchronous runner, only constructed.
package com.facebook.android;

public class AsyncFacebookRunner {
    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }
}
