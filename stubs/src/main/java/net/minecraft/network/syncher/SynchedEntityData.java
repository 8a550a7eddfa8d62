// Stand-in for Minecraft's SynchedEntityData (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** The current value of each synced entry an entity defined, by accessor id. */
public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * Ids continue from the highest id defined by the class or its nearest superclass that
     * defined one, so a subclass never reuses an id of its superclasses.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        // Ids have no upper bound here, unlike Minecraft, which throws once an id passes 254.
        synchronized (LAST_ID_BY_CLASS) {
            int id = 0;
            for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
                Integer last = LAST_ID_BY_CLASS.get(current);
                if (last != null) {
                    id = last + 1;
                    break;
                }
            }
            LAST_ID_BY_CLASS.put(clazz, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " is not defined for " + entity);
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " is not defined for " + entity);
        }
        // Always stores and flags nothing, unlike Minecraft, which skips equal values and marks
        // changes for syncing.
        values.put(accessor.id(), value);
    }

    public static final class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            values.put(accessor.id(), Objects.requireNonNull(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, new HashMap<>(values));
        }
    }
}
