/*
 * Holds a fixed, read-only catalogue of games. Each game has a display name, a lobby name, an RGB
 * colour and an ordered list of modes, and each mode pairs a label with a /play id. build runs
 * once when the class loads. mode and label scan every game's modes in list order, comparing ids
 * case-insensitively, so the first match wins.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Hypixel games Quickplay offers, with the exact {@code /play} id Hypixel expects.
 */
public final class Games {

    /** One queue: its friendly name and its {@code /play} id. */
    public static final class Mode {
        public final String name;
        /**
         * The id sent after /play; lookups compare it case-insensitively.
         */
        public final String id;

        public Mode(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }

    /** A game with its lobby name, accent colour and modes. */
    public static final class Game {
        public final String name;
        /**
         * Null when the game has no lobby entry, as for The Pit.
         */
        public final String lobby;
        /** RGB accent colour. */
        public final int color;
        public final List<Mode> modes;

        /**
         * The varargs are copied into a new list and wrapped, so later changes to a passed array
         * don't reach modes, and callers can't modify it.
         */
        public Game(String name, String lobby, int color, Mode... modes) {
            this.name = name;
            this.lobby = lobby;
            this.color = color;
            List<Mode> list = new ArrayList<>();
            Collections.addAll(list, modes);
            this.modes = Collections.unmodifiableList(list);
        }
    }

    /**
     * Unmodifiable wrapper over the list build returns; build keeps no other reference, so the
     * catalogue can't change after class init.
     */
    public static final List<Game> GAMES = Collections.unmodifiableList(build());

    /** The single mode a {@code /play} id belongs to, or null if it is not one we list. */
    public static Mode mode(String id) {
        // A null id matches nothing, since equalsIgnoreCase(null) is false, and null is returned.
        for (Game game : GAMES) {
            for (Mode mode : game.modes) {
                if (mode.id.equalsIgnoreCase(id)) {
                    return mode;
                }
            }
        }
        return null;
    }

    /** "Bed Wars Solo" style label for a {@code /play} id, falling back to the lower-cased id. */
    public static String label(String id) {
        for (Game game : GAMES) {
            for (Mode mode : game.modes) {
                if (mode.id.equalsIgnoreCase(id)) {
                    // A single-mode game uses just the game name: "pit" gives "The Pit", while
                    // "BEDWARS_EIGHT_ONE" gives "Bed Wars Solo".
                    return game.modes.size() == 1 ? game.name : game.name + " " + mode.name;
                }
            }
        }
        // An unknown id such as "Foo_Bar" comes back as "foo_bar". The id must be non-null here.
        return id.toLowerCase(Locale.ROOT);
    }

    private static List<Game> build() {
        List<Game> all = new ArrayList<>();
        all.add(new Game("Bed Wars", "bedwars", 0xE5484D,
                new Mode("Solo", "bedwars_eight_one"),
                new Mode("Doubles", "bedwars_eight_two"),
                new Mode("3v3v3v3", "bedwars_four_three"),
                new Mode("4v4v4v4", "bedwars_four_four"),
                new Mode("4v4", "bedwars_two_four")));
        all.add(new Game("SkyWars", "skywars", 0x4FB3FF,
                new Mode("Solo Normal", "solo_normal"),
                new Mode("Solo Insane", "solo_insane"),
                new Mode("Teams Normal", "teams_normal"),
                new Mode("Teams Insane", "teams_insane"),
                new Mode("Mini", "mini_normal")));
        all.add(new Game("Duels", "duels", 0xFFC857,
                new Mode("Classic", "duels_classic_duel"),
                new Mode("Sumo", "duels_sumo_duel"),
                new Mode("Bridge", "duels_bridge_duel"),
                new Mode("UHC", "duels_uhc_duel"),
                new Mode("OP", "duels_op_duel"),
                new Mode("SkyWars", "duels_sw_duel"),
                new Mode("Bow", "duels_bow_duel"),
                new Mode("Combo", "duels_combo_duel"),
                new Mode("NoDebuff", "duels_potion_duel"),
                new Mode("Boxing", "duels_boxing_duel"),
                new Mode("Blitz", "duels_blitz_duel"),
                new Mode("Parkour", "duels_parkour_eight")));
        all.add(new Game("Murder Mystery", "murder", 0xB04848,
                new Mode("Classic", "murder_classic"),
                new Mode("Double Up", "murder_double_up"),
                new Mode("Assassins", "murder_assassins"),
                new Mode("Infection", "murder_infection")));
        // Null lobby and a single mode, so label shows only "The Pit".
        all.add(new Game("The Pit", null, 0xF2A33A, new Mode("Join", "pit")));
        all.add(new Game("Build Battle", "build", 0x9C6BFF,
                new Mode("Solo", "build_battle_solo_normal"),
                new Mode("Teams", "build_battle_teams_normal"),
                new Mode("Pro", "build_battle_solo_pro"),
                new Mode("Guess the Build", "build_battle_guess_the_build")));
        all.add(new Game("TNT Games", "tnt", 0xFF6B4A,
                new Mode("TNT Run", "tnt_tntrun"),
                new Mode("PvP Run", "tnt_pvprun"),
                new Mode("Bow Spleef", "tnt_bowspleef"),
                new Mode("TNT Tag", "tnt_tntag"),
                new Mode("Wizards", "tnt_capture")));
        all.add(new Game("Mega Walls", "megawalls", 0x5BBF6A,
                new Mode("Standard", "mw_standard"),
                new Mode("Face Off", "mw_face_off")));
        all.add(new Game("Blitz SG", "blitz", 0xE0B252,
                new Mode("Solo", "blitz_solo_normal"),
                new Mode("Teams", "blitz_teams_normal")));
        all.add(new Game("UHC", "uhc", 0xF0D060,
                new Mode("Solo", "uhc_solo"),
                new Mode("Teams", "uhc_teams")));
        // Single mode, so label gives "Wool Wars" rather than "Wool Wars Wool Wars".
        all.add(new Game("Wool Wars", "woolgames", 0xE07AB8, new Mode("Wool Wars", "wool_wool_wars_two_four")));
        all.add(new Game("Arcade", "arcade", 0x3DDC84,
                new Mode("Party Games", "arcade_party_games_1"),
                new Mode("Hole in the Wall", "arcade_hole_in_the_wall"),
                new Mode("Football", "arcade_soccer"),
                new Mode("Mini Walls", "arcade_mini_walls"),
                new Mode("Dropper", "arcade_dropper")));
        return all;
    }

    /**
     * Only static members are used; there are no instances.
     */
    private Games() {
    }
}
