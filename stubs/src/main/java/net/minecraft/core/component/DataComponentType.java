// Stand-in for Minecraft's DataComponentType (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import org.jspecify.annotations.Nullable;

/** A typed key for a value held by an item stack; persistent types carry the codec that saves it. */
public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Nullable Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) {
            throw new IllegalStateException(this + " is not a persistent component");
        }
        return codec;
    }

    default boolean isTransient() {
        return codec() == null;
    }

    final class Builder<T> {
        private @Nullable Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            return new SimpleType<>(codec);
        }
    }

    final class SimpleType<T> implements DataComponentType<T> {
        private final @Nullable Codec<T> codec;

        SimpleType(@Nullable Codec<T> codec) {
            this.codec = codec;
        }

        @Override
        public @Nullable Codec<T> codec() {
            return codec;
        }

        @Override
        public String toString() {
            String name = DataComponents.nameOf(this);
            return name != null ? name : "unregistered component";
        }
    }
}
