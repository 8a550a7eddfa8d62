// Stand-in for Minecraft's UUIDUtil (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.UUID;
import java.util.stream.IntStream;

public final class UUIDUtil {
    /** A UUID as four ints, most significant first (an int array tag in NBT). */
    public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(UUIDUtil::read,
            uuid -> IntStream.of(uuidToIntArray(uuid)));

    private UUIDUtil() {
    }

    private static DataResult<UUID> read(IntStream stream) {
        int[] values = stream.limit(5).toArray();
        if (values.length != 4) {
            return DataResult.error(() -> "Input is not a list of 4 elements");
        }
        return DataResult.success(uuidFromIntArray(values));
    }

    public static UUID uuidFromIntArray(int[] values) {
        return new UUID((long) values[0] << 32 | values[1] & 0xFFFFFFFFL,
                (long) values[2] << 32 | values[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }
}
