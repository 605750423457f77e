/*
 * Modal social screen with two panes whose positions all come from small layout helpers based on
 * the current width and height. rows() rebuilds the left list from the party and social managers
 * on every call, and render and mouseClicked walk that list with the same offsets, so drawn rows
 * and clickable rows line up. The selected UUID drives the right pane: select tells the social
 * manager which thread is on screen and requests its history, render closes the thread once the
 * friend is gone, and onClose clears the viewing state. Scroll offsets change only in
 * mouseScrolled and are clamped when drawn.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Friends and messages: party invites, the party, friend requests and friends on the left, the
 * open conversation on the right.
 */
public class FriendsScreen extends Screen {

    /**
     * Pixel sizes: HEADER is the title band, LEFT the list width, ROW one list slot's pitch,
     * ACTION an icon button's side, LINE a message line's height.
     */
    private static final int MAX_WIDTH = 460, HEADER = 40, LEFT = 170, ROW = 26, ACTION = 18, LINE = 10;
    private static final int GREEN = 0xFF3DDC84, RED = 0xFFE5484D, ACCENT = 0xFF7C5CFF;

    /** A button on a list row or on the conversation header; hint replaces the row's second line on hover. */
    private record Action(char icon, String hint, int accent, Runnable run) {}

    /** One list slot: a section title when sub is null, a grey note when name is null. */
    private record Row(String name, String sub, UUID head, int unread, Runnable open, List<Action> actions) {}

    private TextField addField, messageField;
    private Button sendButton;
    private UUID selected;
    /**
     * scroll lifts the left list; chatScroll lifts the conversation up from its newest message.
     */
    private float scroll, chatScroll;

    private static SocialManager social() { return Client.INSTANCE.getSocialManager(); }

    /**
     * The panel is at most 460 by 300, keeps 10 and 12 px margins on small windows, and is centred
     * by px and py.
     */
    private float pw() { return Math.min(MAX_WIDTH, width - 20); }
    private float ph() { return Math.min(300, height - 24); }
    private float px() { return (width - pw()) / 2f; }
    private float py() { return (height - ph()) / 2f; }
    /** The list starts below the 22 px add-friend row. */
    private float listTop() { return py() + HEADER + 30; }
    /**
     * The list band leaves room for the header, the add-friend row and a bottom margin: a 300 px
     * panel gives 300 - 40 - 40 = 220.
     */
    private float listH() { return ph() - HEADER - 40; }
    /**
     * The right pane starts 20 px past the list and ends 10 px before the panel's right edge.
     */
    private float rx() { return px() + LEFT + 20; }
    private float rw() { return pw() - LEFT - 30; }
    /**
     * The message row sits 32 px above the panel bottom; drawConversation and mouseClicked place
     * other parts relative to it.
     */
    private float inputY() { return py() + ph() - 32; }

    @Override
    public void init() {
        float x = px() + 10, y = py() + HEADER;
        addField = addWidget(new TextField(x, y, LEFT - 26, 22).placeholder("Add a friend by name").maxLength(16).onEnter(this::addFriend));
        addWidget(new Button(x + LEFT - 22, y, 22, 22, "", this::addFriend).icon('\ueb4b').style(ButtonRenderer.Style.ACCENT));
        // The message field and Send share the input row and stay hidden until a thread is open.
        messageField = addWidget(new TextField(rx(), inputY(), rw() - 58, 22).maxLength(256).onEnter(this::send));
        sendButton = addWidget(new Button(rx() + rw() - 54, inputY(), 54, 22, "Send", this::send).style(ButtonRenderer.Style.ACCENT));
        // A resize keeps the open thread.
        select(selected);
    }

    /** Opens a friend's thread (null closes it); the first page of history is requested here. */
    private void select(UUID friend) {
        // A UUID that is not a current friend counts as null, so the thread closes instead of
        // opening.
        Friend f = friend == null ? null : social().getFriend(friend);
        selected = f == null ? null : friend;
        chatScroll = 0;
        // Tells the manager which thread is on screen; null clears it.
        social().setViewing(selected);
        messageField.visible = sendButton.visible = f != null;
        if (f != null) {
            messageField.placeholder("Message " + f.getName());
            // The returned conversation is not kept here; drawConversation fetches it again each
            // frame.
            social().getConversation(selected);
        }
    }

    private void addFriend() {
        String name = addField.getText().trim();
        // A blank or all-space name sends nothing and leaves the field as it is.
        if (name.isEmpty()) return;
        social().sendFriendRequest(name);
        addField.setText("");
    }

    private void send() {
        // With no open thread, Send does nothing and the typed text stays.
        if (selected == null) return;
        // Shown once the server echoes it back.
        social().sendMessage(selected, messageField.getText());
        messageField.setText("");
        // Jumps the view back to the newest message.
        chatScroll = 0;
    }

    /** The left list, built the same way for drawing and clicking. */
    private List<Row> rows() {
        SocialManager social = social();
        Party party = Client.INSTANCE.getPartyManager();
        List<Row> rows = new ArrayList<>();
        // Action lists run right to left: the first sits at the row's right edge.
        List<Party.Invite> invites = party.getInvites();
        // A section title appears only when its section has entries, except FRIENDS, which is
        // always added.
        if (!invites.isEmpty()) rows.add(new Row("PARTY INVITES", null, null, 0, null, List.of()));
        // Decline comes first, so it sits at the right edge with Join to its left.
        for (Party.Invite invite : invites)
            rows.add(new Row(invite.fromName, "Invited you to their party", invite.from, 0, null, List.of(
                    new Action('\ueb55', "Decline", RED, () -> party.decline(invite)),
                    new Action('\uEA5E', "Join the party", GREEN, () -> party.accept(invite)))));
        if (party.inParty()) {
            List<Action> own = new ArrayList<>();
            own.add(new Action('\uEA60', "Leave the party", RED, party::leave));
            // Only the leader gets the warp button, placed left of Leave.
            if (party.isLeader()) own.add(new Action('\ued46', "Bring the party to your server", ACCENT, party::warp));
            rows.add(new Row("PARTY", null, null, 0, null, own));
            UUID self = PlayerIds.self();
            // The second line reads Leader, Online or Offline; a leader gets a kick button on
            // every member but themselves.
            for (Party.Member member : party.getMembers())
                rows.add(new Row(member.name, member.uuid.equals(party.getLeader()) ? "Leader" : member.online ? "Online" : "Offline",
                        member.uuid, 0, null, party.isLeader() && !member.uuid.equals(self)
                        ? List.of(new Action('\ueb55', "Kick from the party", RED, () -> party.kick(member.uuid))) : List.of()));
        }
        if (!social.getIncoming().isEmpty()) rows.add(new Row("REQUESTS", null, null, 0, null, List.of()));
        for (Friend f : social.getIncoming())
            rows.add(new Row(f.getName(), "Wants to be friends", f.getUuid(), 0, null, List.of(
                    new Action('\ueb55', "Deny", RED, () -> social.denyFriend(f.getUuid())),
                    new Action('\uEA5E', "Accept", GREEN, () -> social.acceptFriend(f.getUuid())))));
        rows.add(new Row("FRIENDS - " + social.getOnlineFriendCount() + " ONLINE", null, null, 0, null, List.of()));
        SocketManager socket = Client.INSTANCE.getSocketManager();
        // Without an authenticated socket a note shows the block message or the connection state;
        // the no-friends note shows only when connected.
        if (!socket.isAuthenticated()) {
            rows.add(new Row(null, socket.getBlockedMessage() != null ? socket.getBlockedMessage()
                    : "Not connected to Welsaro (" + socket.getState().getDisplayName() + ")", null, 0, null, List.of()));
        } else if (social.getFriends().isEmpty()) {
            rows.add(new Row(null, "No friends yet - add one by name above.", null, 0, null, List.of()));
        }
        // Only friend rows get an open action, so only they highlight on hover and open a thread
        // when clicked.
        for (Friend f : social.getFriends())
            rows.add(new Row(f.getName(), f.getStatusText(), f.getUuid(), f.getUnread(), () -> select(f.getUuid()), List.of()));
        if (!social.getOutgoing().isEmpty()) rows.add(new Row("SENT", null, null, 0, null, List.of()));
        for (Friend f : social.getOutgoing())
            rows.add(new Row(f.getName(), "Request pending", f.getUuid(), 0, null, List.of()));
        return rows;
    }

    /** Buttons on the open thread's header, right to left; join only while the friend can be joined. */
    private List<Action> friendActions(Friend f) {
        UUID id = f.getUuid();
        WorldShare share = Client.INSTANCE.getWorldShare();
        // Remove sits rightmost, then the party invite, the world invite, and Join furthest left
        // when present.
        List<Action> actions = new ArrayList<>(List.of(
                new Action('\ueb41', "Remove from friends", RED, () -> social().removeFriend(id)),
                new Action('\uebf2', "Invite to your party", ACCENT, () -> Client.INSTANCE.getPartyManager().invite(id)),
                new Action('\ueb54', "Invite to your singleplayer world", ACCENT, () -> share.invite(id))));
        if (f.isJoinable()) actions.add(new Action('\ued46', "Join their world", GREEN, () -> share.join(id)));
        return actions;
    }

    /**
     * Example: rowX 20 gives k 0 at 20 + 170 - 2 - 18 = 170, and k 1 at 150.
     */
    private static float rowActionX(float rowX, int k) { return rowX + LEFT - 2 - ACTION - k * (ACTION + 2); }
    /**
     * k 0 lines up with the right pane's edge; each further button steps 22 px left.
     */
    private float headerActionX(int k) { return rx() + rw() - ACTION - k * (ACTION + 4); }
    private boolean inList(int my) { return my >= listTop() && my < listTop() + listH(); }

    @Override
    public void render(int mx, int my, float pt) {
        // In a world a dark veil covers the game; otherwise the menu background is drawn.
        if (inWorld()) Draw.drawRect(0, 0, width, height, 0x90000000);
        else Draw.drawMenuBackground(width, height);
        // A friend removed while their thread is open closes it.
        if (selected != null && social().getFriend(selected) == null) select(null);

        float x = px(), y = py(), w = pw(), h = ph();
        Widgets.drawPanel(x, y, w, h);
        Widgets.drawTitle("Friends", '\uEB6C', x + 12, y + 10);
        Widgets.drawClose("friends-close", x + w - 30, y + 11, mx, my);
        SocketManager socket = Client.INSTANCE.getSocketManager();
        int unread = social().getUnreadTotal(), players = social().getOnlineCount();
        // The server's count of players online is left out while unknown (-1).
        String status = socket.isAuthenticated()
                ? social().getOnlineFriendCount() + " online" + (unread > 0 ? ", " + unread + " unread" : "")
                        + (players >= 0 ? " - " + players + " on Welsaro" : "")
                : socket.getBlockedMessage() != null ? socket.getBlockedMessage() : socket.getState().getDisplayName();
        SmoothFont font = Fonts.medium(7.5f);
        // Trimmed to the panel width minus 160, then right-aligned to end 38 px before the panel
        // edge, clear of the close button.
        status = font.trim(status, w - 160);
        font.drawVCentered(status, x + w - 38 - font.getWidth(status), y + 20.5f, socket.isAuthenticated() ? 0xFFB4B2C2 : RED);
        Draw.drawRect(x + LEFT + 14, y + HEADER, 0.5f, h - HEADER - 10, 0x1CFFFFFF);

        // Built once for this frame; the largest scroll is the rows' height minus the band, so 12
        // rows of 26 px in a 220 px band allow 312 - 220 = 92.
        List<Row> rows = rows();
        // Clamped here, as in AccountsScreen; mouseScrolled only moves it.
        scroll = Math.max(0, Math.min(Math.max(0, rows.size() * ROW - listH()), scroll));
        Draw.scissor(x + 10, listTop(), LEFT, listH());
        // Mouse y is passed as -1 outside the band, so rows hidden by the scissor never show hover
        // or hints.
        for (int i = 0; i < rows.size(); i++) drawRow(rows.get(i), x + 10, listTop() + i * ROW - scroll, mx, inList(my) ? my : -1);
        Draw.endScissor();

        drawConversation(mx, my);
        super.render(mx, my, pt);
    }

    private void drawRow(Row row, float x, float y, int mx, int my) {
        // Note rows draw grey text only, with no background or buttons.
        if (row.name() == null) {
            Fonts.regular(7f).drawString(Fonts.regular(7f).trim(row.sub(), LEFT - 8), x + 4, y + 8, 0xFF6E6C80);
            return;
        }
        List<Action> actions = row.actions();
        String hint = null;
        // If several buttons test as hovered, the last one's hint replaces the row's second line.
        for (int k = 0; k < actions.size(); k++)
            if (Draw.isHovered(mx, my, rowActionX(x, k), y + 2, ACTION, ACTION)) hint = actions.get(k).hint();
        String sub = hint != null ? hint : row.sub();
        // Width left for text after the head, the buttons and an unread badge: two buttons and no
        // badge leave 170 - 29 - 40 = 101 px.
        float textW = LEFT - 29 - actions.size() * (ACTION + 2) - (row.unread() > 0 ? 18 : 0);

        // Section titles draw as a small grey caption, with a hovered button's hint shown in place
        // of the title.
        if (row.sub() == null) {
            Fonts.semibold(6.5f).drawString(hint != null ? hint : row.name(), x + 2, y + 12, 0xFF6E6C80);
        } else {
            // The hover fade is keyed by the row's UUID, so it follows the same person across
            // rebuilds; only rows with an open action highlight.
            float hover = ButtonRenderer.hover("friends-row-" + row.head(), row.open() != null && Draw.isHovered(mx, my, x, y, LEFT, ROW - 4));
            Draw.drawRoundedRect(x, y, LEFT, ROW - 4, 6, Colors.interpolate(0xCC17161F, 0xE0221F2E, hover));
            // Party and request rows can carry the same UUID, but only the friend row has an open
            // action, so only it gets the outline.
            if (row.open() != null && row.head().equals(selected)) Draw.drawRoundedOutline(x, y, LEFT, ROW - 4, 6, 1.5f, ACCENT);
            Draw.drawHead(row.head(), x + 4, y + 3, 16);
            Fonts.semibold(8f).drawString(Fonts.semibold(8f).trim(row.name(), textW), x + 25, y + 2, 0xFFFFFFFF);
            Fonts.regular(6.5f).drawString(Fonts.regular(6.5f).trim(sub, textW), x + 25, y + 13, 0xFF6E6C80);
            if (row.unread() > 0) {
                Draw.drawRoundedRect(x + LEFT - 20, y + 6, 16, 10, 5, ACCENT);
                // Counts over 9 show as 9+ to fit the 16 px badge.
                Fonts.semibold(6f).drawCentered(row.unread() > 9 ? "9+" : String.valueOf(row.unread()), x + LEFT - 12,
                        y + 11 - Fonts.semibold(6f).getHeight() / 2f + 0.5f, 0xFFFFFFFF);
            }
        }
        // Buttons are drawn after the row background so they sit on top of it.
        for (int k = 0; k < actions.size(); k++)
            Widgets.drawIconButton("friends-" + row.name() + k, actions.get(k).icon(), rowActionX(x, k), y + 2, ACTION,
                    actions.get(k).accent(), mx, my);
    }

    private void drawConversation(int mx, int my) {
        float x = rx(), y = py() + HEADER, w = rw();
        Friend f = selected == null ? null : social().getFriend(selected);
        if (f == null) {
            // With no thread open a centred placeholder shows, with the hotkey hint only when the
            // FriendsChat module is registered.
            float cx = x + w / 2, cy = py() + ph() / 2;
            Fonts.icons(22).drawIcon('\uEB6C', cx, cy - 16, 0x40FFFFFF);
            Fonts.semibold(8.5f).drawCentered("Pick a friend to chat", cx, cy + 2, 0xFFB4B2C2);
            FriendsChat module = Client.INSTANCE.getModuleManager().get(FriendsChat.class);
            if (module != null)
                Fonts.regular(7f).drawCentered("Press " + module.getHotkeyName() + " in game to open this", cx, cy + 14, 0xFF6E6C80);
            return;
        }

        List<Action> actions = friendActions(f);
        String status = f.getStatusText();
        for (int k = 0; k < actions.size(); k++) {
            Action action = actions.get(k);
            // When drawIconButton returns true, that button's hint replaces the status line.
            if (Widgets.drawIconButton("friends-header-" + k, action.icon(), headerActionX(k), y + 3, ACTION, action.accent(), mx, my))
                status = action.hint();
        }
        // The name and status lose 22 px of width per header button.
        float textW = w - 30 - actions.size() * (ACTION + 4);
        Draw.drawHead(selected, x, y + 2, 20);
        Fonts.semibold(9f).drawString(Fonts.semibold(9f).trim(f.getName(), textW), x + 26, y + 1, 0xFFFFFFFF);
        Fonts.regular(7f).drawString(Fonts.regular(7f).trim(status, textW), x + 26, y + 13, 0xFF6E6C80);

        SocialManager.Conversation conversation = social().getConversation(selected);
        // Messages fill from 30 px below the header to 6 px above the input row.
        float top = y + 30, bottom = inputY() - 6;
        // When older history exists, a Load older button takes the top 16 px plus a 4 px gap, and
        // shows as disabled while loading.
        if (conversation.hasMore()) {
            float bx = x + w / 2 - 50;
            boolean hovered = Draw.isHovered(mx, my, bx, top, 100, 16);
            ButtonRenderer.drawBackground("friends-older", bx, top, 100, 16, ButtonRenderer.Style.GHOST, hovered, !conversation.isLoading());
            ButtonRenderer.drawLabel("friends-older", conversation.isLoading() ? "Loading..." : "Load older", (char) 0, bx, top, 100, 16,
                    ButtonRenderer.Style.GHOST, !conversation.isLoading());
            top += 20;
        }

        List<DirectMessage> messages = conversation.getMessages();
        if (messages.isEmpty()) {
            // Three empty states: still loading, never loaded because there is no connection, or
            // loaded and empty.
            String empty = conversation.isLoading() ? "Loading messages..."
                    : !conversation.isLoaded() ? "Messages load once you're connected to Welsaro." : "No messages yet - say hi!";
            Fonts.medium(8f).drawCentered(empty, x + w / 2, (top + bottom) / 2 - 4, 0xFF6E6C80);
            return;
        }

        // Laid out from the newest message at the bottom; chatScroll is how far the view is lifted.
        SmoothFont font = Fonts.regular(7.5f);
        List<List<String>> wrapped = new ArrayList<>();
        float content = 0;
        for (DirectMessage message : messages) {
            // Bubbles wrap at 70% of the pane width.
            List<String> lines = wrap(font, message.getText(), w * 0.7f);
            wrapped.add(lines);
            // Each message takes its lines plus 6 px of padding and a 4 px gap, the 10 added here,
            // matching the steps in the drawing loop.
            content += lines.size() * LINE + 10;
        }
        // The largest chatScroll is the content height minus the visible band, so scrolling up
        // stops at the oldest message.
        chatScroll = Math.max(0, Math.min(Math.max(0, content - (bottom - top)), chatScroll));

        UUID self = PlayerIds.self();
        // by starts at the bottom lifted by chatScroll and walks upward, newest first; the loop
        // ends once it passes the top of the band.
        float by = bottom + chatScroll;
        Draw.scissor(x, top, w, bottom - top);
        for (int i = messages.size() - 1; i >= 0 && by > top; i--) {
            List<String> lines = wrapped.get(i);
            float bh = lines.size() * LINE + 6;
            by -= bh;
            // A bubble still wholly below the band is skipped, but by still moves past it so later
            // bubbles keep their places.
            if (by < bottom) {
                float bw = 0;
                for (String line : lines) bw = Math.max(bw, font.getWidth(line));
                bw += 10;
                boolean own = messages.get(i).getFrom().equals(self);
                // Own messages align right in the accent colour at alpha 150; the friend's align
                // left on a dark fill.
                float bx = own ? x + w - bw : x;
                Draw.drawRoundedRect(bx, by, bw, bh, 5, own ? Colors.withAlpha(ACCENT, 150) : 0xFF24222F);
                for (int j = 0; j < lines.size(); j++) font.drawString(lines.get(j), bx + 5, by + 3 + j * LINE, 0xFFFFFFFF);
            }
            by -= 4;
        }
        Draw.endScissor();
    }

    /** Word wrap; a single word wider than max keeps its own line and is clipped. */
    private static List<String> wrap(SmoothFont font, String text, float max) {
        List<String> lines = new ArrayList<>();
        String line = "";
        // Splits on single spaces, so a run of spaces yields empty words that are joined back with
        // one space each; empty text gives one empty line.
        for (String word : text.split(" ")) {
            String trial = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.getWidth(trial) > max) {
                lines.add(line);
                line = word;
            } else {
                line = trial;
            }
        }
        lines.add(line);
        return lines;
    }

    @Override
    public boolean mouseClicked(int mx, int my, int button) {
        // Widgets take the click first; any button other than the left one is reported as handled
        // and does nothing.
        if (super.mouseClicked(mx, my, button) || button != 0) return true;
        float x = px(), y = py();
        // Same spot as the close button drawn in render.
        if (Widgets.isCloseHovered(x + pw() - 30, y + 11, mx, my)) { playClick(); close(); return true; }

        Friend f = selected == null ? null : social().getFriend(selected);
        if (f != null) {
            // Rebuilt with friendActions, so the hit boxes match the buttons drawConversation
            // drew.
            List<Action> actions = friendActions(f);
            for (int k = 0; k < actions.size(); k++)
                if (Draw.isHovered(mx, my, headerActionX(k), y + HEADER + 3, ACTION, ACTION)) { playClick(); actions.get(k).run().run(); return true; }
            SocialManager.Conversation conversation = social().getConversation(selected);
            // Same box as the drawn Load older button, and ignored while loading, matching its
            // disabled look.
            if (conversation.hasMore() && !conversation.isLoading() && Draw.isHovered(mx, my, rx() + rw() / 2 - 50, y + HEADER + 30, 100, 16)) {
                playClick();
                social().loadOlder(selected);
                return true;
            }
        }

        // Rows scrolled out of the list band can't be hit.
        if (!inList(my)) return false;
        List<Row> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // Same offsets as render, so the row hit is the row drawn there.
            float ry = listTop() + i * ROW - scroll;
            // Buttons are tested before the row body, so clicking one never also opens the thread.
            for (int k = 0; k < row.actions().size(); k++)
                if (Draw.isHovered(mx, my, rowActionX(x + 10, k), ry + 2, ACTION, ACTION)) {
                    playClick();
                    row.actions().get(k).run().run();
                    return true;
                }
            if (row.open() != null && Draw.isHovered(mx, my, x + 10, ry, LEFT, ROW - 4)) { playClick(); row.open().run(); return true; }
        }
        return false;
    }

    /**
     * Only the sign of amount counts, so any scroll moves a fixed step; render clamps both offsets
     * afterwards.
     */
    @Override
    public void mouseScrolled(int mx, int my, double amount) {
        // Over the conversation a notch lifts the view 30 px towards older messages; over the list it moves one row.
        if (mx >= rx()) chatScroll += (float) Math.signum(amount) * 30;
        else scroll -= (float) Math.signum(amount) * ROW;
    }

    @Override
    public void onClose() {
        // New messages count as unread again once the thread isn't on screen.
        social().setViewing(null);
    }
}
