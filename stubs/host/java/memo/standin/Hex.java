/*
 * STAND-IN helper (test/run classpath only, used under Robolectric): hex text for the simulated
 * Memo device stand-ins.
 */
package memo.standin;

import java.util.Locale;

/** Hex text helpers for the stand-ins. */
public final class Hex {
    private Hex() {
    }

    /** "01 03 0a", "01030A" or "01 03 0A" to bytes; whitespace ignored. */
    public static byte[] parse(String hex) {
        String h = hex.replaceAll("\\s", "");
        if (h.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex digit count: " + hex);
        }
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Uppercase, bytes separated by single spaces: "01 03 0A". */
    public static String spaced(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format(Locale.ROOT, "%02X", x & 0xFF));
        }
        return sb.toString();
    }

    /** Uppercase, no separators: "01030A". */
    public static String plain(byte[] b) {
        return spaced(b).replace(" ", "");
    }
}
