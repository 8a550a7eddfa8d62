// Stand-in for Minecraft's ListTag (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A mutable list of tags; elements may be of different types. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    final List<Tag> list;

    public ListTag() {
        this.list = new ArrayList<>();
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, Objects.requireNonNull(tag));
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, Objects.requireNonNull(tag));
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound
                ? compound : new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>(list.size());
        for (Tag tag : list) {
            copied.add(tag.copy());
        }
        return new ListTag(copied);
    }

    /**
     * Written as an element type, a count and the payloads; a list mixing types is written with
     * each element wrapped in a compound under the empty key.
     */
    @Override
    public void write(DataOutput output) throws IOException {
        byte type = list.isEmpty() ? TAG_END : list.getFirst().getId();
        boolean mixed = list.stream().anyMatch(tag -> tag.getId() != type);
        output.writeByte(mixed ? TAG_COMPOUND : type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                wrapper.write(output);
            } else {
                tag.write(output);
            }
        }
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
