// Stand-in for Minecraft's PlainSignBlock (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;

/** A sign that is a plain panel, standing on the ground or hanging on a wall. */
public interface PlainSignBlock {
    Attachment attachmentPoint(BlockState state);

    enum Attachment implements StringRepresentable {
        GROUND("ground"),
        WALL("wall");

        private final String name;

        Attachment(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
