/*
 * Runs a Microsoft device-code sign-in on a background thread and shows its progress in a fixed
 * 300 x 190 panel. The worker requests a code and moves the stage to WAITING, so render shows the
 * verification page and the user code. It then polls until sign-in finishes, fails or is
 * cancelled, and the finished account is added on the main thread. The stage, code, message and
 * cancel flag are volatile because the worker writes them while render and mouseClicked read them.
 * Closing the screen sets the cancel flag that the poll reads, and "Try again" clears the code and
 * starts a new worker.
 */
package com.welsaro.g;

/** Device-code sign-in: shows a code + button that opens the URL and copies the code. */
public class AddAccountScreen extends Screen {

    /**
     * REQUESTING until a code arrives, WAITING while polling, then DONE or ERROR.
     */
    private enum Stage { REQUESTING, WAITING, DONE, ERROR }

    private static final int WIDTH = 300;
    private static final int HEIGHT = 190;

    private volatile Stage stage = Stage.REQUESTING;
    private volatile MicrosoftAuth.DeviceCode code;
    private volatile String message = "";
    private volatile boolean cancelled;
    /**
     * Written by start and mouseClicked, not by the worker thread.
     */
    private boolean copied;

    @Override
    public void init() {
        // Starts the request on the first init. Once a code has arrived or the stage has moved on,
        // later init calls start nothing.
        if (stage == Stage.REQUESTING && code == null) start();
    }

    private void start() {
        stage = Stage.REQUESTING;
        cancelled = false;
        copied = false;
        Thread thread = new Thread(() -> {
            try {
                // code is set before stage becomes WAITING, so the WAITING branch of render never
                // reads a null code.
                code = MicrosoftAuth.requestDeviceCode();
                stage = Stage.WAITING;
                // The supplier lets the poll stop once onClose sets cancelled.
                Account account = MicrosoftAuth.pollDeviceCode(code, () -> cancelled);
                // Adding the account and moving to DONE happen on the main thread, not on the
                // worker.
                Client.platform().runOnMainThread(() -> {
                    Client.INSTANCE.getAccountManager().add(account);
                    message = "Added " + account.getName() + "!";
                    stage = Stage.DONE;
                });
            } catch (MicrosoftAuth.AuthException e) {
                // An auth failure that arrives after cancelling is not shown, since the user has
                // already closed the screen.
                if (!cancelled) {
                    message = e.getMessage();
                    stage = Stage.ERROR;
                }
            } catch (Exception e) {
                // Any other exception is logged and reported as a connection problem.
                Client.LOGGER.error("Microsoft login failed", e);
                message = "Couldn't reach Microsoft. Check your connection.";
                stage = Stage.ERROR;
            }
        }, "Welsaro-MicrosoftLogin");
        // A daemon thread does not keep the JVM alive if the game exits while polling.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        Draw.drawMenuBackground(width, height);
        float panelX = (width - WIDTH) / 2f, panelY = (height - HEIGHT) / 2f;
        Widgets.drawPanel(panelX, panelY, WIDTH, HEIGHT);
        Widgets.drawTitle("Add Microsoft account", '\ueb4b', panelX + 12, panelY + 10);
        Widgets.drawClose("add-close", panelX + WIDTH - 12 - 18, panelY + 11, mouseX, mouseY);

        float x = panelX + WIDTH / 2f;
        SmoothFont small = Fonts.regular(8f);

        // Each stage draws its own content; the button positions here must match the hit boxes in
        // mouseClicked.
        switch (stage) {
            case REQUESTING -> {
                drawSpinner(x, panelY + 90);
                small.drawCentered("Contacting Microsoft...", x, panelY + 110, 0xFFB4B2C2);
            }
            case WAITING -> {
                small.drawCentered("Go to this page and enter the code:", x, panelY + 42, 0xFFB4B2C2);
                Fonts.semibold(9f).drawCentered(code.verificationUri, x, panelY + 55, 0xFF9F8CFF);

                // The big code box.
                Draw.drawRoundedRect(x - 80, panelY + 72, 160, 34, 6, 0xFF16151E);
                Draw.drawRoundedOutline(x - 80, panelY + 72, 160, 34, 6, 1f, 0x1CFFFFFF);
                SmoothFont big = Fonts.bold(18f);
                big.drawCentered(code.userCode, x, panelY + 89 - big.getHeight() / 2f + 1, 0xFFFFFFFF);

                // Both buttons are 125 px wide with 20 px outer margins, which leaves a 10 px gap
                // in the 300 px panel (145 to 155).
                drawButton("open", "Open page", '\uea99', panelX + 20, panelY + 118, 125, ButtonRenderer.Style.ACCENT, mouseX, mouseY);
                drawButton("copy", copied ? "Copied!" : "Copy code", copied ? '\uea5e' : '\uea7a',
                        panelX + WIDTH - 20 - 125, panelY + 118, 125, ButtonRenderer.Style.DEFAULT, mouseX, mouseY);

                drawSpinner(x - 52, panelY + 163);
                Fonts.medium(7.5f).drawString("Waiting for you to sign in...", x - 42,
                        panelY + 163 - Fonts.medium(7.5f).getHeight() / 2f + 0.5f, 0xFF6E6C80);
            }
            case DONE -> {
                Fonts.icons(26f).drawIcon('\uea67', x, panelY + 80, 0xFF3DDC84);
                Fonts.semibold(10f).drawCentered(message, x, panelY + 104, 0xFFFFFFFF);
                drawButton("done", "Back to accounts", '\uebf2', x - 70, panelY + 130, 140, ButtonRenderer.Style.ACCENT, mouseX, mouseY);
            }
            case ERROR -> {
                Fonts.icons(24f).drawIcon('\ueb55', x, panelY + 76, 0xFFE5484D);
                small.drawCentered(small.trim(message, WIDTH - 30), x, panelY + 98, 0xFFB4B2C2);
                drawButton("retry", "Try again", '\ueb13', x - 60, panelY + 130, 120, ButtonRenderer.Style.ACCENT, mouseX, mouseY);
            }
        }
        super.render(mouseX, mouseY, partialTicks);
    }

    private void drawButton(String id, String label, char icon, float x, float y, float width,
                            ButtonRenderer.Style style, int mouseX, int mouseY) {
        boolean hovered = Draw.isHovered(mouseX, mouseY, x, y, width, 22);
        ButtonRenderer.drawBackground("addacc-" + id, x, y, width, 22, style, hovered, true);
        ButtonRenderer.drawLabel("addacc-" + id, label, icon, x, y, width, 22, style, true);
    }

    private static void drawSpinner(float cx, float cy) {
        long time = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Each dot lags the one before it by 0.9 radians, and the phase advances one radian
            // every 180 ms.
            double phase = time / 180d - i * 0.9;
            // The radius swings between 2 and 3, because sin is mapped from -1..1 to 0..1.
            float size = 2f + ((float) Math.sin(phase) * 0.5f + 0.5f);
            Draw.drawCircle(cx - 8 + i * 8, cy, size, 0xFF9F8CFF);
        }
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (button != 0) return false;
        float panelX = (width - WIDTH) / 2f, panelY = (height - HEIGHT) / 2f;
        float x = panelX + WIDTH / 2f;

        if (Widgets.isCloseHovered(panelX + WIDTH - 12 - 18, panelY + 11, mouseX, mouseY)) {
            playClick();
            close();
            return true;
        }
        if (stage == Stage.WAITING && code != null) {
            // The "Open page" button also copies the code, so it is ready to paste on the page
            // that opens.
            if (Draw.isHovered(mouseX, mouseY, panelX + 20, panelY + 118, 125, 22)) {
                playClick();
                Client.platform().setClipboard(code.userCode);
                copied = true;
                Browser.openUrl(code.verificationUri);
            } else if (Draw.isHovered(mouseX, mouseY, panelX + WIDTH - 20 - 125, panelY + 118, 125, 22)) {
                playClick();
                Client.platform().setClipboard(code.userCode);
                copied = true;
            }
        } else if (stage == Stage.DONE && Draw.isHovered(mouseX, mouseY, x - 70, panelY + 130, 140, 22)) {
            close();
        } else if (stage == Stage.ERROR && Draw.isHovered(mouseX, mouseY, x - 60, panelY + 130, 120, 22)) {
            // Drops the old code. start then resets the stage, cancel flag and copied state for a
            // fresh request.
            code = null;
            start();
        }
        // Every left click is consumed, even one that hits nothing.
        return true;
    }

    @Override
    public void onClose() {
        // Only a flag is set. The poll's cancel supplier and the AuthException handler read it;
        // the worker thread is not interrupted.
        cancelled = true;
    }
}
