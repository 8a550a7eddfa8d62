// Stand-in for Minecraft's FilteredText (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.network;

import org.jspecify.annotations.Nullable;

/** A line of text a player sent: raw, and the chat-filtered version (null when all of it was filtered). */
public record FilteredText(String raw, @Nullable String filtered) {
    public String filteredOrEmpty() {
        return filtered != null ? filtered : "";
    }
}
