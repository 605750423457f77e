/*
 * Role describes how a player is presented: an id, a display name, an opaque ARGB colour, a
 * one-character formatting code and an optional tag. fromJson builds a role from a JSON object and
 * falls back to DEFAULT whenever the object is unusable. getNametagPrefix turns the code and tag
 * into a nametag prefix. getBadge maps the id onto a fixed set of badge ids.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** A role - a colour and a tag shown before the name. */
public final class Role {
    /** The role everyone has until it's assigned one. */
    public static final Role DEFAULT = new Role("default", "Member", 0xFFB4B2C2, '7', "");

    private final String id;
    private final String name;
    private final int color;
    private final char formatCode;
    private final String tag;

    public Role(String id, String name, int color, char formatCode, String tag) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.formatCode = formatCode;
        this.tag = tag;
    }

    /**
     * Returns DEFAULT for a null object or one without "id". Otherwise "name" falls back to the
     * id, and only the first character of "mc" is kept. For example "color": "#FF8800" becomes
     * "FF8800", which is parsed as 0xFF8800 and OR'd with 0xFF000000 to give the opaque
     * 0xFFFF8800.
     */
    public static Role fromJson(JsonObject json) {
        if (json == null || !json.has("id")) return DEFAULT;
        try {
            // The fallback hex is the same colour DEFAULT uses, so a role without "color" looks
            // like a member.
            String hex = json.has("color") ? json.get("color").getAsString().replace("#", "") : "B4B2C2";
            String mc = json.has("mc") ? json.get("mc").getAsString() : "7";
            return new Role(
                    json.get("id").getAsString(),
                    json.has("name") ? json.get("name").getAsString() : json.get("id").getAsString(),
                    0xFF000000 | Integer.parseInt(hex, 16),
                    mc.isEmpty() ? '7' : mc.charAt(0),
                    json.has("tag") ? json.get("tag").getAsString() : ""
            );
        } catch (Exception e) {
            // Any failure, such as a colour that isn't valid hex, discards the whole object rather
            // than keeping the fields that did parse.
            return DEFAULT;
        }
    }

    /**
     * Only the id is compared, so a parsed role with id "default" counts as default whatever its
     * colour or tag; SocialManager.setRole relies on this to drop such roles.
     */
    public boolean isDefault() { return "default".equals(id); }

    public boolean hasTag() { return tag != null && !tag.isEmpty(); }

    /** Role ids that have their own badge. */
    private static final Set<String> BADGES = new HashSet<>(
            Arrays.asList("owner", "admin", "staff", "partner", "media", "vip"));

    /** This role's badge id, or the default badge if there is none for it. */
    public String getBadge() { return BADGES.contains(id) ? id : "default"; }

/**
 * With formatCode 'c' and tag "VIP" this gives "§c[VIP] §r": the tag is coloured, then §r resets
 * formatting for the name. It is empty when there is no tag.
 */
public String getNametagPrefix() {
        return hasTag() ? "§" + formatCode + "[" + tag + "] §r" : "";
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getColor() { return color; }
    public String getTag() { return tag; }
}
