// Stand-in for NeoForge's RegisterSpecialModelRendererEvent (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Posted on the mod bus once, for mods to add special renderer types that item models can name.
public class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        SpecialModelRenderers.ID_MAPPER.put(id, codec);
    }
}
