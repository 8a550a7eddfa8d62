// Stand-in for Minecraft's NbtIo (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Binary NBT: a type id byte followed by the payload. */
public final class NbtIo {
    private NbtIo() {
    }

    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            tag.write(output);
        }
    }

    public static Tag readAnyTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        return type == Tag.TAG_END ? EndTag.INSTANCE : readPayload(type, input, accounter);
    }

    /**
     * Only payload sizes are charged to the accounter here, such as 1 byte for a byte or 8 per
     * compound, while Minecraft's NbtAccounter charges larger per-tag sizes that include object
     * overhead, so the same quota admits more data in this stub.
     */
    private static Tag readPayload(byte type, DataInput input, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE -> {
                accounter.accountBytes(1);
                return ByteTag.valueOf(input.readByte());
            }
            case Tag.TAG_INT -> {
                accounter.accountBytes(4);
                return IntTag.valueOf(input.readInt());
            }
            case Tag.TAG_LONG -> {
                accounter.accountBytes(8);
                return LongTag.valueOf(input.readLong());
            }
            case Tag.TAG_DOUBLE -> {
                accounter.accountBytes(8);
                return DoubleTag.valueOf(input.readDouble());
            }
            case Tag.TAG_STRING -> {
                String value = input.readUTF();
                accounter.accountBytes(2L + 2L * value.length());
                return StringTag.valueOf(value);
            }
            case Tag.TAG_INT_ARRAY -> {
                int length = input.readInt();
                accounter.accountBytes(4L + 4L * Math.max(0, length));
                if (length < 0) {
                    throw new IOException("Negative int array length " + length);
                }
                int[] data = new int[length];
                for (int index = 0; index < length; index++) {
                    data[index] = input.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                accounter.pushDepth();
                try {
                    byte elementType = input.readByte();
                    int length = input.readInt();
                    accounter.accountBytes(4L + 4L * Math.max(0, length));
                    if (length < 0 || elementType == Tag.TAG_END && length > 0) {
                        throw new IOException("Invalid list of type " + elementType + " and length " + length);
                    }
                    List<Tag> elements = new ArrayList<>(Math.min(length, 1024));
                    for (int index = 0; index < length; index++) {
                        elements.add(unwrap(readPayload(elementType, input, accounter)));
                    }
                    return new ListTag(elements);
                } finally {
                    accounter.popDepth();
                }
            }
            case Tag.TAG_COMPOUND -> {
                accounter.pushDepth();
                try {
                    accounter.accountBytes(8);
                    CompoundTag compound = new CompoundTag();
                    byte entryType;
                    while ((entryType = input.readByte()) != Tag.TAG_END) {
                        String key = input.readUTF();
                        accounter.accountBytes(2L + 2L * key.length());
                        compound.put(key, readPayload(entryType, input, accounter));
                    }
                    return compound;
                } finally {
                    accounter.popDepth();
                }
            }
            // Tag types with no case above, such as short, float, byte array and long array, throw
            // here, while Minecraft's reader accepts them.
            default -> throw new IOException("Unknown NBT tag type " + type);
        }
    }

    /** A list element written as a compound holding only the empty key stands for that value. */
    private static Tag unwrap(Tag element) {
        if (element instanceof CompoundTag compound && compound.tags.size() == 1) {
            Tag inner = compound.get("");
            if (inner != null) {
                return inner;
            }
        }
        return element;
    }
}
