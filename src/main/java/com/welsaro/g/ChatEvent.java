package com.welsaro.g;

/**
 * Chat line event: the original text plus an optional prefix that listeners
 * may set.
 */
public class ChatEvent extends CancellableEvent {

    private final String text;
    /**
     * The only mutable field. It starts null, so no prefix exists unless a listener sets one.
     */
    private String prefix;

    public ChatEvent(String text) {
        this.text = text;
    }

    /** The raw chat text. */
    public String getText() {
        return text;
    }

    /** The optional prefix, or null when nothing should be added. */
    public String getPrefix() {
        return prefix;
    }

    /** Set the optional prefix. Pass null to clear it. */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
