/*
 * Describes each mod item as a name plus a function that adjusts its properties, and builds the
 * Item only when create is called. The id and registry key both come from the name through
 * QuantumShards.id. The no-argument create sets that key on fresh properties before the adjusting
 * function runs.
 */
package net.calnemex.quantumshards.item;

import java.util.function.UnaryOperator;

import net.calnemex.quantumshards.QuantumShards;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.Equippable;

public final class ModItems {
    public static final ItemDefinition NOMAI_STAFF = new ItemDefinition("nomai_staff");

    public static final ItemDefinition NOMAI_MASK = new ItemDefinition(
            "nomai_mask",
            properties -> properties.component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.HEAD)
                    .setSwappable(false)
                    .build()));

    private ModItems() {
    }

    /**
     * configureProperties receives the properties and returns the ones the Item is built from; the
     * one-argument constructor passes identity, so those properties stay unchanged.
     */
    public record ItemDefinition(String name, UnaryOperator<Item.Properties> configureProperties) {
        public ItemDefinition(String name) {
            this(name, UnaryOperator.identity());
        }

        public Identifier id() {
            return QuantumShards.id(this.name);
        }

        public ResourceKey<Item> itemKey() {
            return ResourceKey.create(Registries.ITEM, this.id());
        }

        public Item create() {
            return this.create(new Item.Properties().setId(this.itemKey()));
        }

        /**
         * This overload applies only configureProperties and does not set the item id itself.
         */
        public Item create(Item.Properties properties) {
            return new Item(this.configureProperties.apply(properties));
        }
    }
}
