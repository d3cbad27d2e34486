/*
 * Passes messages from any thread to one handler on the main thread, in the order they were added.
 */
package net.syriren.galachaosdk.model;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands each added message to its handler, in the order added, on the main thread. A null
 * received message is dropped.
 */
public class CHAOMessageQueue {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CHAOMessageQueueHandler handler;

    public void setHandler(CHAOMessageQueueHandler handler) {
        this.handler = handler;
    }

    public void addSendingMessage(final CHAOMessage message) {
        if (message == null) return;
        // The handler is read when the post runs, not when the message is added. A handler set
        // after adding still gets the message; if none is set by then, the message is lost.
        mainHandler.post(new Runnable() {
            public void run() {
                if (handler != null) handler.messageReadyForSending(CHAOMessageQueue.this, message);
            }
        });
    }

    public void addReceivingMessage(final CHAOMessage message) {
        if (message == null) return;
        mainHandler.post(new Runnable() {
            public void run() {
                if (handler != null) handler.messageReadyForReceiving(CHAOMessageQueue.this, message);
            }
        });
    }
}
