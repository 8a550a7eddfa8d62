// Stand-in for Minecraft's StructureTemplateManager (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
    private final Map<Identifier, StructureTemplate> templates = new HashMap<>();

    // Returns the template stored under the id, creating (and keeping) an empty one when there is none.
    public synchronized StructureTemplate getOrCreate(Identifier id) {
        return templates.computeIfAbsent(id, ignored -> new StructureTemplate());
    }
}
