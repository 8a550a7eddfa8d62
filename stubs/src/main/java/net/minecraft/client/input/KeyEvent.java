// Stand-in for Minecraft's KeyEvent (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.input;

// A key press: GLFW key code, scancode and modifier bits.
public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_BACKSPACE = 259;

    public boolean isEscape() {
        return key == KEY_ESCAPE;
    }
}
