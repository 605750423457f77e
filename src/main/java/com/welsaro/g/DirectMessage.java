/*
 * Immutable value for one message: id, sender, recipient, text and send time, with partner
 * choosing the other side of the conversation.
 */
package com.welsaro.g;

import java.util.UUID;

/** One direct message between friends; time is when it was sent, in epoch millis. */
public final class DirectMessage {

    private final String id;
    private final UUID from;
    private final UUID to;
    private final String text;
    private final long time;

    public DirectMessage(String id, UUID from, UUID to, String text, long time) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.text = text;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public UUID getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    /** The other side of the conversation, seen from self. */
    public UUID partner(UUID self) {
        // Returns the recipient when self sent it, otherwise the sender, including when self is on
        // neither side.
        return from.equals(self) ? to : from;
    }
}
