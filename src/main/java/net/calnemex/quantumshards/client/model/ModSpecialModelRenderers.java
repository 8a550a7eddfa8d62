/*
 * Adds the Nomai staff and mask renderer codecs to the special model renderer id map under their
 * nomai_staff and nomai_mask ids. After that, those ids resolve to StaffUnbaked and MaskUnbaked.
 */
package net.calnemex.quantumshards.client.model;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.mixin.client.SpecialModelRenderersAccessor;
import net.minecraft.resources.Identifier;

public final class ModSpecialModelRenderers {
    public static final Identifier NOMAI_STAFF = QuantumShards.id("nomai_staff");
    public static final Identifier NOMAI_MASK = QuantumShards.id("nomai_mask");

    private static boolean registered;

    private ModSpecialModelRenderers() {
    }

    public static void registerFabric() {
        // The static flag turns every call after the first into a no-op, so neither id is ever put
        // into the map twice.
        if (registered) {
            return;
        }
        registered = true;
        SpecialModelRenderersAccessor.quantumShards$idMapper().put(NOMAI_STAFF, NomaiItemSpecialRenderer.StaffUnbaked.MAP_CODEC);
        SpecialModelRenderersAccessor.quantumShards$idMapper().put(NOMAI_MASK, NomaiItemSpecialRenderer.MaskUnbaked.MAP_CODEC);
    }
}
