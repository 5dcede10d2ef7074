package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.pool.HSMSocket;
import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.net.NetException;
import com.quatetix.net.NetPool;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stub.hsm.HSMStandIn;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * HSMCmd over a pool connected to the HSM stand-in.
 */
public class HSMCmdTest {

    private static final String PASSWORD = "11111111";

    private static HSMStandIn server;
    private static NetPool pool;
    private static HSMCmd cmd;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 is passed, and the real port is read back with getPort, so the server must be
        // started before openPool builds the device entry.
        server = new HSMStandIn(0, PASSWORD);
        server.start();
        pool = openPool(PASSWORD);
        cmd = new HSMCmd(pool);
    }

    @AfterClass
    public static void stop() throws Exception {
        pool.getDevicePool().closePool();
        server.close();
    }

    private static NetPool openPool(String password) throws NetException {
        HSMInfo info = new HSMInfo(1, "127.0.0.1", server.getPort(), password, 5, 10, 30);
        // This single device is the pool's only entry, and HSMSocket::new is handed over as the
        // socket factory.
        return new NetPool(true, Collections.<com.quatetix.net.bean.DeviceInfo>singletonList(info), HSMSocket::new);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void fileWrittenThenReadBack() throws Exception {
        cmd.hsmCreateFile("data.bin", 64);
        // The file now holds "hello" at offset 0 and " world" at offset 5, which join into the 11
        // bytes "hello world".
        cmd.hsmWriteFile("data.bin", 0, utf8("hello"));
        cmd.hsmWriteFile("data.bin", 5, utf8(" world"));
        // The file was created with 64 bytes, yet the read must return just the 11 written bytes.
        assertArrayEquals(utf8("hello world"), cmd.hsmReadFile("data.bin", 0, 64));
        // Offset 6 skips "hello " and length 5 yields "world".
        assertArrayEquals(utf8("world"), cmd.hsmReadFile("data.bin", 6, 5));

        cmd.hsmDeleteFile("data.bin");
        try {
            cmd.hsmReadFile("data.bin", 0, 5);
            fail("read of a deleted file");
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void keyLabelRoundTrip() throws Exception {
        byte[] label = utf8("label-1");
        cmd.inputKey("label-1", new byte[16]);
        int index = cmd.getIndexByLabel(3, label, null);
        // The status array is read at index - 1, so its position 0 stands for key index 1; a
        // 16-byte key is 128 bits, the value expected there.
        assertArrayEquals(label, cmd.getLabelByIndex(index, 1, 3, null));
        // the stored key shows in the symmetric key status
        assertEquals(128, cmd.getKeyStatus(1, null)[index - 1]);
    }

    @Test
    public void unknownCommandAnswersError() {
        try {
            // The call must fail, and the message must match exactly the text GBErrorCode_SDR
            // builds for 0x01000002.
            cmd.generateExternalKeyPair(256, 0, null);
            fail("no key family of the stand-in has algorithm 0");
        } catch (CryptoException e) {
            assertEquals(GBErrorCode_SDR.toErrorInfo(0x01000002), e.getMessage()); // SDR_NOTSUPPORT
        }
    }
}
