package com.calrario.council.model;

/**
 * A push message about a notice, posted on the EventBus for the activity in front.
 */
public class GcmEvent {
    public final String message;
    public final String noticeId;

    public GcmEvent(String message, String noticeId) {
        this.message = message;
        this.noticeId = noticeId;
    }
}
