/*
 * Watches chat for an end-of-game line, arms a send time after the configured delay, and sends the
 * chosen message from the tick handler once that time passes. onChat only sets sendAt, while
 * onTick clears it, stamps lastSent and sends. Further game-over lines are therefore ignored while
 * a send is pending and for ten seconds after the last one.
 */
package com.welsaro.g;

/** Says gg when a Hypixel game wraps up. */
public class AutoGg extends Module {

    private static final long COOLDOWN_MS = 10000L;

    private final ModeSetting message = register(new ModeSetting("Message", "gg",
            "gg", "GG", "Good Game", "gf", "gg wp"));
    private final NumberSetting delay = register(new NumberSetting("Delay (seconds)", 0.5, 0, 5, 0.1));
    private final BooleanSetting hypixelOnly = register(new BooleanSetting("Only on Hypixel", true));

    private long lastSent;
    /**
     * Zero means nothing is pending; otherwise it is the wall-clock time when onTick sends. With a
     * 0.5 s delay, a line at t gives t + 500.
     */
    private long sendAt;

    public AutoGg() {
        super("Auto GG", "Says gg when a game ends", Category.HYPIXEL);
        setIcon('\ueaed');
        setDefaultEnabled(true);
    }

    @Subscribe
    public void onChat(ChatEvent event) {
        if (hypixelOnly.get() && !HypixelUtil.isOnHypixel()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastSent < COOLDOWN_MS || sendAt != 0L) {
            return;
        }
        if (HypixelUtil.isGameOver(event.getText())) {
            sendAt = now + (long) (delay.get() * 1000.0);
        }
    }

    @Subscribe
    public void onTick(EmptyEvent event) {
        if (sendAt != 0L && System.currentTimeMillis() >= sendAt) {
            sendAt = 0L;
            lastSent = System.currentTimeMillis();
            Client.platform().sendChat(HypixelUtil.allChat(message.get()));
        }
    }
}
