/*
 * STAND-IN helper (test/run classpath only, used under Robolectric): CRC-16/MODBUS for the
 * simulated Memo device (written independently of the app's own Util).
 */
package memo.standin;

import java.util.Arrays;

/** CRC-16/MODBUS: reflected polynomial 0xA001, initial value 0xFFFF, sent low byte first. */
public final class Crc16Modbus {
    private Crc16Modbus() {
    }

    public static int of(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** The frame followed by its CRC (low byte, high byte). */
    public static byte[] append(byte[] frame) {
        int crc = of(frame, 0, frame.length);
        byte[] out = Arrays.copyOf(frame, frame.length + 2);
        out[frame.length] = (byte) crc;
        out[frame.length + 1] = (byte) (crc >> 8);
        return out;
    }

    /** True when the last two bytes are the CRC of the rest. */
    public static boolean check(byte[] frame) {
        if (frame.length < 3) return false;
        int crc = of(frame, 0, frame.length - 2);
        return (frame[frame.length - 2] & 0xFF) == (crc & 0xFF) && (frame[frame.length - 1] & 0xFF) == (crc >> 8);
    }
}
