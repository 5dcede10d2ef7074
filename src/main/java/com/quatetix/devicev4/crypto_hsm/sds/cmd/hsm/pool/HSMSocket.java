package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.pool;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.FieldRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.Response;
import com.quatetix.net.SocketException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.pool.socket.DeviceSocketBasic;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A connection to a network HSM: after connecting it logs in with the HSM's password and login
 * protocol, and keeps an idle connection alive with heartbeat commands.
 */
public class HSMSocket extends DeviceSocketBasic {

    private final HSMInfo hsmInfo;

    /**
     * @param deviceInfo an HSMInfo
     */
    public HSMSocket(DeviceInfo deviceInfo) {
        super(deviceInfo);
        this.hsmInfo = (HSMInfo) deviceInfo;
    }

    /**
     * A refused login closes the connection and leaves status 1, as a failed connect does.
     */
    @Override
    public void login() throws SocketException {
        super.login();
        String passwd = hsmInfo.getPasswd();
        Request request = new FieldRequest(HSMCmdCode.LOGIN).addInt(hsmInfo.getLoginProtocol())
                .addBytes(passwd == null ? null : passwd.getBytes(StandardCharsets.UTF_8));
        Response response;
        try {
            response = send(request);
        } catch (IOException e) {
            throw new SocketException(hsmInfo + " login failed", e);
        }
        if (!response.isSuccess()) {
            closeSocket();
            setStatus(1);
            throw new SocketException(hsmInfo + " login refused: " + response.getErrorInfo());
        }
    }

    @Override
    protected void sendHeartbeat() throws IOException {
        Response response = send(new FieldRequest(HSMCmdCode.HEARTBEAT));
        if (!response.isSuccess()) {
            throw new IOException(hsmInfo + " heartbeat failed: " + response.getErrorInfo());
        }
    }

    private Response send(Request request) throws IOException {
        request.encode();
        Response response = new Response(request.getCommand());
        exchange(request.getData(), response);
        return response;
    }
}
