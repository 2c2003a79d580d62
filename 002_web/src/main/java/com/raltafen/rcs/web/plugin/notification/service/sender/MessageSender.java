/*
 * Generic sending contract: subclasses turn a message of type T into a result R.
 */
package com.raltafen.rcs.web.plugin.notification.service.sender;

public abstract class MessageSender<R, T> {
    public abstract R send(T message) throws Exception;
}
