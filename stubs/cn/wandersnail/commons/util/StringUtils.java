// Stand-in for the maker's commons library (cn.wandersnail.commons.util.StringUtils), not served:
// bytes to hex text and back.
package cn.wandersnail.commons.util;

import androidx.annotation.NonNull;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Upper-case hex of the bytes, separated by spaces: {0x0A, 0xBC} gives "0A BC".
     */
    @NonNull
    public static String toHex(@NonNull byte[] bytes) {
        return toHex(bytes, " ");
    }

    /**
     * Upper-case hex of the bytes, separated by the given separator: "" gives "0ABC".
     */
    @NonNull
    public static String toHex(@NonNull byte[] bytes, @NonNull String separator) {
        StringBuilder sb = new StringBuilder(bytes.length * (2 + separator.length()));
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Bytes of hex text whose pairs are separated by the given separator (empty: back to back, an
     * odd length getting a leading 0). Throws NumberFormatException for non-hex text.
     */
    @NonNull
    public static byte[] toByteArray(@NonNull String hex, @NonNull String separator) {
        String[] parts;
        if (separator.isEmpty()) {
            String s = hex.length() % 2 == 0 ? hex : "0" + hex;
            parts = new String[s.length() / 2];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = s.substring(i * 2, i * 2 + 2);
            }
        } else {
            java.util.List<String> list = new java.util.ArrayList<>();
            for (String part : hex.split(java.util.regex.Pattern.quote(separator))) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
            parts = list.toArray(new String[0]);
        }
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
