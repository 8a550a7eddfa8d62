/*
 * Holds the supplier for the ruin structure type. It is bound once during setup and read whenever
 * a ruin reports its type.
 */
package net.calnemex.quantumshards.worldgen;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.world.level.levelgen.structure.StructureType;

public final class ModWorldgen {
    private static Supplier<StructureType<NomaiRuinStructure>> nomaiRuinStructureType;

    private ModWorldgen() {
    }

    public static void bindNomaiRuinStructureType(
            Supplier<StructureType<NomaiRuinStructure>> type) {
        Objects.requireNonNull(type, "type");
        // Binding the same supplier instance again is allowed because the comparison is by
        // reference; a different supplier throws.
        if (nomaiRuinStructureType != null && nomaiRuinStructureType != type) {
            throw new IllegalStateException("Nomai ruin structure type was bound twice");
        }
        nomaiRuinStructureType = type;
    }

    public static StructureType<NomaiRuinStructure> nomaiRuinStructureType() {
        // The outer check catches a missing binding, and the inner check catches a supplier that
        // returns null.
        return Objects.requireNonNull(
                Objects.requireNonNull(nomaiRuinStructureType,
                        "Nomai ruin structure type is not registered yet").get(),
                "Nomai ruin structure type is unavailable");
    }
}
