/*
 * Each callback also gets the queue that delivered the message, so one handler can serve several
 * queues.
 */
package net.syriren.galachaosdk.model;

/**
 * Receives the messages of a CHAOMessageQueue, one at a time, on the main thread.
 */
public interface CHAOMessageQueueHandler {
    void messageReadyForSending(CHAOMessageQueue queue, CHAOMessage message);

    void messageReadyForReceiving(CHAOMessageQueue queue, CHAOMessage message);
}
