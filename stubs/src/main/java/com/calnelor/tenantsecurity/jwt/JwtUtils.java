// Stand-in for the user center's tenant-security library, which no registry serves:
// only what UserCenterAuthEncryption calls.
package com.calnelor.tenantsecurity.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JwtUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Verifies an HS256 JWT with the secret's UTF-8 bytes; returns its claims as text, or null when
     * the form, the signature or the expiry (exp, in seconds) is bad.
     */
    public static Map<String, String> verifyAndDecodeToken(String secret, String token) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length != 3) {
                return null;
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            Map<?, ?> payload = MAPPER.readValue(Base64.getUrlDecoder().decode(parts[1]), Map.class);
            Map<String, String> claims = new HashMap<>();
            payload.forEach((key, value) -> claims.put(String.valueOf(key), value == null ? null : String.valueOf(value)));
            String exp = claims.get("exp");
            if (exp != null && Long.parseLong(exp) * 1000 <= System.currentTimeMillis()) {
                return null;
            }
            return claims;
        } catch (Exception e) {
            return null;
        }
    }
}
