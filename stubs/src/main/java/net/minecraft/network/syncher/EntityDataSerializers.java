// Stand-in for Minecraft's EntityDataSerializers (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
