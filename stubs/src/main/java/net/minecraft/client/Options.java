// Stand-in for Minecraft's Options (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client;

// The client's settings.
public class Options {
    /**
     * Never loaded from options.txt, unlike Minecraft, so it stays at this default.
     */
    private final OptionInstance<AttackIndicatorStatus> attackIndicator =
            new OptionInstance<>("options.attackIndicator", AttackIndicatorStatus.CROSSHAIR);

    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }
}
