/*
 * Keeps a short queue of toast notifications and draws them every frame as a column at the left
 * edge of the screen. Each toast eases in, holds, then eases out. Every push overload ends in add,
 * which appends the toast and trims the list to the newest five. render walks that list and works
 * out each toast's animation progress from its age. It moves the toast's y toward its slot,
 * removes expired entries, and hands each toast to draw, with widthOf sizing it from the measured
 * title and message. cubicBezier supplies the easing curves for both the entry and the exit.
 */
package com.welsaro.g;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stack of toasts drawn from the top-left, newest at the bottom, at most five kept.
 */
public final class NotificationManager
{
    /**
     * Lifetime given to pushes that pass no duration. render compares it with getAge in the same
     * unit as ANIMATION_MS.
     */
    private static final long DEFAULT_DURATION = 5000L;
    /**
     * Length of both the entry easing and the exit easing.
     */
    private static final long ANIMATION_MS = 300L;
    private static final int MAX_VISIBLE = 5;
    /**
     * Left inset of every toast and the y of the first slot.
     */
    private static final float MARGIN = 6.0F;
    private static final float GAP = 4.0F;
    /**
     * Toast height. draw rounds it with a radius of 11.5, half of this, so the ends are full
     * semicircles.
     */
    private static final float HEIGHT = 23.0F;
    private static final float ICON = 13.0F;
    private static final float PAD_LEFT = 6.0F;
    private static final float PAD_RIGHT = 8.0F;
    private static final float ICON_GAP = 5.0F;
    private static final float MAX_WIDTH = 260.0F;
    private static final float RISE = 7.0F;

    /**
     * ARGB colours. draw passes each one through Colors.fade with the toast's current alpha.
     */
    private static final int BACKGROUND = 0xF2141320;
    private static final int BORDER = 0x17FFFFFF;
    private static final int SHADOW = 0x8C000000;
    private static final int TEXT = 0xFFF4F3FF;
    private static final int TEXT_2 = 0xFFB9B6CC;
    private static final int VIOLET = 0xFFC4B5FF;
    private static final int VIOLET_BG = 0x407C5CFF;
    private static final int OK = 0xFF34D399;
    private static final int OK_BG = 0x3334D399;
    private static final int BAD = 0xFFFB7185;
    private static final int BAD_BG = 0x33FB7185;

    /**
     * Copy-on-write, so render can remove entries while iterating over a snapshot.
     */
    private final List<Notification> notifications = new CopyOnWriteArrayList<>();

    /**
     * The overloads fill in INFO and DEFAULT_DURATION where they are omitted, and all of them end
     * in add.
     */
    public void push(String title, String message)
    {
        this.push(title, message, Notification.Kind.INFO);
    }

    public void push(String title, String message, Notification.Kind kind)
    {
        this.push(title, message, kind, DEFAULT_DURATION);
    }

    public void push(String title, String message, long duration)
    {
        this.push(title, message, Notification.Kind.INFO, duration);
    }

    public void push(String title, String message, Notification.Kind kind, long duration)
    {
        this.add(new Notification(title, message, kind, duration));
    }

    public void push(String title, String message, UUID player, long duration)
    {
        // Player toasts are always INFO, so the backing behind the head uses the violet accent.
        this.add(new Notification(title, message, Notification.Kind.INFO, duration).withPlayer(player));
    }

    public void push(String title, String message, UUID player)
    {
        this.push(title, message, player, DEFAULT_DURATION);
    }

    /**
     * Drops the oldest entries once more than five are queued, so a burst keeps only the latest
     * five.
     */
    private void add(Notification notification)
    {
        // Appending puts the newest toast last, and render draws it lowest.
        this.notifications.add(notification);

        while (this.notifications.size() > MAX_VISIBLE)
        {
            // Index 0 is always the oldest entry, since add only ever appends.
            this.notifications.remove(0);
        }
    }

    public boolean isEmpty()
    {
        return this.notifications.isEmpty();
    }

    /**
     * Each toast eases in over its first 300 ms, holds until its duration, eases out over the next
     * 300 ms, and is then removed. A toast therefore stays on screen for duration plus 300 ms.
     */
    public void render(int screenWidth)
    {
        // The first slot's top sits at the 6 px margin, and each later slot is 27 px lower.
        float targetY = MARGIN;

        for (Notification notification : this.notifications)
        {
            long age = notification.getAge();
            float progress;

            if (age < ANIMATION_MS)
            {
                // Standard ease-out curve on the entry.
                progress = cubicBezier(0.0F, 0.0F, 0.58F, 1.0F, (float)age / ANIMATION_MS);
            }
            else if (age < notification.getDuration())
            {
                // The toast is held fully visible between the end of the entry and the start of
                // the exit.
                progress = 1.0F;
            }
            else if (age < notification.getDuration() + ANIMATION_MS)
            {
                // Standard ease-in curve, inverted so progress falls from 1 to 0.
                progress = 1.0F - cubicBezier(0.42F, 0.0F, 1.0F, 1.0F, (float)(age - notification.getDuration()) / ANIMATION_MS);
            }
            else
            {
                // This loop keeps walking its snapshot, and targetY is not advanced, so the next
                // toast takes over this slot.
                this.notifications.remove(notification);
                continue;
            }

            // A y of NaN marks a toast that has not been placed yet. It is put straight into its
            // slot instead of sliding in from elsewhere.
            if (Float.isNaN(notification.y))
            {
                notification.y = targetY;
            }

            // Moves a quarter of the remaining distance each frame, so toasts slide up smoothly
            // when one above them is removed.
            notification.y += (targetY - notification.y) * 0.25F;

            float width = widthOf(notification);
            // Every toast shares the same x. Only y, width and progress differ between them.
            draw(notification, MARGIN, notification.y, width, progress);
            // Slot pitch is the 23 px height plus the 4 px gap.
            targetY += HEIGHT + GAP;
        }
    }

    /**
     * Content width plus 32 px of padding, icon and gap, capped at 260. For example, 100 px of
     * text gives 132.
     */
    private static float widthOf(Notification notification)
    {
        // Measured with the same fonts that draw uses, so the computed width matches the drawn
        // text.
        SmoothFont titleFont = title();
        SmoothFont messageFont = body();
        float titleWidth = titleFont.getWidth(notification.getTitle());
        float messageWidth = messageFont.getWidth(notification.getMessage());
        // The 3 px matches the gap that draw leaves between the title and the message.
        float contentWidth = titleWidth + 3.0F + messageWidth;
        return Math.min(MAX_WIDTH, PAD_LEFT + ICON + ICON_GAP + contentWidth + PAD_RIGHT);
    }

    private static SmoothFont title()
    {
        return Fonts.semibold(6.5F);
    }

    private static SmoothFont body()
    {
        return Fonts.regular(6.5F);
    }

    private static void draw(Notification notification, float x, float y, float width, float progress)
    {
        // Alpha never reaches zero, so the fading frame is still drawn faintly.
        float a = Math.max(0.02F, progress);
        float radius = 11.5F;

        // Balanced by popMatrix at the end of draw, so the translate and scale affect only this
        // toast.
        Draw.pushMatrix();
        // Slides down up to 7 px and shrinks to 96 % while fading, both anchored at the toast's
        // centre.
        Draw.translate(0.0F, (1.0F - progress) * RISE);
        // y + 11.5 is the vertical centre of the 23 px toast. At progress 0.5 the scale is 0.98.
        Draw.scaleAround(x + width / 2.0F, y + 11.5F, 0.96F + 0.04F * progress);

        // The shadow is placed 8 px lower than the body it sits under.
        Draw.drawShadow(x, y + 8.0F, width, HEIGHT, radius, 14.0F, Colors.fade(SHADOW, a));
        Draw.drawRoundedRect(x, y, width, HEIGHT, radius, Colors.fade(BACKGROUND, a));
        Draw.drawRoundedOutline(x, y, width, HEIGHT, radius, 0.75F, Colors.fade(BORDER, a));

        int iconCode;
        int accent;
        int accentBg;

        // INFO, and any kind other than OK and ERROR, falls through to the violet accent.
        switch (notification.getKind())
        {
            case OK:
                accent = OK;
                accentBg = OK_BG;
                iconCode = 0xEA67;
                break;
            case ERROR:
                accent = BAD;
                accentBg = BAD_BG;
                iconCode = 0xEA05;
                break;
            default:
                accent = VIOLET;
                accentBg = VIOLET_BG;
                iconCode = 0xED61;
                break;
        }

        // iconX is the icon's centre, half of ICON past the left padding.
        float iconX = x + PAD_LEFT + 6.5F;
        float centerY = y + 11.5F;

        // A player head only appears above 60 % opacity. Below that, player toasts show no icon at
        // all.
        if (notification.getPlayer() != null && a > 0.6F)
        {
            // A 15 px backing square extends 1 px beyond the 13 px head on every side.
            Draw.drawRoundedRect(iconX - 6.5F - 1.0F, centerY - 6.5F - 1.0F, 15.0F, 15.0F, 3.0F, Colors.fade(accentBg, a));
            Draw.drawHead(notification.getPlayer(), iconX - 6.5F, centerY - 6.5F, ICON);
        }
        else if (notification.getPlayer() == null)
        {
            Draw.drawCircle(iconX, centerY, 6.5F, Colors.fade(accentBg, a));
            Fonts.icons(7.0F).drawIcon((char)iconCode, iconX, centerY, Colors.fade(accent, a));
        }

        SmoothFont titleFont = title();
        SmoothFont messageFont = body();

        // Text starts after the padding, the icon and its gap, 24 px from the toast's left edge.
        float textX = x + PAD_LEFT + ICON + ICON_GAP;
        // The title is trimmed first. The message gets whatever width remains after the title and
        // a 3 px gap.
        float maxTextWidth = x + width - PAD_RIGHT - textX;

        String shortTitle = titleFont.trim(notification.getTitle(), maxTextWidth);
        titleFont.drawVCentered(shortTitle, textX, centerY, Colors.fade(TEXT, a));

        // The message follows the title as drawn, which may already be trimmed.
        float messageX = textX + titleFont.getWidth(shortTitle) + 3.0F;
        float messageWidth = x + width - PAD_RIGHT - messageX;

        // The message is skipped when 10 px or less is left for it.
        if (messageWidth > 10.0F)
        {
            String shortMessage = messageFont.trim(notification.getMessage(), messageWidth);
            messageFont.drawVCentered(shortMessage, messageX, centerY, Colors.fade(TEXT_2, a));
        }

        Draw.popMatrix();
    }

    /**
     * Solves x(u) = t for u with up to eight Newton steps, then returns y(u). Control points run
     * from (0,0) to (1,1). Both t and u are clamped to [0, 1].
     */
    public static float cubicBezier(float x1, float y1, float x2, float y2, float t)
    {
        float finalT = Math.max(0.0F, Math.min(1.0F, t));
        // t itself serves as the first guess for the curve parameter.
        float u = finalT;

        for (int i = 0; i < 8; i++)
        {
            float error = bezier(x1, x2, u) - finalT;
            float slope = bezierSlope(x1, x2, u);

            // Stops on convergence, or on a flat slope where the Newton step would divide by zero.
            if (Math.abs(error) < 0.0001F || slope == 0.0F)
            {
                break;
            }

            // Each Newton step is clamped, so u never leaves the curve's parameter range.
            u = Math.max(0.0F, Math.min(1.0F, u - error / slope));
        }

        // The curve's y at the solved parameter is the eased progress returned to render.
        return bezier(y1, y2, u);
    }

    /**
     * One coordinate of a cubic Bezier whose endpoints are fixed at 0 and 1. The start point's
     * term vanishes, and the end point contributes t cubed.
     */
    private static float bezier(float p1, float p2, float t)
    {
        float i = 1.0F - t;
        return 3.0F * i * i * t * p1 + 3.0F * i * t * t * p2 + t * t * t;
    }

    /**
     * Derivative of bezier with respect to t, used as the Newton slope.
     */
    private static float bezierSlope(float p1, float p2, float t)
    {
        float i = 1.0F - t;
        return 3.0F * i * i * p1 + 6.0F * i * t * (p2 - p1) + 3.0F * t * t * (1.0F - p2);
    }
}
