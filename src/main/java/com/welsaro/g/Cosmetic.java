/*
 * Abstract base for cosmetics: an immutable id, name and type, plus two hooks that subclasses
 * override, render to draw geometry into a GeometrySink and getPreviewColor for the catalogue
 * card.
 */
package com.welsaro.g;

/**
 * Base of a drawable element with an id, a display name and a type.
 */
public abstract class Cosmetic {

    private final String id;
    private final String name;
    private final CosmeticType type;

    /**
     * id, name and type are stored as given, and nothing here checks them for null.
     */
    public Cosmetic(String id, String name, CosmeticType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /** Draws nothing by default. */
    public void render(GeometrySink model, CosmeticContext context) {
    }

    /**
     * Shared default for subclasses that don't override it.
     */
    public int getPreviewColor() {
        // Opaque ARGB; CosmeticsScreen fades it for locked cards.
        return 0xFF7C5CFF;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CosmeticType getType() {
        return type;
    }
}
