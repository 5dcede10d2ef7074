/*
 * Stand-in for the SDK's auth/OTP service "secauth": version, and the check of a dynamic password
 * made from the user's (or token's) seed, the time step and the optional challenge (commandWord),
 * in the manner of GM/T 0021: SM3(seed || T || challenge), its eight 32-bit words summed, mod 10^6.
 * A password of the current or the neighbouring 60 s step passes. Success code "0". See SdkStandIns.
 */
package stub.sdk;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class OtpStandIn extends SdkStandIns.Server {

    static final String VERSION = "3.0.0-stand-in";
    static final long STEP_MS = 60_000L;

    OtpStandIn(SdkStandIns all, int port) throws Exception {
        super(all, port, "0");
        route("/secauth/version/get", (b, ex) -> SvsStandIn.one("version", VERSION));
        route("/secauth/v3/verifyTokenSW", (b, ex) -> {
            verify(b);
            return null;
        });
    }

    /** The 6-digit password of a hex seed at a time (ms) for a challenge (may be null). */
    public static String otp(String hexSeed, long timeMs, String challenge) {
        SM3Digest sm3 = new SM3Digest();
        byte[] seed = Hex.decode(hexSeed);
        byte[] t = ByteBuffer.allocate(8).putLong(timeMs / STEP_MS).array();
        byte[] q = challenge == null ? new byte[0] : challenge.getBytes(StandardCharsets.UTF_8);
        sm3.update(seed, 0, seed.length);
        sm3.update(t, 0, t.length);
        sm3.update(q, 0, q.length);
        byte[] id = new byte[32];
        sm3.doFinal(id, 0);
        long sum = 0;
        ByteBuffer words = ByteBuffer.wrap(id);
        for (int i = 0; i < 8; i++) {
            sum += words.getInt() & 0xFFFFFFFFL;
        }
        return String.format("%06d", (sum & 0xFFFFFFFFL) % 1_000_000L);
    }

    @SuppressWarnings("unchecked")
    void verify(Map<String, Object> b) {
        Object d = b.get("data");
        if (!(d instanceof Map)) {
            throw new SdkStandIns.StandInError("1001", "data is required");
        }
        Map<String, Object> data = (Map<String, Object>) d;
        Object name = data.get("tokenName") != null ? data.get("tokenName") : data.get("userName");
        String seed = name == null ? null : all.accounts.getProperty("otp." + name);
        if (seed == null) {
            throw new SdkStandIns.StandInError("1002", "unknown user or token " + name);
        }
        Object challenge = data.get("commandWord");
        long now = System.currentTimeMillis();
        for (long step = -1; step <= 1; step++) {
            if (otp(seed, now + step * STEP_MS, challenge == null ? null : challenge.toString()).equals(data.get("password"))) {
                return;
            }
        }
        throw new SdkStandIns.StandInError("1003", "dynamic password is wrong");
    }
}
