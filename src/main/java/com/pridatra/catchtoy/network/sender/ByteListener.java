package com.pridatra.catchtoy.network.sender;

/**
 * Receives each byte array ByteQueueThread takes off its queue, on that thread.
 */
public interface ByteListener {
    /**
     * Runs on the queue thread, not the main thread; post to the main thread before touching
     * views.
     */
    void onBytes(byte[] message);
}
