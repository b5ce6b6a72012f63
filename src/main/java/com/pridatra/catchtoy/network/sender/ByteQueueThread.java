/*
 * Passes byte arrays from any calling thread to a ByteListener on this one worker thread.
 * enqueue() adds to an unbounded FIFO queue and notifies. run() drains the queue into the
 * listener, dropping messages if it is null, then waits for the next enqueue. shutdown() ends the
 * loop by interrupting that wait.
 */
package com.pridatra.catchtoy.network.sender;

import com.pridatra.catchtoy.util.DebugLog;

import java.util.LinkedList;
import java.util.Queue;

public class ByteQueueThread extends Thread {

    private static final String TAG = "TCP";
    private Queue<byte[]> queue = new LinkedList<>();
    private boolean running = true;
    private ByteListener listener;

    public ByteQueueThread(ByteListener listener){
        this.listener=listener;
    }

    public synchronized void enqueue(byte[] message) {
        DebugLog.logInfo(TAG,"putMsg---->"+new String(message));
        queue.offer(message);
        if (queue.size() != 0) {
            notify();
        }
    }

    public void shutdown() {
        this.running = false;
        //如果当前状态为等待状态，则会退出，并抛出一个InterruptedException异常。
        // 在让run方法的InterruptedException异常中处理退出
        this.interrupt();
    }


    @Override
    public void run() {
        super.run();
        // The lock is held while the listener runs and is released only inside wait(), so
        // enqueue() blocks until a drain finishes.
        synchronized (this) {
            while (this.running) {
                while (queue.size() > 0) {
                    byte[] message = queue.poll();
                    if(listener!=null){
                        listener.onBytes(message);
                    }

                }

                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }


    public void setRunning(boolean running) {
        this.running = running;
    }
}
