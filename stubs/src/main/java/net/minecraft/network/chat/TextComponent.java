// Stand-in for Minecraft's Component implementation (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.chat;

record TextComponent(String text) implements Component {
    @Override
    public String getString() {
        return text;
    }
}
