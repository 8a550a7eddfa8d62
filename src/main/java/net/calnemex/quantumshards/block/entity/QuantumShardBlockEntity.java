/*
 * Block entity of a placed quantum shard that binds it to a quantum group. On its first server
 * tick without a group it creates one, either by installing a stored structure seed or as a solo
 * group with hypothetical destinations. After that, each server tick follows the store's canonical
 * id and registers the shard with the group runtime, while client ticks only call a replaceable
 * observer. The group, or before one exists the seed and structure hypotheticals, is saved, and
 * the same custom data goes to clients on block updates.
 */
package net.calnemex.quantumshards.block.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardDestinations;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupRuntime;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.logic.group.QuantumGroupVisibilityController;
import net.calnemex.quantumshards.logic.group.QuantumStructureSeed;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class QuantumShardBlockEntity extends BlockEntity {
	public static final String STRUCTURE_HYPOTHETICALS_KEY = "structure_hypotheticals";
	/**
	 * The default does nothing, so client ticks before setClientObserver have no effect.
	 */
	private static Consumer<QuantumShardBlockEntity> clientObserver = shard -> {
	};
	private QuantumGroupReference group;
	private QuantumStructureSeed structureSeed;
	/**
	 * Positions supplied from outside; they are consumed when the group is created and not saved
	 * once a group exists.
	 */
	private List<BlockPos> structureHypotheticals = List.of();

	public QuantumShardBlockEntity(BlockPos position, BlockState state) {
		super(ModBlockEntities.quantumShard(), position, state);
	}

	public static void setClientObserver(Consumer<QuantumShardBlockEntity> observer) {
		clientObserver = observer;
	}

	public static void tick(Level level, BlockPos position, BlockState state, QuantumShardBlockEntity shard) {
		if (level.isClientSide()) {
			clientObserver.accept(shard);
		} else if (level instanceof ServerLevel serverLevel) {
			// A shard loaded without a group gets one here, on its first server tick; a shard
			// loaded with a group skips this.
			if (shard.group == null) {
				shard.initialize(serverLevel);
			}
			var groupId = shard.groupId().orElse(null);
			if (groupId == null) {
				return;
			}
			// If the store maps the stored id to a different canonical id, the shard rebinds to
			// that id, which also marks it changed and syncs clients.
			var canonical = QuantumGroupStore.get(serverLevel.getServer()).canonicalId(groupId);
			if (!canonical.equals(groupId)) {
				shard.installGroup(canonical);
			}
			// Registration is repeated on every server tick, always with the canonical id.
			QuantumGroupRuntime.get(serverLevel.getServer()).registerBlock(shard, canonical);
		}
	}

	public boolean isInitialized() {
		return group != null;
	}

	public Optional<UUID> groupId() {
		return Optional.ofNullable(group).map(QuantumGroupReference::groupId);
	}

	public void saveToItem(ItemStack item) {
		// A shard that never ticked on the server still installs its seed here, so the item
		// receives a real group id.
		if (level instanceof ServerLevel serverLevel
				&& group == null
				&& structureSeed != null) {
			group = new QuantumGroupReference(structureSeed.install(serverLevel).id());
			structureSeed = null;
		}
		// Without a level or a group nothing is written to the item and the runtime registration
		// is left alone.
		if (level == null || group == null) {
			return;
		}
		group.saveToItem(item);
		if (level instanceof ServerLevel serverLevel) {
			// Once the group is written to the item, the runtime forgets this block entity.
			QuantumGroupRuntime.get(serverLevel.getServer()).forget(this);
		}
	}

	public void installGroup(UUID groupId) {
		group = new QuantumGroupReference(groupId);
		setChangedAndSync();
	}

	public void sync() {
		setChangedAndSync();
	}

	public void acceptObservation(
			ServerPlayer player,
			long sequence,
			VisibilitySnapshotPayload.ShardObservation observation
	) {
		if (!(level instanceof ServerLevel serverLevel) || group == null) {
			return;
		}
		var store = QuantumGroupStore.get(serverLevel.getServer());
		// Both ids are compared in canonical form, so an observation naming another id that maps
		// to the same group still counts. Mismatches are dropped without error.
		if (!store.canonicalId(group.groupId()).equals(store.canonicalId(observation.groupId()))) {
			return;
		}
		QuantumGroupVisibilityController.get(serverLevel.getServer())
				.accept(player, sequence, observation);
	}

	private void initialize(ServerLevel level) {
		if (structureSeed != null) {
			group = new QuantumGroupReference(structureSeed.install(level).id());
			structureSeed = null;
			setChangedAndSync();
			return;
		}
		// Structure hypotheticals, when present, become block destinations; otherwise
		// hypotheticals are generated for this position with a count argument of 4.
		var hypotheticals = structureHypotheticals.isEmpty()
				? QuantumShardDestinations.generateHypotheticals(
				level,
				worldPosition,
				4
		)
				: structureHypotheticals.stream()
				.map(QuantumShardDestination.Block::new)
				.map(QuantumShardDestination.class::cast)
				.toList();
		// The structure positions are consumed here; the group set below takes their place in
		// saved data.
		if (!structureHypotheticals.isEmpty()) {
			structureHypotheticals = List.of();
		}
		var created = QuantumGroupStore.get(level.getServer()).createSolo(
				level,
				new QuantumShardDestination.Block(worldPosition),
				hypotheticals
		);
		group = new QuantumGroupReference(created.id());
		setChangedAndSync();
	}

	private void setChangedAndSync() {
		setChanged();
		if (level instanceof ServerLevel serverLevel) {
			// Passing the same state as old and new with UPDATE_CLIENTS only resends this
			// position, carrying the update packet below to clients.
			serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		group = QuantumGroupReference.load(input).orElse(null);
		structureSeed = QuantumStructureSeed.load(input).orElse(null);
		structureHypotheticals = input.read(
				STRUCTURE_HYPOTHETICALS_KEY,
				BlockPos.CODEC.listOf()
		).orElse(List.of());
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		// Saved data holds either the group or, before one exists, the pending seed and
		// hypotheticals, never both.
		if (group != null) {
			group.save(output);
		}
		if (group == null && structureSeed != null) {
			structureSeed.save(output);
		}
		if (group == null && !structureHypotheticals.isEmpty()) {
			output.store(
					STRUCTURE_HYPOTHETICALS_KEY,
					BlockPos.CODEC.listOf(),
					structureHypotheticals
			);
		}
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients receive the same custom fields as the disk save, including the group reference.
		return saveCustomOnly(registries);
	}
}
