/*
 * Converts Bluetooth UUID bytes of length 2, 4 or 16, stored little-endian, into ParcelUuid
 * values, expanding the short forms against the Base UUID; it also checks that an adapter is
 * switched on.
 */
package app.bluetooth.uuid;

import android.bluetooth.BluetoothAdapter;
import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public final class BluetoothUuids
{
    // Bluetooth Base UUID, used to expand 16 bit and 32 bit UUIDs.
    public static final ParcelUuid BASE_UUID =
            ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");

    /**
     * Throws IllegalStateException when the adapter is null or in any state other than STATE_ON.
     */
    public static void requireBluetoothOn( final BluetoothAdapter adapter ) {
        if( adapter == null || adapter.getState() != BluetoothAdapter.STATE_ON ) {
            throw new IllegalStateException( "Bluetooth Adapter is not turned ON" );
        }
    }

    public static ParcelUuid uuidFromBytes( final byte[] uuidBytes ) {
        int uuidBytesLength = uuidBytes.length;

        if( uuidBytesLength != 2 && uuidBytesLength != 4 && uuidBytesLength != 16 ) {
            throw new IllegalArgumentException( "uuidBytes length invalid - " + uuidBytesLength );
        }

        // Construct a 128 bit UUID.
        if( uuidBytesLength == 16 ) {
            ByteBuffer buffer = ByteBuffer.wrap( uuidBytes ).order( ByteOrder.LITTLE_ENDIAN );
            // The array holds the UUID byte-reversed: bytes 8 to 15, read little-endian, give the
            // high 64 bits and bytes 0 to 7 the low.
            long msb           = buffer.getLong( 8 );
            long lsb           = buffer.getLong( 0 );
            return new ParcelUuid( new UUID( msb, lsb ) );
        }

        // For 16 bit and 32 bit UUID we need to convert them to 128 bit value.
        // 128_bit_value = uuid * 2^96 + BASE_UUID
        long shortUuid;
        if( uuidBytesLength == 2 ) {
            shortUuid = (uuidBytes[0] & 0xFF) + ((uuidBytes[1] & 0xFF) << 8);
        }
        else {
            // The cast to long before the 24-bit shift keeps a top byte of 0x80 or more from
            // sign-extending into a negative int.
            shortUuid = (uuidBytes[0] & 0xFF) + ((uuidBytes[1] & 0xFF) << 8) + ((uuidBytes[2] & 0xFF) << 16)
                        + ((long) (uuidBytes[3] & 0xFF) << 24);
        }

        // Example: bytes {0x0D, 0x18} give 0x180D, so msb becomes 0x0000180D00001000; the base's
        // top 32 bits are zero, so adding never carries.
        long msb = BASE_UUID.getUuid().getMostSignificantBits() + (shortUuid << 32);
        long lsb = BASE_UUID.getUuid().getLeastSignificantBits();
        return new ParcelUuid( new UUID( msb, lsb ) );
    }

}
