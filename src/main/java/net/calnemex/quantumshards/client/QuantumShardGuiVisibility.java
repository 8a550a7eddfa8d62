/*
 * Keeps per-frame state that lets GUI rendering mark which drawn items belong to quantum shards.
 * beginMenu registers each real slot holding a known group's stack as a source, together with the
 * target slots the stack could move to or that a hypothetical arrangement places it in, and adds
 * empty slots that plan queries could fill. During drawing, beginSlot, captureHypothetical and
 * beginExtraction pick an appearance; capture records it against the item render state, and
 * captureBlit carries it onto the blit that appearance() later reads. frame() packages sources and
 * hypothetical slots, and endFrame clears all of it.
 */
package net.calnemex.quantumshards.client;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.calnemex.quantumshards.logic.QuantumShardContainerSlots;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumPlacement;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Tags GUI items produced while Minecraft renders a quantum entanglement source slot or a real empty
 * slot in one of its per-group hypothetical arrangements.
 */
public final class QuantumShardGuiVisibility {
    /**
     * Identity maps, because render states are matched by object, so an equal-looking state from
     * another draw does not pick up an appearance.
     */
    private static final Map<GuiItemRenderState, ItemAppearance> ITEM_APPEARANCES = new IdentityHashMap<>();
    private static final Map<BlitRenderState, ItemAppearance> BLIT_APPEARANCES = new IdentityHashMap<>();
    /**
     * Insertion order follows menu slot order, which frame() keeps in its source list.
     */
    private static final Map<SourceKey, MutableSource> SOURCES = new LinkedHashMap<>();
    private static final Map<HypotheticalSlotKey, HypotheticalSlotDefinition> HYPOTHETICAL_SLOTS = new LinkedHashMap<>();
    private static AbstractContainerMenu activeMenu;
    private static Slot activeSlot;
    /**
     * Set only around the graphics.item calls in captureHypothetical, so the draw they trigger is
     * tagged with the hypothetical instead of a slot source.
     */
    private static ItemAppearance requestedAppearance;
    private static ItemAppearance extractingAppearance;
    /**
     * The item currently being turned into blits, set between beginItem and endItem; captureBlit
     * looks up its appearance.
     */
    private static GuiItemRenderState preparingItem;

    private QuantumShardGuiVisibility() {
    }

    /**
     * Records the menu even without a level but registers nothing then; inactive and fake slots
     * never become sources.
     */
    public static void beginMenu(AbstractContainerMenu menu) {
        activeMenu = menu;
        if (Minecraft.getInstance().level == null) {
            return;
        }
        for (Slot source : menu.slots) {
            if (!source.isActive() || QuantumClientMenuSlots.unwrap(source).isFake()) {
                continue;
            }
            ItemStack stack = source.getItem();
            QuantumGroupReference.fromItem(stack)
                    .flatMap(reference -> QuantumClientGroups.find(reference.groupId()))
                    .ifPresent(group -> register(menu, source, stack, group));
        }
        // Runs after all sources are registered, adding empty-slot hypotheticals for the same
        // menu.
        registerHypotheticalSlots(menu);
    }

    public static void endMenu() {
        activeMenu = null;
        activeSlot = null;
        requestedAppearance = null;
        extractingAppearance = null;
    }

    public static void beginSlot(AbstractContainerMenu menu, Slot slot) {
        activeMenu = menu;
        activeSlot = slot;
    }

    public static void endSlot() {
        activeSlot = null;
        requestedAppearance = null;
        extractingAppearance = null;
    }

    /**
     * Draws extra items into an empty real slot: the source stack once for each source candidate
     * aimed at this slot, and each matching hypothetical slot definition's stack, every draw
     * tagged through requestedAppearance. A slot that is a candidate for two hypothetical indexes
     * is drawn twice.
     */
    public static void captureHypothetical(
            GuiGraphicsExtractor graphics,
            LivingEntity owner,
            AbstractContainerMenu menu,
            Slot target,
            int x,
            int y,
            int seed) {
        Slot backingTarget = QuantumClientMenuSlots.unwrap(target);
        if (!target.isActive() || backingTarget.isFake() || !target.getItem().isEmpty()) {
            return;
        }
        QuantumShardContainerSlots.SlotKey targetKey = QuantumShardContainerSlots.key(backingTarget);
        // Iterates over snapshots of the map values, so the loop does not depend on the maps
        // staying unchanged while items are drawn.
        for (MutableSource source : List.copyOf(SOURCES.values())) {
            for (InventoryCandidateKey candidate : source.candidates.keySet()) {
                if (!candidate.slot().equals(targetKey)) {
                    continue;
                }
                requestedAppearance = new InventoryCandidateAppearance(source.key, candidate);
                graphics.item(owner, source.stack, x, y, seed);
                // Cleared after each draw so that a later ordinary draw is not tagged as
                // hypothetical.
                requestedAppearance = null;
            }
        }
        for (HypotheticalSlotDefinition hypothetical : List.copyOf(HYPOTHETICAL_SLOTS.values())) {
            if (!hypothetical.target().equals(targetKey)) {
                continue;
            }
            requestedAppearance = new HypotheticalSlotAppearance(hypothetical.candidate());
            graphics.item(owner, hypothetical.stack(), x, y, seed);
            requestedAppearance = null;
        }
    }

    /**
     * Returns the first slot backed by that exact container object at that index, or null when
     * there is none.
     */
    public static Slot findSlot(AbstractContainerMenu menu, Object container, int containerSlot) {
        for (Slot slot : menu.slots) {
            if (slot.container == container && slot.getContainerSlot() == containerSlot) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Chooses the appearance for the item about to be extracted. A requested hypothetical wins.
     * Otherwise only the active slot's own stack qualifies, matched by identity so other stacks
     * drawn during the slot are ignored, and only when it was registered as a source.
     */
    public static void beginExtraction(ItemStack stack, LivingEntity owner) {
        extractingAppearance = null;
        if (owner == null || Minecraft.getInstance().level == null) {
            return;
        }
        if (requestedAppearance != null) {
            extractingAppearance = requestedAppearance;
            return;
        }
        if (activeMenu == null || activeSlot == null || QuantumClientMenuSlots.unwrap(activeSlot).isFake()
                || stack != activeSlot.getItem()) {
            return;
        }
        QuantumGroupReference.fromItem(stack)
                .flatMap(reference -> QuantumClientGroups.find(reference.groupId()))
                .ifPresent(group -> {
                    SourceKey key = new SourceKey(
                            QuantumShardContainerSlots.key(QuantumClientMenuSlots.unwrap(activeSlot)),
                            group.id(),
                            group.revision());
                    // The key includes the revision, so a group whose revision changed since
                    // beginMenu no longer matches, and the item is left untagged.
                    if (SOURCES.containsKey(key)) {
                        extractingAppearance = new InventorySourceAppearance(key);
                    }
                });
    }

    /**
     * Tags only while an extraction has an appearance; the tag lasts until endFrame.
     */
    public static void capture(GuiItemRenderState renderState) {
        if (extractingAppearance != null) {
            ITEM_APPEARANCES.put(renderState, extractingAppearance);
        }
    }

    public static void endExtraction() {
        extractingAppearance = null;
    }

    public static void beginItem(GuiItemRenderState item) {
        preparingItem = item;
    }

    /**
     * Returns blits unchanged unless the item being prepared was tagged. Hypothetical ones are
     * rebuilt with the argument after the texture coordinates set to 0 and everything else copied.
     * The returned object, which is the copy when rebuilt, becomes the key that appearance() later
     * reads.
     */
    public static BlitRenderState captureBlit(BlitRenderState blit) {
        ItemAppearance appearance = ITEM_APPEARANCES.get(preparingItem);
        if (appearance == null) {
            return blit;
        }
        BlitRenderState captured = blit;
        if (appearance.hypothetical()) {
            captured = new BlitRenderState(
                    blit.pipeline(),
                    blit.textureSetup(),
                    blit.pose(),
                    blit.x0(),
                    blit.y0(),
                    blit.x1(),
                    blit.y1(),
                    blit.u0(),
                    blit.u1(),
                    blit.v0(),
                    blit.v1(),
                    0,
                    blit.scissorArea(),
                    blit.bounds());
        }
        BLIT_APPEARANCES.put(captured, appearance);
        return captured;
    }

    public static void endItem() {
        preparingItem = null;
    }

    static ItemAppearance appearance(BlitRenderState blit) {
        return BLIT_APPEARANCES.get(blit);
    }

    /**
     * True when beginMenu registered anything this frame.
     */
    static boolean hasSources() {
        return !SOURCES.isEmpty() || !HYPOTHETICAL_SLOTS.isEmpty();
    }

    /**
     * Snapshots the sources, reading stack counts now, and the hypothetical slots keyed by
     * candidate; the keys cannot collide because HYPOTHETICAL_SLOTS is already keyed by candidate.
     */
    static InventoryFrame frame() {
        return new InventoryFrame(
                SOURCES.values().stream().map(MutableSource::freeze).toList(),
                HYPOTHETICAL_SLOTS.values().stream().collect(Collectors.toUnmodifiableMap(
                        HypotheticalSlotDefinition::candidate,
                        HypotheticalSlotDefinition::locator)));
    }

    /**
     * The captured render states and registrations are emptied only here, so this must run once
     * per frame or the maps keep growing.
     */
    static void endFrame() {
        activeMenu = null;
        activeSlot = null;
        requestedAppearance = null;
        extractingAppearance = null;
        preparingItem = null;
        ITEM_APPEARANCES.clear();
        BLIT_APPEARANCES.clear();
        SOURCES.clear();
        HYPOTHETICAL_SLOTS.clear();
    }

    /**
     * Adds or reuses the source for this slot, group and revision, then collects up to
     * MAX_CANDIDATES_PER_SHARD target slots. A target gets index -1 when the stack can move
     * straight there, and index i when hypothetical i places a stack of the same count into an
     * inventory at the target's location.
     */
    private static void register(
            AbstractContainerMenu menu,
            Slot sourceSlot,
            ItemStack stack,
            QuantumGroup group) {
        Slot backingSource = QuantumClientMenuSlots.unwrap(sourceSlot);
        SourceKey key = new SourceKey(
                QuantumShardContainerSlots.key(backingSource),
                group.id(),
                group.revision());
        // An existing source keeps its first stack; another menu slot backed by the same container
        // slot only updates the preferred locator.
        MutableSource source = SOURCES.computeIfAbsent(key, ignored -> new MutableSource(key, group, stack));
        source.source = prefer(source.source, locator(menu, sourceSlot));
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player, the source is kept but gets no candidates.
        if (minecraft.player == null) {
            return;
        }
        for (Slot target : menu.slots) {
            // The cap is checked both here and in the inner loop, so it holds across direct and
            // hypothetical candidates together.
            if (source.candidates.size() >= InventoryVisibilityPayload.MAX_CANDIDATES_PER_SHARD) {
                break;
            }
            Slot backingTarget = QuantumClientMenuSlots.unwrap(target);
            if (!QuantumShardContainerSlots.canPlace(backingTarget, stack)) {
                continue;
            }
            QuantumShardContainerSlots.SlotKey targetKey = QuantumShardContainerSlots.key(backingTarget);
            InventoryVisibilityPayload.SlotLocator targetLocator = locator(menu, target);
            if (QuantumShardContainerSlots.canMoveTo(backingSource, backingTarget, stack)) {
                source.candidates.merge(
                        new InventoryCandidateKey(-1, targetKey),
                        targetLocator, QuantumShardGuiVisibility::prefer);
            }
            // Empty when the target's inventory location cannot be resolved; any inventory
            // placement of the right count then matches below.
            Optional<QuantumShardInventoryLocation> targetLocation = QuantumShardInventoryLocation.from(
                    minecraft.player, menu, QuantumShardContainerSlots.group(backingTarget));
            for (int index = 0; index < group.hypotheticals().size()
                    && source.candidates.size() < InventoryVisibilityPayload.MAX_CANDIDATES_PER_SHARD; index++) {
                boolean contains = false;
                for (QuantumPlacement placement : group.hypotheticals().get(index).placements()) {
                    // For a stack of 3, a placement of count 3 into an inventory destination
                    // matches; a count of 4 or a non-inventory destination does not.
                    if (placement.count() == stack.getCount()
                            && placement.destination() instanceof QuantumShardDestination.Inventory inventory
                            && targetLocation.map(inventory.location()::equals).orElse(true)) {
                        contains = true;
                        break;
                    }
                }
                if (contains) {
                    source.candidates.merge(new InventoryCandidateKey(index, targetKey), targetLocator,
                            QuantumShardGuiVisibility::prefer);
                }
            }
        }
    }

    /**
     * For each empty real slot, asks the tracker's current plan for hypothetical queries at the
     * slot's inventory location, or for all queries when the location is unknown, and records
     * those whose stack the slot accepts.
     */
    private static void registerHypotheticalSlots(AbstractContainerMenu menu) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        for (Slot target : menu.slots) {
            Slot backingTarget = QuantumClientMenuSlots.unwrap(target);
            if (!target.isActive() || backingTarget.isFake() || !target.getItem().isEmpty()) {
                continue;
            }
            QuantumShardContainerSlots.SlotKey targetKey = QuantumShardContainerSlots.key(backingTarget);
            Optional<QuantumShardInventoryLocation> location = QuantumShardInventoryLocation.from(
                    minecraft.player, menu, QuantumShardContainerSlots.group(backingTarget));
            List<QuantumClientVisibilityPlan.InventoryHypotheticalQuery> queries = location
                    .map(QuantumShardClientTracker::inventoryHypotheticals)
                    .orElseGet(QuantumShardClientTracker::inventoryHypotheticals);
            for (QuantumClientVisibilityPlan.InventoryHypotheticalQuery query : queries) {
                if (!QuantumShardContainerSlots.canPlace(backingTarget, query.stack())) {
                    continue;
                }
                HypotheticalSlotKey candidate = new HypotheticalSlotKey(query.key(), targetKey);
                // A duplicate candidate keeps its first target and stack and changes only the
                // preferred locator.
                HYPOTHETICAL_SLOTS.merge(
                        candidate,
                        new HypotheticalSlotDefinition(
                                candidate,
                                targetKey,
                                locator(menu, target),
                                query.stack()),
                        (current, replacement) -> new HypotheticalSlotDefinition(
                                current.candidate(),
                                current.target(),
                                prefer(current.locator(), replacement.locator()),
                                current.stack()));
            }
        }
    }

    /**
     * Identifies a slot by the container id of the menu that owns its backing slot plus that
     * slot's index; without a player, the given menu is taken as the owner.
     */
    private static InventoryVisibilityPayload.SlotLocator locator(AbstractContainerMenu menu, Slot slot) {
        Slot backing = QuantumClientMenuSlots.unwrap(slot);
        Minecraft minecraft = Minecraft.getInstance();
        AbstractContainerMenu owner = minecraft.player == null
                ? menu
                : QuantumClientMenuSlots.owner(minecraft.player, menu, backing);
        return new InventoryVisibilityPayload.SlotLocator(owner.containerId, backing.index);
    }

    // Keeps the current locator unless it is missing or only the candidate lies outside container 0.
    private static InventoryVisibilityPayload.SlotLocator prefer(
            InventoryVisibilityPayload.SlotLocator current,
            InventoryVisibilityPayload.SlotLocator candidate) {
        // With current in container 5 and the candidate in container 0, the candidate wins; with
        // current already in container 0, current is kept whatever the candidate is.
        return current == null || candidate.containerId() == 0 && current.containerId() != 0 ? candidate : current;
    }

    /**
     * Includes the revision, so a group update creates a new source instead of reusing the old
     * one.
     */
    record SourceKey(
            QuantumShardContainerSlots.SlotKey slot,
            UUID groupId,
            long revision) {
    }

    sealed interface ItemAppearance permits
            InventorySourceAppearance,
            InventoryCandidateAppearance,
            HypotheticalSlotAppearance {
        /**
         * True for appearances drawn into slots as hypotheticals, whose blits captureBlit
         * rebuilds.
         */
        boolean hypothetical();
    }

    record InventorySourceAppearance(SourceKey source) implements ItemAppearance {
        @Override
        public boolean hypothetical() {
            return false;
        }
    }

    record InventoryCandidateAppearance(
            SourceKey source,
            InventoryCandidateKey candidate) implements ItemAppearance {
        @Override
        public boolean hypothetical() {
            return true;
        }
    }

    record HypotheticalSlotAppearance(HypotheticalSlotKey candidate) implements ItemAppearance {
        @Override
        public boolean hypothetical() {
            return true;
        }
    }

    private record HypotheticalSlotDefinition(
            HypotheticalSlotKey candidate,
            QuantumShardContainerSlots.SlotKey target,
            InventoryVisibilityPayload.SlotLocator locator,
            ItemStack stack) {
    }

    /**
     * A hypotheticalIndex of -1 marks a direct move; other values index the group's hypotheticals
     * list.
     */
    record InventoryCandidateKey(
            int hypotheticalIndex,
            QuantumShardContainerSlots.SlotKey slot) {
    }

    record HypotheticalSlotKey(
            QuantumClientVisibilityPlan.InventoryHypotheticalKey hypothetical,
            QuantumShardContainerSlots.SlotKey slot) {
    }

    record SourceDefinition(
            SourceKey key,
            QuantumGroup group,
            int stackSize,
            InventoryVisibilityPayload.SlotLocator source,
            Map<InventoryCandidateKey, InventoryVisibilityPayload.SlotLocator> candidates) {
    }

    record InventoryFrame(
            List<SourceDefinition> sources,
            Map<HypotheticalSlotKey, InventoryVisibilityPayload.SlotLocator> hypotheticalSlots) {
        private static final InventoryFrame EMPTY = new InventoryFrame(List.of(), Map.of());
    }

    /**
     * Accumulates one source during a frame; freeze takes an immutable copy of the candidates and
     * reads the stack count at that moment.
     */
    private static final class MutableSource {
        private final SourceKey key;
        private final QuantumGroup group;
        private final ItemStack stack;
        private final Map<InventoryCandidateKey, InventoryVisibilityPayload.SlotLocator> candidates =
                new LinkedHashMap<>();
        private InventoryVisibilityPayload.SlotLocator source;

        private MutableSource(SourceKey key, QuantumGroup group, ItemStack stack) {
            this.key = key;
            this.group = group;
            this.stack = stack;
        }

        private SourceDefinition freeze() {
            return new SourceDefinition(key, group, stack.getCount(), source, Map.copyOf(candidates));
        }
    }
}
