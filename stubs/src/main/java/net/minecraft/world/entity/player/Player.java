// Stand-in for Minecraft's Player (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A player: an inventory (hand and armor items live in it), an ender chest, abilities, and the
 * open menu (containerMenu, which is the inventory menu while nothing else is open).
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final Abilities abilities = new Abilities();
    private final String name;

    protected Player(Level level, UUID uuid, String name) {
        super(level);
        this.uuid = uuid;
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    @Override
    public abstract boolean isSpectator();

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        // Minecraft also skips this for a dead player and widens the box over a ridden vehicle.
        if (!isSpectator()) {
            touchNearbyEntities();
        }
    }

    /** Entities within reach of the player's box are touched (item entities get picked up). */
    private void touchNearbyEntities() {
        AABB box = getBoundingBox();
        AABB reach = new AABB(box.minX - 1.0, box.minY - 0.5, box.minZ - 1.0,
                box.maxX + 1.0, box.maxY + 0.5, box.maxZ + 1.0);
        for (Entity entity : level().getEntities(this, reach)) {
            if (!entity.isRemoved()) {
                entity.playerTouch(this);
            }
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : inventory.getEquipment(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setSelectedItem(stack);
        } else {
            inventory.setEquipment(slot, stack);
        }
    }

    public HumanoidArm getMainArm() {
        // Always right here; Minecraft returns the main hand the player chose.
        return HumanoidArm.RIGHT;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    /** Throws the stack from the player's eyes into the level; null for an empty stack. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean retainOwnership) {
        if (stack.isEmpty()) {
            return null;
        }
        // retainOwnership is ignored here, while Minecraft records the player as thrower; the
        // random spread of the throw is left out.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = getLookAngle();
        item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        level().addFreshEntity(item);
        return item;
    }

    /** Opens the sign text editor for the player; only players with a screen do anything. */
    public void openTextEdit(SignBlockEntity sign, boolean isFrontText) {
    }

    /** Closes the open menu; the inventory menu is open again afterwards. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
