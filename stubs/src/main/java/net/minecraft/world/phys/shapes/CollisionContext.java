// Stand-in for Minecraft's CollisionContext (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.phys.shapes;

/** Who is asking for a shape; this host gives every asker the same shapes. */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
