// Stand-in for Minecraft's ResourceKey (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

import java.util.Objects;

import net.minecraft.core.Registry;

/** The id of a value within one registry: the registry's own id plus the value's location. */
public final class ResourceKey<T> {
    private static final Identifier ROOT_REGISTRY = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier location;

    private ResourceKey(Identifier registryName, Identifier location) {
        this.registryName = Objects.requireNonNull(registryName, "registryName");
        this.location = Objects.requireNonNull(location, "location");
    }

    /**
     * A new key on every call, equal only by value; Minecraft interns keys so equal keys are one
     * object.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(ROOT_REGISTRY, location);
    }

    /** Encodes as the location alone; the registry comes from the codec. */
    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(location -> create(registry, location), ResourceKey::location);
    }

    public Identifier location() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && registryName.equals(key.registryName) && location.equals(key.location);
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
