// Stand-in for Minecraft's GuiRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The GUI of one frame: elements and items in strata (later strata draw above earlier ones). A
 * stratum may be marked as the one the background blur goes under.
 */
public class GuiRenderState {
    private final List<Stratum> strata = new ArrayList<>();
    private final Map<GuiItemRenderState, Stratum> itemStrata = new IdentityHashMap<>();
    private int blurStratum = Integer.MAX_VALUE;

    public GuiRenderState() {
        reset();
    }

    public void reset() {
        strata.clear();
        itemStrata.clear();
        strata.add(new Stratum());
        blurStratum = Integer.MAX_VALUE;
    }

    public void nextStratum() {
        strata.add(new Stratum());
    }

    // Everything submitted from now on draws above the blur; only the first call in a frame counts.
    public void blurBeforeThisStratum() {
        // A second call in a frame is ignored here; Minecraft throws IllegalStateException.
        if (blurStratum == Integer.MAX_VALUE) {
            blurStratum = strata.size() - 1;
        }
    }

    public void submitGuiElement(GuiElementRenderState element) {
        current().elements.add(element);
    }

    public void addItem(GuiItemRenderState item) {
        current().items.add(item);
        itemStrata.put(item, current());
    }

    public void forEachItem(Consumer<GuiItemRenderState> action) {
        for (Stratum stratum : strata) {
            List.copyOf(stratum.items).forEach(action);
        }
    }

    // The blit that shows an item (from the item atlas) goes into the item's stratum.
    public void submitBlitFromItemAtlas(GuiItemRenderState item, BlitRenderState blit) {
        Stratum stratum = itemStrata.get(item);
        if (stratum == null) {
            throw new IllegalArgumentException(item + " was not added to this GUI render state");
        }
        stratum.elements.add(blit);
    }

    public void forEachElement(Consumer<GuiElementRenderState> action, TraverseRange range) {
        for (int index = 0; index < strata.size(); index++) {
            boolean afterBlur = index >= blurStratum;
            if (afterBlur == (range == TraverseRange.AFTER_BLUR)) {
                strata.get(index).elements.forEach(action);
            }
        }
    }

    private Stratum current() {
        return strata.get(strata.size() - 1);
    }

    public enum TraverseRange {
        BEFORE_BLUR,
        AFTER_BLUR
    }

    private static final class Stratum {
        private final List<GuiElementRenderState> elements = new ArrayList<>();
        private final List<GuiItemRenderState> items = new ArrayList<>();
    }
}
