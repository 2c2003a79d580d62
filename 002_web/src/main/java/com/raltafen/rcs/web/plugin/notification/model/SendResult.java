package com.raltafen.rcs.web.plugin.notification.model;

/**
 * Outcome of one webhook post: whether the peer answered, and its reply body.
 */
public class SendResult {
    private boolean success;
    private String response;

    public SendResult(boolean success, String response) {
        this.success = success;
        this.response = response;
    }

    @Override
    public String toString() {
        return "SendResult{success=" + success + ", response='" + response + "'}";
    }
}
