// Stand-in for Minecraft's EntityDataAccessor (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.syncher;

/** Names one synced entry of an entity class: its id within the class hierarchy and its value kind. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
