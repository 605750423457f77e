/*
 * Sends the chosen good-luck message to all chat when a Hypixel line reads exactly the one-second
 * start countdown, at most once per ten seconds.
 */
package com.welsaro.g;

/** Says gl when a match is about to start. */
public class AutoGl extends Module {

    private final ModeSetting message = register(new ModeSetting("Message", "gl",
            "gl", "glhf", "Good Luck", "gl hf"));

    private long lastSent;

    public AutoGl() {
        super("Auto GL", "Says gl when a game is about to start", Category.HYPIXEL);
        setIcon('\ueaed');
    }

    @Subscribe
    public void onChat(ChatEvent event) {
        if (!HypixelUtil.isOnHypixel()) {
            return;
        }
        if (!event.getText().trim().equals("The game starts in 1 second!")) {
            return;
        }
        long now = System.currentTimeMillis();
        // lastSent starts at zero, so the first match after loading always sends.
        if (now - lastSent > 10_000L) {
            lastSent = now;
            Client.platform().sendChat(HypixelUtil.allChat(message.get()));
        }
    }
}
