// Stand-in for NeoForge's DeferredRegister (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects entries of one registry and registers them, in the order they were added, when the
 * RegisterEvent for that registry is posted on the mod bus it was attached to.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    protected DeferredRegister(Registry<T> registry, String namespace) {
        this.registryKey = registry.key();
        this.namespace = Objects.requireNonNull(namespace, "namespace");
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return register(name, supplier, key -> new DeferredHolder<T, I>(key));
    }

    protected synchronized <I extends T, H extends DeferredHolder<T, I>> H register(
            String name, Supplier<? extends I> supplier, Function<ResourceKey<T>, H> holderFactory) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        Objects.requireNonNull(supplier, "supplier");
        H holder = holderFactory.apply(key(name));
        for (DeferredHolder<T, ? extends T> existing : entries.keySet()) {
            if (existing.getKey().equals(holder.getKey())) {
                throw new IllegalArgumentException("Duplicate registration " + name);
            }
        }
        entries.put(holder, supplier);
        return holder;
    }

    public synchronized void register(IEventBus bus) {
        if (attached) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        attached = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    protected ResourceKey<T> key(String name) {
        return ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(namespace, name));
    }

    private synchronized void addEntries(RegisterEvent event) {
        Registry<T> registry = event.getRegistry(registryKey);
        if (registry == null) {
            return;
        }
        registered = true;
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            T value = Objects.requireNonNull(entry.getValue().get(), () -> "Supplier of " + entry.getKey() + " returned null");
            Registry.register(registry, entry.getKey().getKey(), value);
            // As NeoForge's item registry callback does, a block item is mapped from its blocks.
            if (value instanceof BlockItem blockItem) {
                blockItem.registerBlocks(Item.BY_BLOCK, blockItem);
            }
            entry.getKey().bind(value);
        }
    }

    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(BuiltInRegistries.BLOCK, namespace);
        }

        // The block's properties get its registry id before the factory builds it.
        public <B extends Block> DeferredBlock<B> registerBlock(
                String name, Function<BlockBehaviour.Properties, ? extends B> factory,
                Supplier<BlockBehaviour.Properties> properties) {
            ResourceKey<Block> key = key(name);
            return register(name, () -> factory.apply(properties.get().setId(key)), k -> new DeferredBlock<B>(k));
        }
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, namespace);
        }

        // The factory receives fresh properties carrying the item's registry id.
        public <I extends Item> DeferredItem<I> registerItem(
                String name, Function<Item.Properties, ? extends I> factory) {
            ResourceKey<Item> key = key(name);
            return register(name, () -> factory.apply(new Item.Properties().setId(key)), k -> new DeferredItem<I>(k));
        }
    }
}
