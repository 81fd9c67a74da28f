// Part of the replacement for the app's servers, for runs here (stubs/): opens the requests that
// the app's FmssRequestEncryptor seals, trying the WIB dates around the server's own clock.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RequestCipher {
    /** The request text, or null when no key of the last, this or the next WIB day opens it. */
    public static String decrypt(String name) {
        byte[] data;
        try {
            data = Base64.getUrlDecoder().decode(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (data.length < 12 + 16) return null;
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Jakarta"));
        for (int shift = -1; shift <= 1; shift++) {
            try {
                String day = today.plusDays(shift).format(DateTimeFormatter.BASIC_ISO_DATE);
                byte[] key = MessageDigest.getInstance("SHA-256").digest(("FMSS" + day).getBytes(StandardCharsets.UTF_8));
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
                return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
            } catch (Exception wrongDay) {
                // try the next day's key
            }
        }
        return null;
    }
}
