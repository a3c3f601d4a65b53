// Stand-in for Minecraft's chat component: plain text, optionally coloured, with appended parts.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** No language files are loaded, so a translation key reads as itself. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
