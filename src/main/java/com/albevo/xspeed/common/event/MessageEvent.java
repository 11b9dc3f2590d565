/*
 * Carries a message string and, optionally, a PingEntity; the one-argument constructor leaves the
 * entity null, so receivers must check it before use.
 */
package com.albevo.xspeed.common.event;

import com.albevo.xspeed.data.PingEntity;

public class MessageEvent {
    private String message;
    private PingEntity pingEntity;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, PingEntity pingEntity) {
        this.message = message;
        this.pingEntity = pingEntity;
    }

    public String getMessage() {
        return message;
    }

    public PingEntity getPingEntity() {
        return pingEntity;
    }
}
