/*
 * Builds the sealed event in three steps. A random 32-byte event key seals the UTF-8 body, the
 * SHA-256 digest of the environment's key setting seals that event key, and the event key goes
 * back in Base64. Both sealed values share one layout, a 12-byte IV followed by the AES-GCM
 * ciphertext and its 16-byte tag, and decryptEvent takes that layout apart again.
 */
package br.com.brilerel.haven.deviceprofiling;

import android.util.Base64;

import br.com.brilerel.haven.deviceprofiling.enums.EnumHandler;
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seals a profiling event for the server: the body under a fresh AES-GCM key, that key sealed under
 * the environment's key. The fresh key ("hash") stays with the caller, which takes it out before
 * sending and opens the server's answer with it. "status" tells whether sealing worked.
 */
final class DeviceProfilingCrypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    static JSONObject encryptEvent(String body, EnvTypes envType) {
        JSONObject sealed = new JSONObject();
        try {
            // 32 bytes gives an AES-256 key, drawn anew on every call.
            byte[] eventKey = new byte[32];
            RANDOM.nextBytes(eventKey);
            // Hashing turns a key setting of any length into the 32 bytes that AES-256 needs.
            byte[] envKey = MessageDigest.getInstance("SHA-256")
                    .digest(EnumHandler.handleHSEKey(envType).getBytes(StandardCharsets.UTF_8));
            sealed.put("data", seal(eventKey, body.getBytes(StandardCharsets.UTF_8)));
            sealed.put("key", seal(envKey, eventKey));
            sealed.put("hash", Base64.encodeToString(eventKey, Base64.NO_WRAP));
            sealed.put("status", "ok");
        } catch (GeneralSecurityException | JSONException | NullPointerException e) {
            // Any of these failures ends here: a missing digest or cipher, a JSON error or a null
            // body. Fields already put stay in the object, so callers read status before anything
            // else.
            try {
                sealed.put("status", "failed");
            } catch (JSONException ignored) {
            }
        }
        return sealed;
    }

    static String decryptEvent(String data, String eventKey) throws GeneralSecurityException {
        // A 5-byte body sealed by seal arrives as 12 + 5 + 16 = 33 bytes, which is 44 Base64
        // characters; after the IV, the remaining 21 bytes go to doFinal.
        ByteBuffer in = ByteBuffer.wrap(Base64.decode(data, Base64.NO_WRAP));
        byte[] iv = new byte[12];
        in.get(iv);
        byte[] text = new byte[in.remaining()];
        in.get(text);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(eventKey, Base64.NO_WRAP), "AES"),
                new GCMParameterSpec(128, iv));
        // doFinal checks the tag, so a wrong key or altered data throws AEADBadTagException
        // instead of returning text.
        return new String(cipher.doFinal(text), StandardCharsets.UTF_8);
    }

    private static String seal(byte[] key, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] text = cipher.doFinal(plain);
        return Base64.encodeToString(ByteBuffer.allocate(iv.length + text.length).put(iv).put(text).array(),
                Base64.NO_WRAP);
    }
}
