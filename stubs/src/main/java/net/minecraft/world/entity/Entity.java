// Stand-in for Minecraft's Entity (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Something in a level with an id, a UUID, a position, a motion and a rotation. Subclasses
 * define their synced data, tick, and save their own fields.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 oldPosition;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean invisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private double fallDistance;
    private @Nullable RemovalReason removalReason;
    public int tickCount;
    protected final SynchedEntityData entityData;

    protected Entity(Level level) {
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        oldPosition = position;
        tickCount++;
        if (getY() < level.getMinY() - 64) {
            discard();
        }
    }

    /** Called when a player's box touches this entity; nothing by default. */
    public void playerTouch(Player player) {
    }

    // ---- position and motion ----

    public Vec3 position() {
        return position;
    }

    /** The position between the last tick's start (partialTick 0) and now (1); now before the first tick. */
    public Vec3 getPosition(float partialTick) {
        if (oldPosition == null) {
            return position;
        }
        return new Vec3(oldPosition.x + (position.x - oldPosition.x) * partialTick,
                oldPosition.y + (position.y - oldPosition.y) * partialTick,
                oldPosition.z + (position.z - oldPosition.z) * partialTick);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    /** The block the entity stands on (just below its feet). */
    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    /** Set from the client's movement for players (their server copy does no physics). */
    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    /** Moves by the given motion; falling stops on top of a block with a collision shape. */
    protected void move(Vec3 motion) {
        // Unlike Minecraft's move, only downward motion collides here: sideways and upward motion
        // pass through blocks. The loop scans from the top down and stops at the first shape.
        // Example: from y 65.3 with motion y -0.5 above a full block at 64, the top is 65, so the
        // entity lands at 65.
        Vec3 target = position.add(motion);
        if (motion.y < 0.0) {
            for (int y = (int) Math.floor(position.y); y >= (int) Math.floor(target.y); y--) {
                BlockPos landing = BlockPos.containing(target.x, y, target.z);
                VoxelShape shape = level.getBlockState(landing).getCollisionShape(level, landing);
                double top = shape.isEmpty() ? Double.NEGATIVE_INFINITY : y + shape.bounds().maxY;
                if (target.y < top && position.y >= top - 1.0E-7) {
                    setPos(target.x, top, target.z);
                    setDeltaMovement(motion.x, 0.0, motion.z);
                    onGround = true;
                    fallDistance = 0.0;
                    return;
                }
            }
            fallDistance -= motion.y;
            onGround = false;
        }
        setPos(target);
    }

    // ---- rotation ----

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    /** The unit vector the entity looks along, from its yaw and pitch. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(getYRot());
        double pitch = Math.toRadians(getXRot());
        double horizontal = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    // ---- size ----

    public float getBbWidth() {
        // Every entity gets a fixed player-sized box here (0.6 wide, 1.8 high); Minecraft reads
        // the size from the entity's type and pose.
        return 0.6F;
    }

    public float getBbHeight() {
        return 1.8F;
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    // ---- flags ----

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Nothing in this stub sets shiftKeyDown, so this and isSecondaryUseActive always return
     * false; in Minecraft the flag follows the player's sneaking.
     */
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    // ---- removal ----

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /**
     * Minecraft's setRemoved also tells the level's entity callback and drops passengers; here
     * only the first reason is recorded, which is why PlayerList.remove calls removeEntity itself.
     */
    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    // ---- teleport ----

    /**
     * Moves the entity to the position in the given level (coordinates and rotations listed in
     * relatives are added to the current ones). Moving to another level moves the entity there.
     */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean setCamera) {
        if (isRemoved()) {
            return false;
        }
        double newX = relatives.contains(Relative.X) ? getX() + x : x;
        double newY = relatives.contains(Relative.Y) ? getY() + y : y;
        double newZ = relatives.contains(Relative.Z) ? getZ() + z : z;
        setYRot(relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot);
        setXRot(relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot);
        setPos(newX, newY, newZ);
        if (target != level) {
            changeLevel(target);
        }
        return true;
    }

    /** Takes the entity out of its level and adds it to target, keeping its id and UUID. */
    protected void changeLevel(ServerLevel target) {
        // Minecraft instead removes a non-player entity with CHANGED_DIMENSION and adds a new copy
        // with a new id to the target level; this stub moves the same object.
        level.removeEntity(this);
        level = target;
        target.addDuringTeleport(this);
    }

    // ---- saving ----

    /** Writes the entity's state (without its type id). */
    public void saveWithoutId(ValueOutput output) {
        // Minecraft also saves fire, air, custom name, tags, passengers and more; this stub writes
        // only these fields and the subclass data.
        output.store("Pos", Vec3.CODEC, position);
        output.store("Motion", Vec3.CODEC, deltaMovement);
        output.store("Rotation", Codec.DOUBLE.listOf(), List.of((double) yRot, (double) xRot));
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.store("FallDistance", Codec.DOUBLE, fallDistance);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        if (noGravity) {
            output.putBoolean("NoGravity", true);
        }
        addAdditionalSaveData(output);
    }

    /** Reads what saveWithoutId wrote. */
    public void load(ValueInput input) {
        input.read("Pos", Vec3.CODEC).ifPresent(this::setPos);
        input.read("Motion", Vec3.CODEC).ifPresent(this::setDeltaMovement);
        input.read("Rotation", Codec.DOUBLE.listOf()).filter(rotation -> rotation.size() == 2).ifPresent(rotation -> {
            setYRot(rotation.get(0).floatValue());
            setXRot(rotation.get(1).floatValue());
        });
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        fallDistance = input.read("FallDistance", Codec.DOUBLE).orElse(0.0);
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + uuid + ", " + position + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }
}
