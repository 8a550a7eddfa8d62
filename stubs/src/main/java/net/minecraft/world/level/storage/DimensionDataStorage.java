// Stand-in for Minecraft's DimensionDataStorage (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.DataResult;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loaded saved data by id, backed by a map of saved files (id to {"data": encoded}). A later
 * storage built over the same files() map reads the data back.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<Identifier, CompoundTag> files;
    private final Map<Identifier, Loaded<?>> loaded = new HashMap<>();

    public DimensionDataStorage() {
        this(new HashMap<>());
    }

    public DimensionDataStorage(Map<Identifier, CompoundTag> files) {
        this.files = files;
    }

    /** The saved files, to hand to a later storage. */
    public Map<Identifier, CompoundTag> files() {
        return files;
    }

    /** The loaded data, or the data decoded from its file, or a new instance from the type's constructor. */
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            loaded.put(type.id(), new Loaded<>(type, data));
        }
        return data;
    }

    /**
     * The loaded data, or the data decoded from its file, or null when there is neither; a file
     * that does not decode is logged and counts as missing.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        Loaded<?> existing = loaded.get(type.id());
        if (existing != null) {
            return (T) existing.data();
        }
        CompoundTag file = files.get(type.id());
        Tag encoded = file == null ? null : file.get("data");
        if (encoded == null) {
            return null;
        }
        // This stub ignores the type's dataFixType. The game runs data fixers on the loaded file
        // before decoding it.
        DataResult<T> decoded = type.codec().parse(NbtOps.INSTANCE, encoded);
        if (decoded instanceof DataResult.Error<T> error) {
            LOGGER.error("Error loading saved data {}: {}", type.id(), error.message());
            return null;
        }
        T data = decoded.getOrThrow();
        loaded.put(type.id(), new Loaded<>(type, data));
        return data;
    }

    /** Encodes every dirty loaded data into its file and marks it clean. */
    public void saveAndJoin() {
        loaded.forEach((id, entry) -> {
            if (entry.data().isDirty()) {
                CompoundTag file = new CompoundTag();
                // This stub only writes into the files map, and nothing reaches disk. The game
                // writes each dirty data out to its own file.
                file.put("data", entry.encode());
                files.put(id, file);
                entry.data().setDirty(false);
            }
        });
    }

    private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {
        Tag encode() {
            return type.codec().encodeStart(NbtOps.INSTANCE, data).getOrThrow();
        }
    }
}
