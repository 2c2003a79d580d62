/*
 * One-shot holder for a reply. A waiting thread blocks on a latch of count one until setResMessage
 * stores the message and counts down, or until the wait times out.
 */
package com.raltafen.rcs.web.plugin.tools.rpc.mqtt.client;

import com.raltafen.rcs.web.plugin.tools.rpc.mqtt.message.MqttResMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class MqttFuture implements Future<MqttResMessage> {

    private CountDownLatch latch = new CountDownLatch(1);

    private MqttResMessage resMessage;

    /**
     * Default wait for get(), in milliseconds.
     */
    private long timeout = 3000;


    /**
     * Cancellation is not supported; these three methods return fixed values.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public MqttResMessage get() throws InterruptedException {
        return get(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public MqttResMessage get(long timeout, TimeUnit unit) throws InterruptedException {
        // The boolean returned by await is ignored, so a timeout returns the current message,
        // which is null if none arrived.
        latch.await(timeout, unit);
        return resMessage;
    }

    public synchronized void setResMessage(MqttResMessage resMessage) {
        // Storing the message before counting down makes it visible to the thread the latch
        // releases.
        this.resMessage = resMessage;
        latch.countDown();
    }

}
