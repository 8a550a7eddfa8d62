// Stand-in for Minecraft's TagValueInput (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/** A ValueInput that reads from a CompoundTag; values that fail to decode are reported and read as empty. */
public final class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, DynamicOps<Tag> ops, CompoundTag input) {
        this.reporter = reporter;
        this.ops = ops;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag input) {
        return new TagValueInput(reporter, registries.createSerializationContext(NbtOps.INSTANCE), input);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) {
            return Optional.empty();
        }
        DataResult<T> decoded = codec.parse(ops, tag);
        if (decoded instanceof DataResult.Error<T> error) {
            reporter.report("Failed to decode value '" + tag + "' from field '" + key + "': " + error.message());
            return Optional.empty();
        }
        return decoded.result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(child -> new TagValueInput(reporter, ops, child));
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return input.getBooleanOr(key, defaultValue);
    }
}
