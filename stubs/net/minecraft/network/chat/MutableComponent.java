// Stand-in for Minecraft's mutable chat component.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Integer color;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component part) {
        siblings.add(part);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        this.color = rgb;
        return this;
    }

    /** The colour set on this part, or null for the default. */
    public Integer getColor() {
        return color;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /**
     * Gives the plain text, while Minecraft's component prints a debug form showing its style and
     * siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
