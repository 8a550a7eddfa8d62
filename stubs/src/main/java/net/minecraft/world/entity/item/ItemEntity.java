// Stand-in for Minecraft's ItemEntity (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.item;

import com.mojang.serialization.Codec;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A dropped stack lying in the level. It falls, ages (despawning after LIFETIME ticks) and is
 * picked up by a touching player once its pickup delay is over.
 */
public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = Short.MAX_VALUE;
    private static final int INFINITE_LIFETIME = Short.MIN_VALUE;

    /**
     * Kept in a plain field here, unlike Minecraft, where the item is synched entity data sent to
     * clients.
     */
    private ItemStack item = ItemStack.EMPTY;
    /** Phase of the item's bob and spin when drawn. */
    public final float bobOffs = (float) (Math.random() * Math.PI * 2.0);
    private int age;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(level, x, y, z, item,
                (level.getRandom().nextInt(2001) - 1000) / 10000.0,
                0.2,
                (level.getRandom().nextInt(2001) - 1000) / 10000.0);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item,
                      double deltaX, double deltaY, double deltaZ) {
        super(level);
        setPos(x, y, z);
        setDeltaMovement(deltaX, deltaY, deltaZ);
        setItem(item);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) {
            pickupDelay--;
        }
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        }
        move(getDeltaMovement());
        // Ground friction is fixed at 0.6 here; Minecraft uses the friction of the block below.
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
        if (age != INFINITE_LIFETIME) {
            age++;
        }
        if (!level().isClientSide() && age >= LIFETIME) {
            discard();
        }
    }

    /** Gives the stack (or as much of it as fits) to the player; the entity goes once its stack is empty. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide()) {
            return;
        }
        ItemStack stack = getItem();
        int count = stack.getCount();
        // No owner check and no player.take call here; Minecraft limits pickup to a set target and
        // plays the take.
        if (pickupDelay == 0 && player.getInventory().add(stack) && stack.isEmpty()) {
            discard();
            stack.setCount(count);
        }
    }

    /** The item's spin angle in radians when drawn at that age. */
    public static float getSpin(float ageInTicks, float bobOffset) {
        return ageInTicks / 20.0F + bobOffset;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setNeverPickUp() {
        this.pickupDelay = INFINITE_PICKUP_DELAY;
    }

    @Override
    public float getBbWidth() {
        return 0.25F;
    }

    @Override
    public float getBbHeight() {
        return 0.25F;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("Age", Codec.INT, age);
        output.store("PickupDelay", Codec.INT, pickupDelay);
        if (!getItem().isEmpty()) {
            output.store("Item", ItemStack.CODEC, getItem());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.read("Age", Codec.INT).orElse(0);
        pickupDelay = input.read("PickupDelay", Codec.INT).orElse(0);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        if (getItem().isEmpty()) {
            discard();
        }
    }
}
