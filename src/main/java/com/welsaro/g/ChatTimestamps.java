/*
 * Builds a prefix for each chat line from a colour code, an opening bracket, the current local
 * time, a closing bracket, and a reset code plus a space, then hands it to the event. The three
 * switches map the mode strings to characters. Any unmatched value falls back to dark gray and
 * square brackets.
 */
package com.welsaro.g;

import java.time.LocalTime;

/**
 * Prepends the time to every chat line.
 */
public class ChatTimestamps extends Module {

    private final ModeSetting clock = register(new ModeSetting("Clock", "24-hour", "24-hour", "12-hour"));
    private final BooleanSetting seconds = register(new BooleanSetting("Seconds", false));
    private final ModeSetting brackets = register(new ModeSetting("Brackets", "[ ]", "[ ]", "( )", "< >", "None"));
    private final ModeSetting colour = register(new ModeSetting("Colour", "Dark Gray",
            "Dark Gray", "Gray", "White", "Yellow", "Gold", "Aqua", "Green", "Light Purple"));

    public ChatTimestamps() {
        super("Chat Timestamps", "Shows the time next to each chat message", Category.MISC);
        setIcon('\uea70');
    }

    @Subscribe
    public void onChat(ChatEvent event) {
        // The reset code keeps the message itself from taking on the timestamp colour.
        event.setPrefix(colourCode() + open() + time() + close() + "\u00a7r ");
    }

    /** {@code HH:mm} or {@code h:mm AM}, with optional seconds. */
    private String time() {
        LocalTime now = LocalTime.now();
        boolean twelve = clock.is("12-hour");
        int hour = now.getHour();
        String meridiem = "";
        // In 12-hour mode the hour is taken mod 12, with 0 shown as 12. For example, 00:05 becomes
        // 12:05 AM and 13:40 becomes 1:40 PM.
        if (twelve) {
            meridiem = hour < 12 ? " AM" : " PM";
            hour %= 12;
            if (hour == 0) {
                hour = 12;
            }
        }
        StringBuilder out = new StringBuilder();
        // Only the 24-hour hour is zero-padded, giving 09:05 versus 9:05 AM; minutes are always
        // padded.
        out.append(twelve ? Integer.toString(hour) : two(hour)).append(':').append(two(now.getMinute()));
        if (seconds.get()) {
            out.append(':').append(two(now.getSecond()));
        }
        return out.append(meridiem).toString();
    }

    private static String two(int value) {
        // Pads 0 to 9 to two digits, so 7 becomes 07.
        return value < 10 ? "0" + value : Integer.toString(value);
    }

    private String open() {
        switch (brackets.get()) {
            case "( )":
                return "(";
            case "< >":
                return "<";
            case "None":
                return "";
            // Covers "[ ]" and any mode string not listed above.
            default:
                return "[";
        }
    }

    private String close() {
        switch (brackets.get()) {
            case "( )":
                return ")";
            case "< >":
                return ">";
            case "None":
                return "";
            default:
                return "]";
        }
    }

    private String colourCode() {
        switch (colour.get()) {
            case "Gray":
                return "§7";
            case "White":
                return "§f";
            case "Yellow":
                return "§e";
            case "Gold":
                return "§6";
            case "Aqua":
                return "§b";
            case "Green":
                return "§a";
            case "Light Purple":
                return "§d";
            default:
                return "§8";
        }
    }
}
