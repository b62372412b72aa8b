// Stand-in for the maker's commons library (cn.wandersnail.commons.util.EncryptUtils), not served:
// AES/CBC/PKCS5Padding with javax.crypto, the cipher text as Base64.
package cn.wandersnail.commons.util;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtils {
    private EncryptUtils() {
    }

    /**
     * Encrypts the text with the key (16, 24 or 32 characters) and the 16-character IV; returns the
     * cipher text as Base64, or null when that fails.
     */
    public static String encrypt(@NonNull String key, @NonNull String text, @NonNull String iv) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypts Base64 cipher text made by encrypt with the same key and IV; null when that fails.
     */
    public static String decrypt(@NonNull String key, @NonNull String data, @NonNull String iv) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
