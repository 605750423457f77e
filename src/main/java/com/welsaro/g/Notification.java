/*
 * Holds one notification's fixed title, message, kind and lifetime, plus two mutable fields: a
 * player id attached after construction and a y position set by rendering code. Age is recomputed
 * on each call from the wall clock against the construction time, so duration is in milliseconds,
 * and isExpired becomes true once more than duration milliseconds have passed.
 */
package com.welsaro.g;

import java.util.UUID;

/**
 * One toast entry; its creation time is fixed at construction and drives age and expiry.
 */
public class Notification
{
    private final String title;
    private final String message;
    private final Notification.Kind kind;
    private final long duration;

    /**
     * Wall-clock milliseconds, so a change to the system clock also shifts age and expiry.
     */
    private final long createdAt = System.currentTimeMillis();
    /**
     * NaN means not yet placed; the first render snaps it to its slot instead of sliding in from
     * zero.
     */
    public float y = Float.NaN;

    /**
     * Null until withPlayer is called, so getPlayer returns null for notifications without a
     * player.
     */
    private UUID player;


    public Notification(String title, String message, Notification.Kind kind, long duration)
    {
        this.title = title;
        this.message = message;
        this.kind = kind;
        this.duration = duration;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getMessage()
    {
        return this.message;
    }

    public UUID getPlayer()
    {
        return this.player;
    }

    /**
     * Mutates this instance and returns it, for chaining after construction.
     */
    public Notification withPlayer(UUID player)
    {
        this.player = player;
        return this;
    }

    public Notification.Kind getKind()
    {
        return this.kind;
    }

    public long getAge()
    {
        return System.currentTimeMillis() - this.createdAt;
    }

    public long getDuration()
    {
        return this.duration;
    }

    /**
     * Strictly greater, so an age equal to the duration still counts as live.
     */
    public boolean isExpired()
    {
        return this.getAge() > this.duration;
    }

    public static enum Kind
    {
        INFO,
        OK,
        ERROR
    }
}
