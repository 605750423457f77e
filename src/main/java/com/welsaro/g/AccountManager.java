package com.welsaro.g;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Owns the list of signed-in accounts: which ones exist, which is active, and the act of
 * switching between them. The launcher's own accounts are mirrored in read-only.
 */
public final class AccountManager {

    /**
     * Only save uses this; pretty printing changes layout, not what load accepts.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File accountsFile;
    private final File launcherFile;

    // Stored Microsoft accounts. The launcher's accounts are kept separately and merged in
    // at read time (see getAccounts).
    private final List<Account> accounts = new ArrayList<>();
    /**
     * Refilled from launcherFile on every getAccounts call and never written back by save.
     */
    private final List<Account> launcherAccounts = new ArrayList<>();
    /**
     * Set by the switchTo caller and cleared in the main-thread callback; volatile so isSwitching
     * sees the latest value from any thread.
     */
    private volatile boolean switching;

    /**
     * Both files are read right away; a missing file just gives an empty list.
     */
    public AccountManager(File dir) {
        this.accountsFile = new File(dir, "accounts.json");
        this.launcherFile = new File(dir, "launcher-accounts.json");
        load();
    }

    /** Snapshot of every account we know about, launcher accounts included. */
    public synchronized List<Account> getAccounts() {
        // Re-read on each call so launcher accounts added after startup show up, which means disk
        // reads while holding the lock.
        loadLauncherAccounts();
        List<Account> merged = new ArrayList<>(accounts);
        for (Account launcherAccount : launcherAccounts) {
            // A stored account wins over a launcher account with the same UUID, and stored
            // accounts come first.
            if (find(merged, launcherAccount.getUuid()) == null) merged.add(launcherAccount);
        }
        // A new list, so callers may change it freely; the account objects inside are the live
        // ones.
        return merged;
    }

    /** Whether {@code account} is the one the game is currently logged in as. */
    public boolean isActive(Account account) {
        GameSession session = Client.platform().session();
        // With no session, no account counts as active; matching is by UUID only.
        return session != null && account.getUuid().equals(session.getUuid());
    }

    public boolean isSwitching() {
        return switching;
    }

    /** Adds a freshly signed-in account, or replaces the stored copy if it already exists. */
    public synchronized void add(Account account) {
        Account existing = find(accounts, account.getUuid());
        // Updating in place keeps the account's position in the list.
        if (existing != null) existing.update(account);
        else accounts.add(account);
        save();
    }

    /** Removes a *stored* account. Launcher accounts are read-only and are not removable. */
    public synchronized void remove(Account account) {
        // Matches by UUID, so any copy of the account works. Launcher-only accounts are never
        // touched, and the file is saved even when nothing matched.
        accounts.removeIf(a -> a.getUuid().equals(account.getUuid()));
        save();
    }

    /**
     * Switches the game session to {@code account}. Refreshes an expired Microsoft token
     * first. Once a switch is running, the callback lands on the main thread with either
     * an error message or null.
     */
    public void switchTo(Account account, Consumer<String> done) {
        // Checked before the busy flag, so this refusal calls back at once on the caller's thread.
        if (Client.platform().inWorld()) {
            done.accept("Leave your world/server before switching accounts.");
            return;
        }
        // A second call while a switch is running is dropped, and its callback never runs.
        if (switching) return;
        switching = true;

        Thread thread = new Thread(() -> {
            String error = null;
            try {
                if (account.isExpired()) {
                    if (!account.canRefresh()) {
                        throw new MicrosoftAuth.AuthException(
                                "This account's login expired. Relaunch from the Welsaro launcher to refresh it.");
                    }
                    // Only reached when a refresh token exists; any failure other than
                    // AuthException becomes the generic connection message below.
                    Account refreshed = MicrosoftAuth.refresh(account.getRefreshToken());
                    account.update(refreshed);
                    // save iterates the list that add and remove change under this lock.
                    synchronized (this) { save(); }
                }
            } catch (MicrosoftAuth.AuthException ex) {
                error = ex.getMessage();
            } catch (Exception ex) {
                Client.LOGGER.error("Account refresh failed", ex);
                error = "Couldn't reach Microsoft. Check your connection.";
            }

            final String message = error;
            Client.platform().runOnMainThread(() -> {
                // Cleared before apply, so the next switch can start even if apply or the callback
                // throws.
                switching = false;
                // Only swap sessions if the refresh succeeded.
                if (message == null) apply(account);
                done.accept(message);
            });
        }, "Welsaro-AccountSwitch");
        // Daemon, so a refresh stuck on the network won't keep the game from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private void apply(Account account) {
        // Must come before the reconnect below; in the other order the socket would reconnect
        // under the old account.
        Client.platform().setSession(new GameSession(account.getName(), account.getUuid(), account.getAccessToken()));

        // Reconnect the socket under the new session.
        Client.INSTANCE.getSocketManager().reconnect();

        Client.INSTANCE.getNotificationManager().push("Switched account",
                "Now playing as " + account.getName(), Notification.Kind.OK);
    }

    // --- persistence --------------------------------------------------------

    private void load() {
        accounts.clear();
        JsonElement json = readJson(accountsFile);
        // A missing, unreadable or non-array file leaves the list empty; entries that fail to
        // parse are skipped.
        if (json != null && json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                Account account = parse(element.getAsJsonObject(), Account.Source.MICROSOFT);
                if (account != null) accounts.add(account);
            }
        }
        loadLauncherAccounts();
    }

    /**
     * Re-reads the launcher's account list. Kept separate from {@link #load} so that
     * {@link #getAccounts} can pick up launcher accounts added after startup.
     */
    private void loadLauncherAccounts() {
        launcherAccounts.clear();
        JsonElement json = readJson(launcherFile);
        // Launcher accounts come only from an object with an "accounts" array; any other shape
        // yields none.
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has("accounts")) return;
        for (JsonElement element : json.getAsJsonObject().getAsJsonArray("accounts")) {
            Account account = parse(element.getAsJsonObject(), Account.Source.LAUNCHER);
            if (account != null) launcherAccounts.add(account);
        }
    }

    /**
     * A missing uuid or name, or a field of the wrong type, returns null. Absent token fields
     * become null, and an absent expiresAt becomes 0.
     */
    private static Account parse(JsonObject o, Account.Source source) {
        try {
            return new Account(
                    MicrosoftAuth.fromUndashed(o.get("uuid").getAsString()),
                    o.get("name").getAsString(),
                    o.has("accessToken") ? o.get("accessToken").getAsString() : null,
                    o.has("expiresAt") ? o.get("expiresAt").getAsLong() : 0,
                    o.has("refreshToken") ? o.get("refreshToken").getAsString() : null,
                    source);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rewrites the whole file from the stored list and never writes launcher accounts. A failed
     * write is only logged.
     */
    private void save() {
        JsonArray array = new JsonArray();
        for (Account account : accounts) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", account.getUuid().toString());
            o.addProperty("name", account.getName());
            o.addProperty("accessToken", account.getAccessToken());
            o.addProperty("expiresAt", account.getExpiresAt());
            o.addProperty("refreshToken", account.getRefreshToken());
            array.add(o);
        }
        try (OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(accountsFile), StandardCharsets.UTF_8)) {
            gson.toJson(array, writer);
        } catch (Exception e) {
            Client.LOGGER.error("Failed to save accounts", e);
        }
        // The tokens in here grant the account; don't leave them world-readable.
        accountsFile.setReadable(false, false);
        // Order matters: the first call clears read access for everyone and the second restores it
        // for the owner only. Reversed, the owner would lose access too.
        accountsFile.setReadable(true, true);
    }

    private static JsonElement readJson(File file) {
        // A missing file is expected and returns null without logging.
        if (!file.exists()) return null;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        } catch (Exception e) {
            Client.LOGGER.warn("Could not read {}", file.getName(), e);
            return null;
        }
    }

    /**
     * Linear scan that returns the first UUID match, or null.
     */
    private static Account find(List<Account> list, UUID uuid) {
        for (Account a : list) if (a.getUuid().equals(uuid)) return a;
        return null;
    }
}
