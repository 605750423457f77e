// Stand-in for Minecraft (not the real game): a component with its own text, style and children.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.contents.objects.ObjectInfo;

public final class MutableComponent implements Component {
    private final String text;
    private final ObjectInfo object;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, ObjectInfo object) {
        this.text = text;
        this.object = object;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style base) {
        Style resolved = style.applyTo(base);
        if (!text.isEmpty()) {
            Optional<T> result = consumer.accept(resolved, text);
            if (result.isPresent()) {
                return result;
            }
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, resolved);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "MutableComponent[" + (object != null ? object : text) + ", " + style + ", " + siblings + "]";
    }
}
