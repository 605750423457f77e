/*
 * Lists the kinds of cosmetic, each with a display name, an icon character and whether it is drawn
 * from a model rather than a texture. Only CAPE is texture-based. fromString matches names without
 * regard to case, so "hat" gives HAT, and it returns null for unknown or null input.
 */
package com.welsaro.g;

public enum CosmeticType
{
    CAPE("Capes", false, '\uEC0A'),
    WINGS("Wings", true, '\uF6D7'),
    HAT("Hats", true, '\uED12'),
    HALO("Halos", true, '\uEB2E');

    private final String displayName;
    private final boolean model;
    private final char icon;

    CosmeticType(String displayName, boolean model, char icon)
    {
        this.displayName = displayName;
        this.model = model;
        this.icon = icon;
    }

    public char getIcon()
    {
        return icon;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /** Whether this type is backed by a model rather than a texture. */
    public boolean isModel()
    {
        return model;
    }

    public static CosmeticType fromString(String name)
    {
        for (CosmeticType type : values())
        {
            if (type.name().equalsIgnoreCase(name))
                return type;
        }

        return null;
    }
}
