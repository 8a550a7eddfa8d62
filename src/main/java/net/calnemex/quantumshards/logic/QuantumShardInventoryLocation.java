/*
 * Records where a group of containers behind a menu lives, so it can be saved and later found
 * again on the server. `from` maps the containers of one slot group to one of five location
 * records: a player inventory, an ender chest, block positions, an entity, or a mount. `CODEC`
 * writes these records tagged with their `Type` name. `resolve` looks the target up again in a
 * given level and wraps what it finds in `Resolved`, which treats the containers as one slot
 * sequence indexed across containers in list order. `ResolvedSlot` then checks and writes a single
 * slot of that sequence.
 */
package net.calnemex.quantumshards.logic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Supplier;

import net.calnemex.quantumshards.mixin.AbstractHorseAccessor;
import net.calnemex.quantumshards.mixin.AbstractMountInventoryMenuAccessor;
import net.calnemex.quantumshards.mixin.AbstractNautilusAccessor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public sealed interface QuantumShardInventoryLocation permits
		QuantumShardInventoryLocation.PlayerInventory,
		QuantumShardInventoryLocation.EnderChest,
		QuantumShardInventoryLocation.BlockContainer,
		QuantumShardInventoryLocation.EntityContainer,
		QuantumShardInventoryLocation.MountContainer {
	/**
	 * Dispatches on `Type`: the encoded form carries the type's serialized name, and `Type::codec`
	 * chooses which record `MapCodec` reads and writes the remaining fields.
	 */
	Codec<QuantumShardInventoryLocation> CODEC =
			StringRepresentable.fromEnum(Type::values).dispatch(QuantumShardInventoryLocation::type, Type::codec);

	Type type();

	/**
	 * Each branch produces a container list, and an empty list stands for "not found here". So an
	 * absent player, an unloaded or changed block, or a missing entity all end as
	 * `Optional.empty()`.
	 */
	default Optional<Resolved> resolve(ServerLevel level) {
		var containers = switch (this) {
			// Both player branches go through `player()`, so an offline player or a player
			// standing in another level resolves to nothing.
			case PlayerInventory location -> player(level, location.playerUuid())
					.map(player -> List.<Container>of(player.getInventory()))
					.orElse(List.of());
			case EnderChest location -> player(level, location.playerUuid())
					.map(player -> List.<Container>of(player.getEnderChestInventory()))
					.orElse(List.of());
			// All or nothing: one bad position empties the whole result (see `blockContainers`).
			case BlockContainer location -> blockContainers(level, location.positions());
			case EntityContainer location -> single(containerEntity(level, location.entityUuid()));
			case MountContainer location -> single(mountContainer(level, location.entityUuid()));
		};
		// Because of this check, a `Resolved` returned from here never holds an empty container
		// list.
		return containers.isEmpty() ? Optional.empty() : Optional.of(new Resolved(containers));
	}

	/**
	 * The checks run in order, and the first match wins. A single player `Inventory` is tested
	 * before the block-entity and entity cases, and the mount case comes last because it also
	 * needs the menu. Groups that fit none of the cases give empty.
	 */
	static Optional<QuantumShardInventoryLocation> from(
			Player player,
			AbstractContainerMenu menu,
			QuantumShardContainerSlots.GroupKey group) {
		var containers = group.containers();
		if (containers.size() == 1 && containers.getFirst() instanceof Inventory inventory) {
			return Optional.of(new PlayerInventory(inventory.player.getUUID()));
		}
		// Only the acting player's own ender chest instance is accepted; any other
		// `PlayerEnderChestContainer` in the group yields empty rather than a location for another
		// player.
		if (containers.size() == 1 && containers.getFirst() instanceof PlayerEnderChestContainer) {
			return containers.getFirst() == player.getEnderChestInventory()
					? Optional.of(new EnderChest(player.getUUID()))
					: Optional.empty();
		}
		// Several block entities in one group become a single location that lists every position.
		// The `BlockContainer` constructor then sorts and de-duplicates them.
		if (containers.stream().allMatch(BlockEntity.class::isInstance)) {
			return Optional.of(new BlockContainer(containers.stream()
					.map(BlockEntity.class::cast)
					.map(BlockEntity::getBlockPos)
					.toList()));
		}
		if (containers.size() == 1 && containers.getFirst() instanceof Entity entity) {
			return Optional.of(new EntityContainer(entity.getUUID()));
		}
		// Only matches if the menu exposes a mount through the accessor and the group's single
		// container is that exact mount container instance (checked by identity).
		if (containers.size() == 1
				&& menu instanceof AbstractMountInventoryMenuAccessor mountMenu
				&& containers.getFirst() == mountMenu.quantumShards$mountContainer()) {
			return Optional.of(new MountContainer(mountMenu.quantumShards$mount().getUUID()));
		}
		return Optional.empty();
	}

	/**
	 * The player list is searched server-wide by UUID, and the result is kept only if the player
	 * is in this very level.
	 */
	private static Optional<ServerPlayer> player(ServerLevel level, UUID uuid) {
		var player = level.getServer().getPlayerList().getPlayer(uuid);
		return player != null && player.level() == level ? Optional.of(player) : Optional.empty();
	}

	/**
	 * Returns an empty list if any position is unloaded or holds no `Container` block entity.
	 * `isLoaded` comes first, so `getBlockEntity` is never asked about unloaded positions.
	 */
	private static List<Container> blockContainers(ServerLevel level, List<BlockPos> positions) {
		var containers = new ArrayList<Container>(positions.size());
		for (var position : positions) {
			if (!level.isLoaded(position) || !(level.getBlockEntity(position) instanceof Container container)) {
				return List.of();
			}
			containers.add(container);
		}
		// Containers keep the order of `positions`, which `BlockContainer` has already sorted.
		// This keeps stable indices the same across separate resolves.
		return List.copyOf(containers);
	}

	private static List<Container> single(Container container) {
		return container == null ? List.of() : List.of(container);
	}

	/**
	 * `getEntityInAnyDimension` searches every level, so the level comparison is what restricts
	 * the match to this level. It returns null when the entity is missing, elsewhere, or not a
	 * `Container`.
	 */
	private static Container containerEntity(ServerLevel level, UUID uuid) {
		var entity = level.getEntityInAnyDimension(uuid);
		return entity != null && entity.level() == level && entity instanceof Container container
				? container
				: null;
	}

	/**
	 * Horses and nautiluses hand out their inventory through accessor interfaces. Any other
	 * entity, a missing entity, or one in another level gives null.
	 */
	private static Container mountContainer(ServerLevel level, UUID uuid) {
		var entity = level.getEntityInAnyDimension(uuid);
		if (entity == null || entity.level() != level) {
			return null;
		}
		return entity instanceof AbstractHorse horse
				? ((AbstractHorseAccessor) horse).quantumShards$inventory()
				: entity instanceof AbstractNautilus nautilus
						? ((AbstractNautilusAccessor) nautilus).quantumShards$inventory()
						: null;
	}

	/**
	 * The serialized names are the dispatch tags used by `CODEC`, so renaming one changes how
	 * saved data is read.
	 */
	enum Type implements StringRepresentable {
		PLAYER_INVENTORY("player_inventory", () -> PlayerInventory.CODEC),
		ENDER_CHEST("ender_chest", () -> EnderChest.CODEC),
		BLOCK_CONTAINER("block_container", () -> BlockContainer.CODEC),
		ENTITY_CONTAINER("entity_container", () -> EntityContainer.CODEC),
		MOUNT_CONTAINER("mount_container", () -> MountContainer.CODEC);

		private final String serializedName;
		/**
		 * Held as a supplier, so the record codec is only fetched when `codec()` is called.
		 */
		private final Supplier<MapCodec<? extends QuantumShardInventoryLocation>> codec;

		Type(String serializedName, Supplier<MapCodec<? extends QuantumShardInventoryLocation>> codec) {
			this.serializedName = serializedName;
			this.codec = codec;
		}

		private MapCodec<? extends QuantumShardInventoryLocation> codec() {
			return this.codec.get();
		}

		@Override
		public String getSerializedName() {
			return this.serializedName;
		}
	}

	/**
	 * Treats its containers as one flat slot sequence: a stable index is the slot's position
	 * counted across containers in list order.
	 */
	public record Resolved(List<Container> containers) {
		public Resolved {
			// The copy means later changes to the caller's list cannot shift stable indices.
			containers = List.copyOf(containers);
		}

		/**
		 * Keeps only the slots that are empty and can take the whole stack (see
		 * `ResolvedSlot.canAccept`), in stable-index order.
		 */
		public List<ResolvedSlot> emptySlots(ItemStack stack) {
			return slots().stream().filter(slot -> slot.canAccept(stack)).toList();
		}

		/**
		 * A slot's position in this list equals its stable index. For example, with two containers
		 * of 27 slots, indices 0 to 26 belong to the first container and 27 to 53 to the second.
		 */
		public List<ResolvedSlot> slots() {
			var slots = new ArrayList<ResolvedSlot>();
			for (var container : containers) {
				for (var slot = 0; slot < container.getContainerSize(); slot++) {
					slots.add(new ResolvedSlot(container, slot));
				}
			}
			return List.copyOf(slots);
		}

		/**
		 * Puts the slot at `preferredStableIndex` first and follows it with every other slot in
		 * stable order, skipping the preferred slot by key so it appears only once. A negative or
		 * out-of-range index falls back to the plain order.
		 */
		public List<ResolvedSlot> slots(int preferredStableIndex) {
			var preferred = slot(preferredStableIndex).orElse(null);
			if (preferred == null) {
				return slots();
			}
			var ordered = new ArrayList<ResolvedSlot>();
			ordered.add(preferred);
			slots().stream().filter(slot -> !slot.key().equals(preferred.key())).forEach(ordered::add);
			return List.copyOf(ordered);
		}

		/**
		 * Walks the containers, subtracting each size until the index fits. With sizes 27 and 27,
		 * index 30 passes the first container (30 ≥ 27), leaves 3, and gives slot 3 of the second
		 * container; index 54 gives empty.
		 */
		public Optional<ResolvedSlot> slot(int stableIndex) {
			if (stableIndex < 0) {
				return Optional.empty();
			}
			var remaining = stableIndex;
			for (var container : containers) {
				if (remaining < container.getContainerSize()) {
					return Optional.of(new ResolvedSlot(container, remaining));
				}
				remaining -= container.getContainerSize();
			}
			return Optional.empty();
		}

		/**
		 * Inverse of `slot(int)`. It adds the sizes of the earlier containers to the key's slot,
		 * matching the container by identity. Example: slot 3 of the second 27-slot container
		 * gives 27 + 3 = 30.
		 */
		public OptionalInt stableIndex(QuantumShardContainerSlots.SlotKey key) {
			var offset = 0;
			for (var container : containers) {
				if (container == key.container()) {
					return OptionalInt.of(offset + key.slot());
				}
				offset += container.getContainerSize();
			}
			return OptionalInt.empty();
		}

		/**
		 * Matches the container by identity only; the key's slot number is not checked.
		 */
		public boolean contains(QuantumShardContainerSlots.SlotKey key) {
			return containers.stream().anyMatch(container -> container == key.container());
		}

		/**
		 * True as soon as any slot of the menu belongs to one of these containers.
		 */
		public boolean appearsIn(AbstractContainerMenu menu) {
			for (Slot slot : menu.slots) {
				if (contains(QuantumShardContainerSlots.key(slot))) {
					return true;
				}
			}
			return false;
		}
	}

	public record ResolvedSlot(Container container, int slot) {
		/**
		 * Accepts only an empty slot that the container allows the stack in, and only if the whole
		 * count fits. For example, with a container limit of 16, a stack of 20 is refused outright
		 * rather than split.
		 */
		public boolean canAccept(ItemStack stack) {
			return container.getItem(slot).isEmpty()
					&& container.canPlaceItem(slot, stack)
					&& container.getMaxStackSize(stack) >= stack.getCount()
					&& playerSlotAllows(stack);
		}

		public void set(ItemStack stack) {
			container.setItem(slot, stack);
			// `setChanged` follows the write so the container is marked as modified.
			container.setChanged();
		}

		public QuantumShardContainerSlots.SlotKey key() {
			return QuantumShardContainerSlots.key(container, slot);
		}

		/**
		 * Other containers pass at once. For a player inventory, the matching slot in the player's
		 * own inventory menu must be active, not fake, accept the stack, and hold its full count.
		 * An inventory slot with no matching menu slot is refused.
		 */
		private boolean playerSlotAllows(ItemStack stack) {
			if (!(container instanceof Inventory inventory)) {
				return true;
			}
			for (Slot menuSlot : inventory.player.inventoryMenu.slots) {
				if (QuantumShardContainerSlots.key(menuSlot).equals(key())) {
					return menuSlot.isActive()
							&& !menuSlot.isFake()
							&& menuSlot.mayPlace(stack)
							&& menuSlot.getMaxStackSize(stack) >= stack.getCount();
				}
			}
			return false;
		}
	}

	record PlayerInventory(UUID playerUuid) implements QuantumShardInventoryLocation {
		private static final MapCodec<PlayerInventory> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				UUIDUtil.CODEC.fieldOf("player_uuid").forGetter(PlayerInventory::playerUuid)
		).apply(instance, PlayerInventory::new));

		/**
		 * Null UUIDs are rejected at construction, so decoded and hand-built locations alike
		 * always carry one; the other UUID records do the same.
		 */
		public PlayerInventory {
			Objects.requireNonNull(playerUuid, "playerUuid");
		}

		@Override
		public Type type() {
			return Type.PLAYER_INVENTORY;
		}
	}

	record EnderChest(UUID playerUuid) implements QuantumShardInventoryLocation {
		private static final MapCodec<EnderChest> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				UUIDUtil.CODEC.fieldOf("player_uuid").forGetter(EnderChest::playerUuid)
		).apply(instance, EnderChest::new));

		public EnderChest {
			Objects.requireNonNull(playerUuid, "playerUuid");
		}

		@Override
		public Type type() {
			return Type.ENDER_CHEST;
		}
	}

	record BlockContainer(List<BlockPos> positions) implements QuantumShardInventoryLocation {
		private static final MapCodec<BlockContainer> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				BlockPos.CODEC.listOf().fieldOf("positions").forGetter(BlockContainer::positions)
		).apply(instance, BlockContainer::new));

		public BlockContainer {
			// Normalizes the positions. They are made immutable, duplicates are dropped, the rest
			// is sorted by x, then y, then z, and only the first 16 after sorting are kept. For
			// example, [(1,0,0), (0,5,0), (1,0,0)] becomes [(0,5,0), (1,0,0)], so equal sets of
			// blocks give equal records.
			positions = positions.stream()
					.map(BlockPos::immutable)
					.distinct()
					.sorted(Comparator.comparingInt(BlockPos::getX)
							.thenComparingInt(BlockPos::getY)
							.thenComparingInt(BlockPos::getZ))
					.limit(16)
					.toList();
			// Checked after de-duplication, so only a list that was empty to begin with is
			// rejected here.
			if (positions.isEmpty()) {
				throw new IllegalArgumentException("Empty block inventory location");
			}
		}

		@Override
		public Type type() {
			return Type.BLOCK_CONTAINER;
		}
	}

	record EntityContainer(UUID entityUuid) implements QuantumShardInventoryLocation {
		private static final MapCodec<EntityContainer> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				UUIDUtil.CODEC.fieldOf("entity_uuid").forGetter(EntityContainer::entityUuid)
		).apply(instance, EntityContainer::new));

		public EntityContainer {
			Objects.requireNonNull(entityUuid, "entityUuid");
		}

		@Override
		public Type type() {
			return Type.ENTITY_CONTAINER;
		}
	}

	record MountContainer(UUID entityUuid) implements QuantumShardInventoryLocation {
		private static final MapCodec<MountContainer> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				UUIDUtil.CODEC.fieldOf("entity_uuid").forGetter(MountContainer::entityUuid)
		).apply(instance, MountContainer::new));

		public MountContainer {
			Objects.requireNonNull(entityUuid, "entityUuid");
		}

		@Override
		public Type type() {
			return Type.MOUNT_CONTAINER;
		}
	}
}
