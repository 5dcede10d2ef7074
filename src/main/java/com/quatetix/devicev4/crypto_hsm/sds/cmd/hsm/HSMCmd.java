/*
 * Turns each HSM operation into one request and answer over a pooled device connection. Public
 * methods build a request, either a FieldRequest from request() with fields chained in the order
 * written or a dedicated Request subclass, and pass it to exchange, directly or through send and
 * call. exchange takes a session from the NetPool and stamps the request with the next serial from
 * the shared taskSN counter. It then encodes and optionally logs the request, swaps it over a
 * socket and gives the socket back before checking the answer. Results are read from the first,
 * second or third answer field and then decoded into key or signature structs, copied into caller
 * arrays, or reduced to a fixed true or 0. The pool and the serial counter are the only state
 * shared between calls.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey.ProtectKeyInfo;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.FieldRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.Request;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.bc.BCBipGetECDSAPubKeyRequestEx;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.bc.BCECDSASignRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.bc.BCECDSAVerifyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.HSMCreateFileRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.HSMDeleteFileRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.HSMReadFileRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.common.HSMWriteFileRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.DecryptEnvelopRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.DecryptGCMWithEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.DecryptWithEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.DecryptWithEncryptedPrivateKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.DeriveEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.EncryptEnvelopRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.EncryptGCMWithEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.EncryptWithEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.EncryptWithKEK2EncryptWithKEKRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.EncryptWithKEK2EncryptWithPublicKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.EncryptWithPublicKey2EncryptWithKEKRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.ExportKeyWithEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.ExportKeyWithPublicKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.GenerateEncryptedKeyPairRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.GenerateEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.HMacWithEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.ImportKeyWithPrivateKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.encryptedkey.SignWithEncryptedPrivateKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.mac.GenerateGMACRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.mac.GenerateMACRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.mac.GenerateMACWithEncryptedKeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.GenerateExternalKeyPairRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.dilithium.DilithiumSignRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.dilithium.DilithiumVerifyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.dilithium.GenerateExternalDilithiumKeyPairRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.falcon.FalconSignRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.falcon.FalconVerifyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.postquantum.falcon.GenerateExternalFalconKeyPairRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.EncryptKekGCM2LMKRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.EncryptLMK2KekGCMRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.FPEDecryptRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.FPEEncryptRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.GeneratePBKDF2KeyExRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.GeneratePBKDF2KeyRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.VFPEDecryptRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.VFPEEncryptRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.XTSDecryptRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.symm.XTSEncryptRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.v2x.V2XDerivativeRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.request.v2x.V2XMakeFullRequest;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.Response;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.common.GetKeyStatusResponse;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.file.ReadFileResponse;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.postquantum.VerifyResponse;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.symm.DecryptCipherGCMResponse;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.response.symm.GetIndexByLabelResponse;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.key.ByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.EncryptedByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPublicKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberWrappedKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefPublicKey;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.net.NetPool;
import com.quatetix.net.NetRuntimeException;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import com.quatetix.net.pool.DevicePool;
import com.quatetix.net.pool.DeviceSession;
import com.quatetix.net.pool.DeviceSocket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The commands of the network HSM. Each method sends one request and decodes the answer; a
 * trailing hsmIP picks the HSM (null, or no hsmIP argument, means any HSM of the pool). Codes and
 * wire conventions are in HSMCmdCode. Every failure, including a non-zero response code, is a
 * CryptoException.
 */
public class HSMCmd {

    /**
     * Used only at FINE level, and only by exchange, to record each encoded request and each
     * decoded answer; the guards there keep recordLog from running when FINE is off.
     */
    private final Logger logger = CryptoLogger.logger;

    /**
     * Set once in the constructor and never reassigned; every command reaches an HSM through this
     * pool, so all methods of one instance share its sessions.
     */
    private final NetPool pool;

    /**
     * Shared by every thread calling this instance. incrementAndGet gives the first request serial
     * 1 and gives concurrent requests distinct values. After Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE, as int arithmetic does.
     */
    private final AtomicInteger taskSN = new AtomicInteger();

    /**
     * Only stores the pool. Nothing is opened here; a session and socket are taken inside exchange
     * on each call and given back before it returns.
     */
    public HSMCmd(NetPool pool) {
        this.pool = pool;
    }

    /**
     * Sends the request to the HSM at hsmIP (any HSM when null) and decodes the answer into
     * response.
     */
    private <T extends Response> T exchange(Request request, T response, String hsmIP) throws CryptoException {
        // Declared before the first try so that both stay in scope for the second try and its
        // finally, which needs the session and the socket to give the socket back.
        DeviceSession session;
        DeviceSocket socket;
        try {
            // A null hsmIP asks the device pool for any session; otherwise the session of that
            // address is requested. Only NetRuntimeException from this lookup and from getSocket
            // is converted below, with the original kept as cause.
            DevicePool devicePool = pool.getDevicePool();
            session = hsmIP == null ? devicePool.getSession() : devicePool.getSession(hsmIP);
            // A null session means nothing matched the request. The message depends on the
            // selector: a null hsmIP gives "No HSM available", while a given address is named in
            // the text.
            if (session == null) {
                throw new CryptoException(hsmIP == null ? "No HSM available" : "No HSM with IP " + hsmIP);
            }
            // From here on a socket is checked out and must be returned. If getSocket itself
            // fails, control goes to the catch below and the finally further down is never
            // entered, so there is nothing to release.
            socket = session.getSocket();
        } catch (NetRuntimeException e) {
            throw new CryptoException(e.getMessage(), e);
        }
        try {
            // Each exchange takes a new serial from the shared counter, even when the same Request
            // object is sent again. The serial is assigned before encode, and getData is read only
            // after encode.
            request.setTaskSN(taskSN.incrementAndGet());
            request.encode();
            // The request and the answer are logged separately. A failure in socket.exchange
            // therefore leaves the request in the log but not the answer.
            if (logger.isLoggable(Level.FINE)) {
                request.recordLog(logger);
            }
            // The answer is decoded into the object the caller passed. That is why some methods
            // hand in a subclass such as GetKeyStatusResponse, ReadFileResponse or VerifyResponse
            // instead of the plain Response.
            socket.exchange(request.getData(), response);
            if (logger.isLoggable(Level.FINE)) {
                response.recordLog(logger);
            }
        } catch (IOException e) {
            // Only IOException is converted here, and the text is prefixed with the socket's
            // device info so that the failing HSM in a pool can be told apart from the others.
            throw new CryptoException(socket.getDeviceInfo() + " exchange error: " + e.getMessage(), e);
        } finally {
            // Runs on success and on any exception from the try block. The socket therefore goes
            // back to its session before a failed answer is turned into an exception below.
            session.releaseSocket(socket);
        }
        // Reached only when the exchange completed. The error text comes from the answer itself,
        // so a rejected command is reported with the HSM's own message and no cause.
        if (!response.isSuccess()) {
            throw new CryptoException(response.getErrorInfo());
        }
        // Returns the same object that was passed in, typed as its subclass, so callers can use
        // subclass getters such as getPucData or getUnKeyIndex directly.
        return response;
    }

    /**
     * Default path for commands whose answer fits the plain Response. The response is built with
     * the request's own command value before the exchange.
     */
    private Response send(Request request, String hsmIP) throws CryptoException {
        return exchange(request, new Response(request.getCommand()), hsmIP);
    }

    /**
     * The first answer field.
     */
    private byte[] call(Request request, String hsmIP) throws CryptoException {
        // The field is passed on unchanged, with no copy or null check. Any handling of a null or
        // oversized field is left to the caller or to helpers such as fill.
        return send(request, hsmIP).getResponseData();
    }

    /**
     * Every generic command starts here. Fields are then chained onto the FieldRequest in the
     * order written, and that order often differs from the Java method's parameter order, so it
     * must be kept as it is.
     */
    private static FieldRequest request(int command) {
        return new FieldRequest(command);
    }

    private static byte[] encode(IKeyPair key) throws CryptoException {
        // A null key becomes a null field. The stored-key variants use this to send no key struct,
        // so that the key index and usage fields pick the key instead.
        return key == null ? null : key.encode();
    }

    private static <T extends IKeyPair> T decode(T struct, byte[] data) throws CryptoException {
        // Fills the given struct in place and returns it, so callers can create and decode in one
        // expression. The struct's own decode method decides how the answer bytes are parsed.
        struct.decode(data);
        return struct;
    }

    private static byte[] utf8(String text) {
        // Labels and file names are sent as UTF-8 bytes. A null text throws NullPointerException
        // here, before any session is taken.
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static ByteKeyPair keyPair(Response response) {
        // The first and second answer fields go, in that order, to the ByteKeyPair constructor,
        // without copying.
        return new ByteKeyPair(response.getResponseData(), response.getResponseData2());
    }

    /**
     * Answer [int key index], [HSM IPs joined by ','].
     */
    private static SyncInfoDataSt syncInfo(Response response) {
        // Example: a second field holding the text hsmA,hsmB gives two entries. hsmA,hsmB, gives
        // the same two, because String.split drops trailing empty strings, while hsmA,,hsmB keeps
        // an empty middle entry.
        List<String> ips = new ArrayList<String>();
        byte[] ipData = response.getResponseData2();
        // A null or zero-length field leaves the list empty. Splitting an empty string would
        // otherwise yield one empty entry.
        if (ipData != null && ipData.length > 0) {
            ips.addAll(Arrays.asList(new String(ipData, StandardCharsets.UTF_8).split(",")));
        }
        // The first field is turned into the key index by BytesUtil.bytes2int, and the address
        // list is passed alongside it.
        return new SyncInfoDataSt(BytesUtil.bytes2int(response.getResponseData()), ips);
    }

    /**
     * Copies an answer into a caller's output array.
     */
    private static void fill(byte[] data, byte[] out) {
        // Copies the shorter of the two lengths. A 32-byte answer into a 16-byte array keeps only
        // the first 16 bytes, while an 8-byte answer fills the first 8 and leaves the rest of the
        // array as it was. A null answer throws NullPointerException at data.length.
        System.arraycopy(data, 0, out, 0, Math.min(data.length, out.length));
    }

    // ---- device and files

    public DeviceInfo getDeviceInfo() throws CryptoException {
        // Delegates with a null selector, so any HSM of the pool answers.
        return getDeviceInfo(null);
    }

    public DeviceInfo getDeviceInfo(String hsmIP) throws CryptoException {
        // The command carries no fields; the first answer field is parsed by DeviceInfo.decode
        // into a new DeviceInfo.
        return decode(new DeviceInfo(), call(request(HSMCmdCode.GET_DEVICE_INFO), hsmIP));
    }

    public byte[] generateRandom(int length, String hsmIP) throws CryptoException {
        // length is the only field, and the first answer field is returned as received.
        return call(request(HSMCmdCode.GENERATE_RANDOM).addInt(length), hsmIP);
    }

    /**
     * The status of every key slot of the type, 0 for an empty slot.
     */
    public int[] getKeyStatus(int keyType, String hsmIP) throws CryptoException {
        // Uses GetKeyStatusResponse instead of the plain Response so that this command's answer is
        // parsed by its own class.
        Request request = request(HSMCmdCode.GET_KEY_STATUS).addInt(keyType);
        byte[] data = exchange(request, new GetKeyStatusResponse(request.getCommand()), hsmIP).getResponseData();
        // Four bytes per slot. A null answer gives an empty array, and a trailing partial group is
        // dropped: 10 bytes give 2 entries and the last 2 bytes are ignored.
        int[] status = new int[data == null ? 0 : data.length / 4];
        for (int i = 0; i < status.length; i++) {
            // Slot i is read at byte offset i*4, so entry 0 covers bytes 0-3 and entry 1 covers
            // bytes 4-7.
            status[i] = BytesUtil.bytes2int(data, i * 4);
        }
        return status;
    }

    /**
     * The second constructor argument is fixed at 0, and the file always goes to any HSM. The
     * result is always 0, because a failure throws instead.
     */
    public int hsmCreateFile(String fileName, int maxLength) throws CryptoException {
        send(new HSMCreateFileRequest(maxLength, 0, utf8(fileName)), null);
        return 0;
    }

    /**
     * The bytes read; empty when the answer carries only the file length.
     */
    public byte[] hsmReadFile(String fileName, int startPosition, int readLength) throws CryptoException {
        // ReadFileResponse parses this answer. When the answer holds only the file length,
        // getResponseData can be null.
        Request request = new HSMReadFileRequest(startPosition, readLength, utf8(fileName));
        byte[] data = exchange(request, new ReadFileResponse(request.getCommand()), null).getResponseData();
        // A null field is mapped to an empty array, so callers always receive a non-null result.
        return data == null ? new byte[0] : data;
    }

    /**
     * Like every file command here, it has no hsmIP and goes to whichever HSM the pool hands out.
     * It returns 0 or throws.
     */
    public int hsmWriteFile(String fileName, int startPosition, byte[] data) throws CryptoException {
        send(new HSMWriteFileRequest(startPosition, utf8(fileName), data), null);
        return 0;
    }

    /**
     * The file is deleted on whichever HSM the pool selects. No selector is accepted, so a delete
     * is not guaranteed to reach the HSM that created the file.
     */
    public int hsmDeleteFile(String fileName) throws CryptoException {
        send(new HSMDeleteFileRequest(utf8(fileName)), null);
        return 0;
    }

    // ---- asymmetric key management

    public byte[] exportPublicKey(String keyLabel) throws CryptoException {
        // Label lookups take no selector. The UTF-8 label is the only field.
        return call(request(HSMCmdCode.EXPORT_PUBLIC_KEY_BY_LABEL).addBytes(utf8(keyLabel)), null);
    }

    public byte[] exportPublicKey(int keyIndex, int keyUsage, String hsmIP) throws CryptoException {
        // The index precedes the usage in this command. deleteKeyPair by index below sends the
        // usage first.
        return call(request(HSMCmdCode.EXPORT_PUBLIC_KEY).addInt(keyIndex).addInt(keyUsage), hsmIP);
    }

    public ByteKeyPair generateExternalKeyPair(int keySize, int algId, String hsmIP) throws CryptoException {
        // The pair comes back in the first two answer fields and is wrapped by keyPair. Nothing is
        // stored on the HSM by this command.
        return keyPair(send(request(HSMCmdCode.GENERATE_EXTERNAL_KEY_PAIR).addInt(keySize).addInt(algId), hsmIP));
    }

    public ByteKeyPair generateRSAKeyPairEx(int keySize, int exponent, String hsmIP) throws CryptoException {
        // Same answer layout as generateExternalKeyPair. The exponent is sent as a plain int after
        // the size.
        return keyPair(send(request(HSMCmdCode.GENERATE_RSA_KEY_PAIR_EX).addInt(keySize).addInt(exponent), hsmIP));
    }

    public void generateInternalKeyPair(int keySize, int algId, int keyIndex, String hsmIP) throws CryptoException {
        // Nothing is returned. Success means only that no exception was thrown, and the pair is
        // then addressed by keyIndex on the chosen HSM.
        send(request(HSMCmdCode.GENERATE_INTERNAL_KEY_PAIR).addInt(keySize).addInt(algId).addInt(keyIndex), hsmIP);
    }

    public void generateInternalECDSAKeyPair(int keySize, int algId, int keyIndex, int curveType, String hsmIP)
            throws CryptoException {
        // Fields are sent as size, algId, index, curve. The blockchain overload of
        // generateECDSAKeyPair sends the index first and appends a PIN.
        send(request(HSMCmdCode.GENERATE_INTERNAL_ECDSA_KEY_PAIR).addInt(keySize).addInt(algId).addInt(keyIndex)
                .addInt(curveType), hsmIP);
    }

    public ByteKeyPair generateECDSAKeyPair(int keySize, int algId, int curveType, String hsmIP) throws CryptoException {
        // Unlike generateInternalECDSAKeyPair, no index is sent, and the pair is returned to the
        // caller.
        return keyPair(send(request(HSMCmdCode.GENERATE_ECDSA_KEY_PAIR).addInt(keySize).addInt(algId)
                .addInt(curveType), hsmIP));
    }

    /**
     * Blockchain variant: an internal pair protected by a PIN.
     */
    public void generateECDSAKeyPair(int keyIndex, int keyUsage, int keySize, int curveType, byte[] pin)
            throws CryptoException {
        // Always goes to any HSM. The PIN is the last field and is not checked here;
        // CMDCrypto018Blockchain limits it to 8-16 bytes and maps keyType to keyUsage before
        // calling.
        send(request(HSMCmdCode.BC_GENERATE_ECDSA_KEY_PAIR).addInt(keyIndex).addInt(keyUsage).addInt(keySize)
                .addInt(curveType).addBytes(pin), null);
    }

    /**
     * keyBits, algId and curveId are sent in that order. The first two answer fields form the
     * returned pair.
     */
    public ByteKeyPair generateEdDSAKeyPair(int keyBits, int algId, int curveId, String hsmIP) throws CryptoException {
        return keyPair(send(request(HSMCmdCode.GENERATE_EDDSA_KEY_PAIR).addInt(keyBits).addInt(algId)
                .addInt(curveId), hsmIP));
    }

    public void importKeyPair(String keyLabel, int bits, byte[] publicKey, byte[] privateKey) throws CryptoException {
        // Both import variants send the public key before the private key. The label variant puts
        // the label first and has no selector.
        send(request(HSMCmdCode.IMPORT_KEY_PAIR_BY_LABEL).addBytes(utf8(keyLabel)).addInt(bits).addBytes(publicKey)
                .addBytes(privateKey), null);
    }

    public void importKeyPair(int algId, int keyIndex, int bits, byte[] publicKey, byte[] privateKey, String hsmIP)
            throws CryptoException {
        // algId comes first here, before the index and the bit count.
        send(request(HSMCmdCode.IMPORT_KEY_PAIR).addInt(algId).addInt(keyIndex).addInt(bits).addBytes(publicKey)
                .addBytes(privateKey), hsmIP);
    }

    /**
     * Deletes by label on any HSM; the label is the only field.
     */
    public void deleteKeyPair(String keyLabel) throws CryptoException {
        send(request(HSMCmdCode.DELETE_KEY_PAIR_BY_LABEL).addBytes(utf8(keyLabel)), null);
    }

    public void deleteKeyPair(int keyUsage, int keyIndex, String hsmIP) throws CryptoException {
        // The usage precedes the index in this command, the reverse of exportPublicKey by index.
        send(request(HSMCmdCode.DELETE_KEY_PAIR).addInt(keyUsage).addInt(keyIndex), hsmIP);
    }

    public SyncInfoDataSt syncImportKeyPair(int keyUsage, int keyIndex, int bits, byte[] publicKey, byte[] privateKey,
            String ipAddress) throws CryptoException {
        // ipAddress only selects the HSM that receives the request. The answer is then parsed by
        // syncInfo.
        return syncInfo(send(request(HSMCmdCode.SYNC_IMPORT_KEY_PAIR).addInt(keyUsage).addInt(keyIndex).addInt(bits)
                .addBytes(publicKey).addBytes(privateKey), ipAddress));
    }

    // ---- RSA

    public byte[] rsaPrivateKeyOperation(String keyLabel, byte[] input) throws CryptoException {
        // The label comes first, then the input, and the command goes to any HSM.
        return call(request(HSMCmdCode.RSA_PRIVATE_KEY_OPERATION_BY_LABEL).addBytes(utf8(keyLabel)).addBytes(input),
                null);
    }

    /**
     * With the stored key (keyIndex, keyUsage) when privateKey is null.
     */
    public byte[] rsaPrivateKeyOperation(int keyIndex, int keyUsage, IRSArefPrivateKey privateKey, byte[] data,
            String hsmIP) throws CryptoException {
        // With a null privateKey, encode puts a null field in the struct position, and keyIndex
        // and keyUsage pick the key.
        return call(request(HSMCmdCode.RSA_PRIVATE_KEY_OPERATION).addInt(keyIndex).addInt(keyUsage)
                .addBytes(encode(privateKey)).addBytes(data), hsmIP);
    }

    public byte[] rsaPublicKeyOperation(String keyLabel, byte[] input) throws CryptoException {
        return call(request(HSMCmdCode.RSA_PUBLIC_KEY_OPERATION_BY_LABEL).addBytes(utf8(keyLabel)).addBytes(input),
                null);
    }

    public byte[] rsaPublicKeyOperation(int keyIndex, int keyUsage, IRSArefPublicKey publicKey, byte[] data,
            String hsmIP) throws CryptoException {
        // Mirrors rsaPrivateKeyOperation: index, usage, the encoded public key (null when absent),
        // then the data.
        return call(request(HSMCmdCode.RSA_PUBLIC_KEY_OPERATION).addInt(keyIndex).addInt(keyUsage)
                .addBytes(encode(publicKey)).addBytes(data), hsmIP);
    }

    public byte[] rsaPrivateKeyOperationWithEncryptedKey(IRSArefPrivateKey key, byte[] input, String hsmIP)
            throws CryptoException {
        // No index or usage is sent; the key travels only as its encoded struct.
        return call(request(HSMCmdCode.RSA_PRIVATE_KEY_OPERATION_WITH_ENCRYPTED_KEY).addBytes(encode(key))
                .addBytes(input), hsmIP);
    }

    // ---- SM2

    public SM2refCipher sm2Encrypt(int keyUsage, int keyIndex, SM2refPublicKey publicKey, byte[] input, String hsmIP)
            throws CryptoException {
        // The first answer field is parsed into a new SM2refCipher. That struct is what sm2Decrypt
        // takes back as its cipher argument.
        return decode(new SM2refCipher(), call(request(HSMCmdCode.SM2_ENCRYPT).addInt(keyUsage).addInt(keyIndex)
                .addBytes(encode(publicKey)).addBytes(input), hsmIP));
    }

    public byte[] sm2Decrypt(int keyUsage, int keyIndex, SM2refPrivateKey privateKey, SM2refCipher cipher,
            String hsmIP) throws CryptoException {
        // The key and the cipher are both passed through encode, so either one, if null, becomes a
        // null field.
        return call(request(HSMCmdCode.SM2_DECRYPT).addInt(keyUsage).addInt(keyIndex).addBytes(encode(privateKey))
                .addBytes(encode(cipher)), hsmIP);
    }

    public SM2refSignature sm2Sign(int keyUsage, int keyIndex, SM2refPrivateKey privateKey, byte[] input,
            String hsmIP) throws CryptoException {
        // The signature is parsed from the first answer field by SM2refSignature.decode.
        return decode(new SM2refSignature(), call(request(HSMCmdCode.SM2_SIGN).addInt(keyUsage).addInt(keyIndex)
                .addBytes(encode(privateKey)).addBytes(input), hsmIP));
    }

    public boolean sm2Verify(int keyUsage, int keyIndex, SM2refPublicKey publicKey, byte[] input,
            SM2refSignature signature, String hsmIP) throws CryptoException {
        // Nothing is read from the answer. Any non-success answer ends in exchange's exception, so
        // the method only ever returns true.
        send(request(HSMCmdCode.SM2_VERIFY).addInt(keyUsage).addInt(keyIndex).addBytes(encode(publicKey))
                .addBytes(input).addBytes(encode(signature)), hsmIP);
        return true;
    }

    public byte[] keyAgreement_SM2(int flag, int keyIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,
            SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keyBits, byte[] ownId, byte[] opId,
            String hsmIP) throws CryptoException {
        // Nine fields in this order: flag, index, the own temporary public and private keys, the
        // peer's public and temporary public keys, keyBits, then the two ids. Any null struct
        // becomes a null field.
        return call(request(HSMCmdCode.SM2_KEY_AGREEMENT).addInt(flag).addInt(keyIndex).addBytes(encode(ownTmpPubKey))
                .addBytes(encode(ownTmpPriKey)).addBytes(encode(opPubKey)).addBytes(encode(opTmpPubKey))
                .addInt(keyBits).addBytes(ownId).addBytes(opId), hsmIP);
    }

    /**
     * With the stored key at keyIndex when e is null.
     */
    public byte[] sm2MultAdd(int keyIndex, byte[] e, byte[] a, byte[] b, String hsmIP) throws CryptoException {
        // e, a and b are raw arrays, sent as they are after the index.
        return call(request(HSMCmdCode.SM2_MULT_ADD).addInt(keyIndex).addBytes(e).addBytes(a).addBytes(b), hsmIP);
    }

    public byte[] sm2ModMultAdd(byte[] k, byte[] a, byte[] b, String hsmIP) throws CryptoException {
        // No index is sent: k, a and b are the only fields.
        return call(request(HSMCmdCode.SM2_MOD_MULT_ADD).addBytes(k).addBytes(a).addBytes(b), hsmIP);
    }

    public byte[] sm2MultAdd2(byte[] e1, byte[] a1, byte[] e2, byte[] a2, byte[] b, String hsmIP)
            throws CryptoException {
        // Five raw fields, sent as e1, a1, e2, a2, b.
        return call(request(HSMCmdCode.SM2_MULT_ADD2).addBytes(e1).addBytes(a1).addBytes(e2).addBytes(a2)
                .addBytes(b), hsmIP);
    }

    public SM2refSignature sm2SignWithEncryptedKey(SM2refPrivateKey key, byte[] input, String hsmIP)
            throws CryptoException {
        // The key is an encoded struct with no index. The answer is decoded as an SM2refSignature.
        return decode(new SM2refSignature(), call(request(HSMCmdCode.SM2_SIGN_WITH_ENCRYPTED_KEY)
                .addBytes(encode(key)).addBytes(input), hsmIP));
    }

    public byte[] sm2DecryptWithEncryptedKey(SM2refPrivateKey key, SM2refCipher cipher, String hsmIP)
            throws CryptoException {
        return call(request(HSMCmdCode.SM2_DECRYPT_WITH_ENCRYPTED_KEY).addBytes(encode(key))
                .addBytes(encode(cipher)), hsmIP);
    }

    /**
     * The index comes before the usage, and the encrypted private key is sent as raw bytes, not as
     * an encoded struct.
     */
    public SM2refSignature SM2SignWithCipherKey(int keyIndex, int keyUsage, byte[] encPrivateKey, byte[] input,
            String hsmIP) throws CryptoException {
        return decode(new SM2refSignature(), call(request(HSMCmdCode.SM2_SIGN_WITH_CIPHER_KEY).addInt(keyIndex)
                .addInt(keyUsage).addBytes(encPrivateKey).addBytes(input), hsmIP));
    }

    public byte[] SM2DecryptWithCipherKey(int keyIndex, int keyUsage, byte[] encPrivateKey, byte[] input,
            String hsmIP) throws CryptoException {
        // Same field layout as SM2SignWithCipherKey. The first answer field is returned raw.
        return call(request(HSMCmdCode.SM2_DECRYPT_WITH_CIPHER_KEY).addInt(keyIndex).addInt(keyUsage)
                .addBytes(encPrivateKey).addBytes(input), hsmIP);
    }

    // ---- ECDSA, ECDH, DSA, EdDSA

    public ECIESrefCipher ecdsaEncrypt(int keyUsage, int keyIndex, ECDSArefPublicKey publicKey, byte[] input,
            String hsmIP) throws CryptoException {
        // The answer is parsed as an ECIESrefCipher, the type ecdsaDecrypt expects back.
        return decode(new ECIESrefCipher(), call(request(HSMCmdCode.ECDSA_ENCRYPT).addInt(keyUsage).addInt(keyIndex)
                .addBytes(encode(publicKey)).addBytes(input), hsmIP));
    }

    public byte[] ecdsaDecrypt(int keyUsage, int keyIndex, ECDSArefPrivateKey privateKey, ECIESrefCipher cipher,
            String hsmIP) throws CryptoException {
        // The key and the cipher are both encoded structs. A null private key becomes a null
        // field, and the stored key at keyIndex is then used.
        return call(request(HSMCmdCode.ECDSA_DECRYPT).addInt(keyUsage).addInt(keyIndex).addBytes(encode(privateKey))
                .addBytes(encode(cipher)), hsmIP);
    }

    public ECDSArefSignature ecdsaSign(int keyUsage, int keyIndex, ECDSArefPrivateKey privateKey, byte[] input,
            String hsmIP) throws CryptoException {
        // The signature is parsed from the first answer field by ECDSArefSignature.decode.
        return decode(new ECDSArefSignature(), call(request(HSMCmdCode.ECDSA_SIGN).addInt(keyUsage).addInt(keyIndex)
                .addBytes(encode(privateKey)).addBytes(input), hsmIP));
    }

    public boolean ecdsaVerify(int keyUsage, int keyIndex, ECDSArefPublicKey publicKey, byte[] input,
            ECDSArefSignature signature, String hsmIP) throws CryptoException {
        // Same contract as sm2Verify: it returns true or throws.
        send(request(HSMCmdCode.ECDSA_VERIFY).addInt(keyUsage).addInt(keyIndex).addBytes(encode(publicKey))
                .addBytes(input).addBytes(encode(signature)), hsmIP);
        return true;
    }

    public byte[] ecdhAgreement(byte[] privateKey, byte[] publicKey) throws CryptoException {
        // Both keys are raw arrays, and the command goes to any HSM because there is no selector.
        return call(request(HSMCmdCode.ECDH_AGREEMENT).addBytes(privateKey).addBytes(publicKey), null);
    }

    public byte[] ecdhAgreement(int keyIndex, int keyUsage, byte[] publicKey) throws CryptoException {
        // Internal variant: the index and usage pick the local key, and only the peer's public key
        // is sent.
        return call(request(HSMCmdCode.ECDH_AGREEMENT_INTERNAL).addInt(keyIndex).addInt(keyUsage)
                .addBytes(publicKey), null);
    }

    public DSArefSignature dsaSign(int keyUsage, int keyIndex, IDSArefPrivateKey privateKey, byte[] input,
            String hsmIP) throws CryptoException {
        // The private key goes through encode, so null sends a null field. The answer is decoded
        // as a DSArefSignature.
        return decode(new DSArefSignature(), call(request(HSMCmdCode.DSA_SIGN).addInt(keyUsage).addInt(keyIndex)
                .addBytes(encode(privateKey)).addBytes(input), hsmIP));
    }

    public boolean dsaVerify(int keyUsage, int keyIndex, IDSArefPublicKey publicKey, byte[] input,
            DSArefSignature signature, String hsmIP) throws CryptoException {
        // It returns true or throws, like the other verify commands.
        send(request(HSMCmdCode.DSA_VERIFY).addInt(keyUsage).addInt(keyIndex).addBytes(encode(publicKey))
                .addBytes(input).addBytes(encode(signature)), hsmIP);
        return true;
    }

    public EdDSArefSignature eddsaSign(int keyUsage, int keyIndex, EdDSArefPrivateKey privateKey, byte[] input,
            String hsmIP) throws CryptoException {
        // Same layout as ecdsaSign under the EdDSA command. The answer is decoded as an
        // EdDSArefSignature.
        return decode(new EdDSArefSignature(), call(request(HSMCmdCode.EDDSA_SIGN).addInt(keyUsage).addInt(keyIndex)
                .addBytes(encode(privateKey)).addBytes(input), hsmIP));
    }

    public boolean eddsaVerify(int keyUsage, int keyIndex, EdDSArefPublicKey publicKey, byte[] input,
            EdDSArefSignature signature, String hsmIP) throws CryptoException {
        // It returns true or throws.
        send(request(HSMCmdCode.EDDSA_VERIFY).addInt(keyUsage).addInt(keyIndex).addBytes(encode(publicKey))
                .addBytes(input).addBytes(encode(signature)), hsmIP);
        return true;
    }

    // ---- SM9

    public SM9refSignMasterKeyPair generateSignMasterPrivateKey_SM9(int keyBits, String hsmIP) throws CryptoException {
        // The first and second answer fields are decoded into the public and private master-key
        // structs. The third field is passed to the pair unchanged.
        Response response = send(request(HSMCmdCode.GENERATE_SM9_SIGN_MASTER_KEY_PAIR).addInt(keyBits), hsmIP);
        return new SM9refSignMasterKeyPair(decode(new SM9refSignMasterPublicKey(), response.getResponseData()),
                decode(new SM9refSignMasterPrivateKey(), response.getResponseData2()), response.getResponseData3());
    }

    /**
     * Same three-field layout as the sign master key pair, using the encryption structs.
     */
    public SM9refEncMasterKeyPair generateEncMasterPrivateKey_SM9(int keyBits, String hsmIP) throws CryptoException {
        Response response = send(request(HSMCmdCode.GENERATE_SM9_ENC_MASTER_KEY_PAIR).addInt(keyBits), hsmIP);
        return new SM9refEncMasterKeyPair(decode(new SM9refEncMasterPublicKey(), response.getResponseData()),
                decode(new SM9refEncMasterPrivateKey(), response.getResponseData2()), response.getResponseData3());
    }

    /**
     * The index precedes the usage; the first answer field is returned raw.
     */
    public byte[] exportMasterPublicKey_SM9(int keyIndex, int keyUsage, String hsmIP) throws CryptoException {
        return call(request(HSMCmdCode.EXPORT_SM9_MASTER_PUBLIC_KEY).addInt(keyIndex).addInt(keyUsage), hsmIP);
    }

    /**
     * Same field layout as exportMasterPublicKey_SM9, under its own command.
     */
    public byte[] exportMasterKeyPairG_SM9(int keyIndex, int keyUsage, String hsmIP) throws CryptoException {
        return call(request(HSMCmdCode.EXPORT_SM9_MASTER_KEY_PAIR_G).addInt(keyIndex).addInt(keyUsage), hsmIP);
    }

    /**
     * With the stored master key at masterKeyIndex when masterPrivateKey is null.
     */
    public byte[] generateUserPrivateKey_SM9(int masterKeyIndex, int keyUsage, byte[] masterPrivateKey, byte hid,
            byte[] userId, String hsmIP) throws CryptoException {
        // hid is a byte widened by addInt with sign extension, so a value such as (byte)0x80 is
        // sent as -128.
        return call(request(HSMCmdCode.GENERATE_SM9_USER_PRIVATE_KEY).addInt(masterKeyIndex).addInt(keyUsage)
                .addBytes(masterPrivateKey).addInt(hid).addBytes(userId), hsmIP);
    }

    /**
     * The index, the usage and the raw private key are the only fields.
     */
    public void importUserPrivateKey_SM9(int keyIndex, int keyUsage, byte[] privateKey, String hsmIP)
            throws CryptoException {
        send(request(HSMCmdCode.IMPORT_SM9_USER_PRIVATE_KEY).addInt(keyIndex).addInt(keyUsage).addBytes(privateKey),
                hsmIP);
    }

    public SM9refSignature sign_SM9(int keyIndex, byte[] userPrivateKey, SM9refSignMasterPublicKey masterPublicKey,
            byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        // The master public key is the only encoded struct. The user private key and pairG go as
        // raw bytes.
        return decode(new SM9refSignature(), call(request(HSMCmdCode.SM9_SIGN).addInt(keyIndex)
                .addBytes(userPrivateKey).addBytes(encode(masterPublicKey)).addBytes(pairG).addBytes(data), hsmIP));
    }

    public boolean verify_SM9(byte hid, byte[] userId, SM9refSignMasterPublicKey masterPublicKey, byte[] pairG,
            byte[] data, SM9refSignature signature, String hsmIP) throws CryptoException {
        // hid is widened as in generateUserPrivateKey_SM9. The method returns true or throws.
        send(request(HSMCmdCode.SM9_VERIFY).addInt(hid).addBytes(userId).addBytes(encode(masterPublicKey))
                .addBytes(pairG).addBytes(data).addBytes(encode(signature)), hsmIP);
        return true;
    }

    public SM9refCipher encrypt_SM9(byte hid, int encMode, byte[] userId, SM9refEncMasterPublicKey masterPublicKey,
            byte[] pairG, byte[] data, String hsmIP) throws CryptoException {
        // hid and encMode both go as ints ahead of the user id. The answer is decoded as an
        // SM9refCipher.
        return decode(new SM9refCipher(), call(request(HSMCmdCode.SM9_ENCRYPT).addInt(hid).addInt(encMode)
                .addBytes(userId).addBytes(encode(masterPublicKey)).addBytes(pairG).addBytes(data), hsmIP));
    }

    public byte[] decrypt_SM9(int encMode, byte[] userId, int keyIndex, byte[] userPrivateKey, SM9refCipher cipher,
            String hsmIP) throws CryptoException {
        // encMode comes first and userId precedes keyIndex, unlike sign_SM9, which starts with the
        // index.
        return call(request(HSMCmdCode.SM9_DECRYPT).addInt(encMode).addBytes(userId).addInt(keyIndex)
                .addBytes(userPrivateKey).addBytes(encode(cipher)), hsmIP);
    }

    // ---- symmetric keys and ciphers

    public void generateKey(int keySize, int keyIndex, String hsmIP) throws CryptoException {
        // The size precedes the index. The PIN overload below uses a different command code, and
        // it always goes to any HSM.
        send(request(HSMCmdCode.GENERATE_KEY).addInt(keySize).addInt(keyIndex), hsmIP);
    }

    /**
     * Blockchain variant: a key protected by a PIN. Note the argument order differs from the
     * overload above.
     */
    public void generateKey(int keyIndex, int keySize, byte[] pin) throws CryptoException {
        // CMDCrypto018Blockchain passes keySize in bits, from 64 to 256, and limits the PIN to
        // 8-16 bytes before calling.
        send(request(HSMCmdCode.BC_GENERATE_KEY).addInt(keyIndex).addInt(keySize).addBytes(pin), null);
    }

    public void inputKEK(int keyIndex, byte[] key, String hsmIP) throws CryptoException {
        // The index and the raw key bytes are the only fields.
        send(request(HSMCmdCode.INPUT_KEK).addInt(keyIndex).addBytes(key), hsmIP);
    }

    public SyncInfoDataSt syncInputKEK(int keyIndex, byte[] key, String ipAddress) throws CryptoException {
        // ipAddress picks the HSM, and the answer is parsed by syncInfo.
        return syncInfo(send(request(HSMCmdCode.SYNC_INPUT_KEK).addInt(keyIndex).addBytes(key), ipAddress));
    }

    public void deleteKEK(int keyIndex, String hsmIP) throws CryptoException {
        // The index is the only field.
        send(request(HSMCmdCode.DELETE_KEK).addInt(keyIndex), hsmIP);
    }

    public void inputKey(String keyLabel, byte[] key) throws CryptoException {
        // Label variant, with no selector: the label, then the key bytes.
        send(request(HSMCmdCode.INPUT_KEY_BY_LABEL).addBytes(utf8(keyLabel)).addBytes(key), null);
    }

    public void deleteKey(String keyLabel) throws CryptoException {
        send(request(HSMCmdCode.DELETE_KEY_BY_LABEL).addBytes(utf8(keyLabel)), null);
    }

    public void deleteKey(int keyIndex, byte[] pin) throws CryptoException {
        // Removes the PIN-protected key at keyIndex on any HSM. deleteKey(String) removes by label
        // under a different command.
        send(request(HSMCmdCode.BC_DELETE_KEY).addInt(keyIndex).addBytes(pin), null);
    }

    public byte[] encrypt(int algoType, String keyLabel, byte[] key, byte[] iv, byte[] input) throws CryptoException {
        // Both the label and an explicit key field are sent, after the algorithm type.
        return call(request(HSMCmdCode.ENCRYPT_BY_LABEL).addInt(algoType).addBytes(utf8(keyLabel)).addBytes(key)
                .addBytes(iv).addBytes(input), null);
    }

    /**
     * With the stored key at keyIndex when key is null.
     */
    public byte[] encrypt(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] input, String hsmIP)
            throws CryptoException {
        // With a null key, the key field is null and keyIndex picks the stored key. The field
        // order is type, index, key, iv, input.
        return call(request(HSMCmdCode.ENCRYPT).addInt(algoType).addInt(keyIndex).addBytes(key).addBytes(iv)
                .addBytes(input), hsmIP);
    }

    public byte[] decrypt(int algoType, String keyLabel, byte[] key, byte[] iv, byte[] input) throws CryptoException {
        // Same layout as the label encrypt call, under the decrypt command.
        return call(request(HSMCmdCode.DECRYPT_BY_LABEL).addInt(algoType).addBytes(utf8(keyLabel)).addBytes(key)
                .addBytes(iv).addBytes(input), null);
    }

    public byte[] decrypt(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] input, String hsmIP)
            throws CryptoException {
        // Same layout as encrypt by index, under the decrypt command.
        return call(request(HSMCmdCode.DECRYPT).addInt(algoType).addInt(keyIndex).addBytes(key).addBytes(iv)
                .addBytes(input), hsmIP);
    }

    public byte[] encryptAdditional(int algoType, String keyLabel, byte[] key, byte[] iv, byte[] input,
            byte[] addInput) throws CryptoException {
        // The additional input is the last field, after the data.
        return call(request(HSMCmdCode.ENCRYPT_ADDITIONAL_BY_LABEL).addInt(algoType).addBytes(utf8(keyLabel))
                .addBytes(key).addBytes(iv).addBytes(input).addBytes(addInput), null);
    }

    public byte[] encryptAdditional(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] input, byte[] addInput,
            String hsmIP) throws CryptoException {
        // Index variant of encryptAdditional, with addInput again last.
        return call(request(HSMCmdCode.ENCRYPT_ADDITIONAL).addInt(algoType).addInt(keyIndex).addBytes(key)
                .addBytes(iv).addBytes(input).addBytes(addInput), hsmIP);
    }

    public byte[] decryptAdditional(int algoType, String keyLabel, byte[] key, byte[] iv, byte[] input,
            byte[] addInput) throws CryptoException {
        // Mirrors the label encryptAdditional call, under the decrypt command.
        return call(request(HSMCmdCode.DECRYPT_ADDITIONAL_BY_LABEL).addInt(algoType).addBytes(utf8(keyLabel))
                .addBytes(key).addBytes(iv).addBytes(input).addBytes(addInput), null);
    }

    public byte[] decryptAdditional(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] input, byte[] addInput,
            String hsmIP) throws CryptoException {
        // Mirrors the index encryptAdditional call, under the decrypt command.
        return call(request(HSMCmdCode.DECRYPT_ADDITIONAL).addInt(algoType).addInt(keyIndex).addBytes(key)
                .addBytes(iv).addBytes(input).addBytes(addInput), hsmIP);
    }

    public byte[] encryptXTS(int algoType, int keyIndex1, int keyIndex2, byte[] key1, byte[] key2, byte[] iv,
            byte[] input, String hsmIP) throws CryptoException {
        // The request class takes each index next to its key, while this method lists both indices
        // first; the arguments are regrouped here.
        return call(new XTSEncryptRequest(algoType, keyIndex1, key1, keyIndex2, key2, iv, input), hsmIP);
    }

    public byte[] decryptXTS(int algoType, int keyIndex1, int keyIndex2, byte[] key1, byte[] key2, byte[] iv,
            byte[] input, String hsmIP) throws CryptoException {
        // Same regrouping of indices and keys as encryptXTS.
        return call(new XTSDecryptRequest(algoType, keyIndex1, key1, keyIndex2, key2, iv, input), hsmIP);
    }

    public byte[] encryptFPE(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] charset, byte[] input,
            String hsmIP) throws CryptoException {
        // charset goes to FPEEncryptRequest ahead of the input.
        return call(new FPEEncryptRequest(algoType, keyIndex, key, iv, charset, input), hsmIP);
    }

    public byte[] decryptFPE(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] charset, byte[] input,
            String hsmIP) throws CryptoException {
        // Same constructor layout as encryptFPE, under the decrypt request class.
        return call(new FPEDecryptRequest(algoType, keyIndex, key, iv, charset, input), hsmIP);
    }

    public byte[] encryptVFPE(int algoType, int keyIndex, byte[] key, int id, byte[] nonce, int radix, byte[] input,
            String hsmIP) throws CryptoException {
        // id, nonce and radix go to the request between the key and the input.
        return call(new VFPEEncryptRequest(algoType, keyIndex, key, id, nonce, radix, input), hsmIP);
    }

    public byte[] decryptVFPE(int algoType, int keyIndex, byte[] key, int id, byte[] nonce, int radix, byte[] input,
            String hsmIP) throws CryptoException {
        // Same constructor layout as encryptVFPE.
        return call(new VFPEDecryptRequest(algoType, keyIndex, key, id, nonce, radix, input), hsmIP);
    }

    public byte[] genPBKDF2Key(int hashAlg, int iterateCount, int outLength, byte[] password, byte[] salt)
            throws CryptoException {
        // No selector is taken, so any HSM derives the key, and the first answer field is
        // returned.
        return call(new GeneratePBKDF2KeyRequest(hashAlg, iterateCount, outLength, password, salt), null);
    }

    public byte[] genPBKDF2KeyExt(int hashAlg, int iterateCount, int outLength, byte[] password, byte[] salt,
            String keyLabel) throws CryptoException {
        // The label variant builds a FieldRequest with the label last. The index variant below
        // uses GeneratePBKDF2KeyExRequest instead.
        return call(request(HSMCmdCode.GENERATE_PBKDF2_KEY_BY_LABEL).addInt(hashAlg).addInt(iterateCount)
                .addInt(outLength).addBytes(password).addBytes(salt).addBytes(utf8(keyLabel)), null);
    }

    public byte[] genPBKDF2KeyExt(int hashAlg, int iterateCount, int outLength, byte[] password, byte[] salt,
            int keyIndex) throws CryptoException {
        // keyIndex is the last constructor argument and goes to any HSM.
        return call(new GeneratePBKDF2KeyExRequest(hashAlg, iterateCount, outLength, password, salt, keyIndex), null);
    }

    // ---- hash and MAC

    public byte[] hash(int hashAlg, byte[] publicKey, byte[] id, byte[] data) throws CryptoException {
        // publicKey and id are sent before the data, in that order.
        return call(request(HSMCmdCode.HASH).addInt(hashAlg).addBytes(publicKey).addBytes(id).addBytes(data), null);
    }

    /**
     * Answers the hash handle that hashUpdate and hashFinal take.
     */
    public byte[] hashInit(int hashAlg, byte[] id, byte[] publicKey) throws CryptoException {
        // id precedes publicKey here, the reverse of the order in hash.
        return call(request(HSMCmdCode.HASH_INIT).addInt(hashAlg).addBytes(id).addBytes(publicKey), null);
    }

    /**
     * Answers the handle for the next call.
     */
    public byte[] hashUpdate(int hashAlg, byte[] data, byte[] hashHandle) throws CryptoException {
        // The data field comes before the handle. Each call must pass the handle answered by
        // hashInit or by the previous hashUpdate.
        return call(request(HSMCmdCode.HASH_UPDATE).addInt(hashAlg).addBytes(data).addBytes(hashHandle), null);
    }

    public byte[] hashFinal(int hashAlg, byte[] hashHandle) throws CryptoException {
        // Takes the last handle of the chain and returns the first answer field.
        return call(request(HSMCmdCode.HASH_FINAL).addInt(hashAlg).addBytes(hashHandle), null);
    }

    public byte[] generateHMAC(int algId, int keyIndex, byte[] key, byte[] data) throws CryptoException {
        // HMAC and CMAC share GenerateMACRequest and differ only in the command code passed.
        return call(new GenerateMACRequest(HSMCmdCode.GENERATE_HMAC, algId, keyIndex, key, data), null);
    }

    public byte[] generateCMAC(int algId, int keyIndex, byte[] key, byte[] data) throws CryptoException {
        return call(new GenerateMACRequest(HSMCmdCode.GENERATE_CMAC, algId, keyIndex, key, data), null);
    }

    public byte[] generateGMAC(int algId, int keyIndex, byte[] key, byte[] iv, byte[] aad) throws CryptoException {
        // Takes an iv and aad instead of data, with its own request class.
        return call(new GenerateGMACRequest(algId, keyIndex, key, iv, aad), null);
    }

    public byte[] generateHMACWithEncryptedKey(int algId, byte[] encryptedKey, byte[] data) throws CryptoException {
        // The command code is passed into the shared encrypted-key MAC request class.
        return call(new GenerateMACWithEncryptedKeyRequest(HSMCmdCode.GENERATE_HMAC_WITH_ENCRYPTED_KEY, algId,
                encryptedKey, data), null);
    }

    // ---- post-quantum

    public KyberRefKeyPair generateKyberKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        // Only the security level is sent. The lengths stored in the key objects are those of the
        // answered arrays, so an 800-byte first field yields a public key of length 800.
        Response response = send(new GenerateExternalKeyPairRequest(HSMCmdCode.GENERATE_KYBER_KEY_PAIR, securityLevel),
                hsmIP);
        byte[] pub = response.getResponseData();
        byte[] pri = response.getResponseData2();
        // A null answer field would throw NullPointerException at its length.
        return new KyberRefKeyPair(new KyberRefPublicKey(securityLevel, pub.length, pub),
                new KyberRefPrivateKey(securityLevel, pri.length, pri));
    }

    public KyberWrappedKey kyberEncap(byte[] publicKey, int securityLevel, String hsmIP) throws CryptoException {
        // The public key is sent before the level. The two answer fields go to KyberWrappedKey in
        // order.
        Response response = send(request(HSMCmdCode.KYBER_ENCAP).addBytes(publicKey).addInt(securityLevel), hsmIP);
        return new KyberWrappedKey(response.getResponseData(), response.getResponseData2());
    }

    public byte[] kyberDecap(byte[] privateKey, int securityLevel, byte[] keyCipher, String hsmIP)
            throws CryptoException {
        // The private key, the level and the key cipher are sent in that order; the first answer
        // field is returned.
        return call(request(HSMCmdCode.KYBER_DECAP).addBytes(privateKey).addInt(securityLevel).addBytes(keyCipher),
                hsmIP);
    }

    public DilithiumRefKeyPair generateDilithiumKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        // Same key-pair construction as Kyber, using the Dilithium request and key classes.
        Response response = send(new GenerateExternalDilithiumKeyPairRequest(securityLevel), hsmIP);
        byte[] pub = response.getResponseData();
        byte[] pri = response.getResponseData2();
        return new DilithiumRefKeyPair(new DilithiumRefPublicKey(securityLevel, pub.length, pub),
                new DilithiumRefPrivateKey(securityLevel, pri.length, pri));
    }

    public byte[] dilithiumSign(byte[] privateKey, int securityLevel, int randomizeSigning, byte[] data,
            String hsmIP) throws CryptoException {
        // The request constructor takes the level and the randomize flag before the key, unlike
        // this method's parameter order.
        return call(new DilithiumSignRequest(securityLevel, randomizeSigning, privateKey, data), hsmIP);
    }

    public boolean dilithiumVerify(byte[] publicKey, int securityLevel, byte[] data, byte[] signature, String hsmIP)
            throws CryptoException {
        Request request = new DilithiumVerifyRequest(securityLevel, publicKey, data, signature);
        // VerifyResponse parses the answer, which is then discarded; reaching the return means
        // success.
        exchange(request, new VerifyResponse(request.getCommand()), hsmIP);
        return true;
    }

    public SphincsPlusRefKeyPair generateSphincsPlusKeyPair(int sphincsPlusMode, int securityLevel, int hashMode,
            String hsmIP) throws CryptoException {
        // The three ints pick the parameter set and are copied into both key objects along with
        // each array's length.
        Response response = send(request(HSMCmdCode.GENERATE_SPHINCS_PLUS_KEY_PAIR).addInt(sphincsPlusMode)
                .addInt(securityLevel).addInt(hashMode), hsmIP);
        byte[] pub = response.getResponseData();
        byte[] pri = response.getResponseData2();
        return new SphincsPlusRefKeyPair(
                new SphincsPlusRefPublicKey(sphincsPlusMode, securityLevel, hashMode, pub.length, pub),
                new SphincsPlusRefPrivateKey(sphincsPlusMode, securityLevel, hashMode, pri.length, pri));
    }

    public byte[] sphincsPlusSign(byte[] privateKey, int sphincsPlusMode, int securityLevel, int hashMode,
            byte[] data, String hsmIP) throws CryptoException {
        // The private key comes first, then the three selector ints, then the data.
        return call(request(HSMCmdCode.SPHINCS_PLUS_SIGN).addBytes(privateKey).addInt(sphincsPlusMode)
                .addInt(securityLevel).addInt(hashMode).addBytes(data), hsmIP);
    }

    public boolean sphincsPlusVerify(byte[] publicKey, int sphincsPlusMode, int securityLevel, int hashMode,
            byte[] data, byte[] signature, String hsmIP) throws CryptoException {
        // It returns true or throws.
        send(request(HSMCmdCode.SPHINCS_PLUS_VERIFY).addBytes(publicKey).addInt(sphincsPlusMode)
                .addInt(securityLevel).addInt(hashMode).addBytes(data).addBytes(signature), hsmIP);
        return true;
    }

    public FalconRefKeyPair generateFalconKeyPair(int securityLevel, String hsmIP) throws CryptoException {
        // Same construction as Dilithium, using the Falcon classes.
        Response response = send(new GenerateExternalFalconKeyPairRequest(securityLevel), hsmIP);
        byte[] pub = response.getResponseData();
        byte[] pri = response.getResponseData2();
        return new FalconRefKeyPair(new FalconRefPublicKey(securityLevel, pub.length, pub),
                new FalconRefPrivateKey(securityLevel, pri.length, pri));
    }

    public byte[] falconSign(byte[] privateKey, int securityLevel, byte[] data, String hsmIP) throws CryptoException {
        // The level is placed before the key in the request constructor.
        return call(new FalconSignRequest(securityLevel, privateKey, data), hsmIP);
    }

    public boolean falconVerify(byte[] publicKey, int securityLevel, byte[] data, byte[] signature, String hsmIP)
            throws CryptoException {
        Request request = new FalconVerifyRequest(securityLevel, publicKey, data, signature);
        // Same pattern as dilithiumVerify: the answer is parsed by VerifyResponse and then
        // dropped.
        exchange(request, new VerifyResponse(request.getCommand()), hsmIP);
        return true;
    }

    // ---- GM/T 0018 session keys; results go into the caller's arrays, 0 means success

    public int generateKeyWithIPK(int algId, int ipkIndex, int keyBits, byte[] cipher, byte[] keyHandle)
            throws CryptoException {
        // The cipher is filled from the first answer field and the key handle from the second. The
        // sizes of the caller's arrays bound what is copied.
        Response response = send(request(HSMCmdCode.GENERATE_KEY_WITH_IPK).addInt(algId).addInt(ipkIndex)
                .addInt(keyBits), null);
        fill(response.getResponseData(), cipher);
        fill(response.getResponseData2(), keyHandle);
        // 0 is the only value returned, because failures throw.
        return 0;
    }

    public int importKeyWithISK(int algId, int iskIndex, byte[] cipher, byte[] keyHandle) throws CryptoException {
        // The first answer field is copied into keyHandle, up to that array's length.
        fill(call(request(HSMCmdCode.IMPORT_KEY_WITH_ISK).addInt(algId).addInt(iskIndex).addBytes(cipher), null),
                keyHandle);
        return 0;
    }

    public int destroySessionKey(byte[] keyHandle) throws CryptoException {
        // The handle is the only field; the result is 0 or an exception.
        send(request(HSMCmdCode.DESTROY_SESSION_KEY).addBytes(keyHandle), null);
        return 0;
    }

    public int encryptWithSessionKey(byte[] keyHandle, int algId, byte[] iv, byte[] input, byte[] output)
            throws CryptoException {
        // The copied length is the smaller of the answer and output lengths, and the return value
        // does not report it.
        fill(call(request(HSMCmdCode.ENCRYPT_WITH_SESSION_KEY).addBytes(keyHandle).addInt(algId).addBytes(iv)
                .addBytes(input), null), output);
        return 0;
    }

    public int decryptWithSessionKey(byte[] keyHandle, int algId, byte[] iv, byte[] input, byte[] output)
            throws CryptoException {
        // Same copy rule as encryptWithSessionKey.
        fill(call(request(HSMCmdCode.DECRYPT_WITH_SESSION_KEY).addBytes(keyHandle).addInt(algId).addBytes(iv)
                .addBytes(input), null), output);
        return 0;
    }

    // ---- LMK and cipher keys

    public byte[] envelopKey2Lmk(byte[] lmkPrivateKey, byte[] envelopedKey, String hsmIP) throws CryptoException {
        // The LMK private key precedes the enveloped key.
        return call(request(HSMCmdCode.ENVELOP_KEY_TO_LMK).addBytes(lmkPrivateKey).addBytes(envelopedKey), hsmIP);
    }

    public byte[] generateKeyWithLMK(int keyLength, String hsmIP) throws CryptoException {
        // The key length is the only field.
        return call(request(HSMCmdCode.GENERATE_KEY_WITH_LMK).addInt(keyLength), hsmIP);
    }

    public ByteKeyPair generateSM2KeyPairWithLMK(int keyBits, String hsmIP) throws CryptoException {
        // Passes a fixed algId to generateKeyPairWithLMK, so the result has the same layout.
        return generateKeyPairWithLMK(0x00020000, keyBits, hsmIP);
    }

    public ByteKeyPair generateKeyPairWithLMK(int algId, int keyBits, String hsmIP) throws CryptoException {
        // The two answer fields form the returned pair.
        return keyPair(send(request(HSMCmdCode.GENERATE_KEY_PAIR_WITH_LMK).addInt(algId).addInt(keyBits), hsmIP));
    }

    public byte[] encryptWithCipherKey(int algId, byte[] key, byte[] iv, byte[] input, String hsmIP)
            throws CryptoException {
        // algId, key, iv, input, with the key as raw bytes.
        return call(request(HSMCmdCode.ENCRYPT_WITH_CIPHER_KEY).addInt(algId).addBytes(key).addBytes(iv)
                .addBytes(input), hsmIP);
    }

    public byte[] decryptWithCipherKey(int algId, byte[] key, byte[] iv, byte[] input, String hsmIP)
            throws CryptoException {
        // Same layout as encryptWithCipherKey.
        return call(request(HSMCmdCode.DECRYPT_WITH_CIPHER_KEY).addInt(algId).addBytes(key).addBytes(iv)
                .addBytes(input), hsmIP);
    }

    public byte[] encryptWithCipherKeyGCM(int algId, byte[] key, byte[] iv, byte[] input, byte[] aad, String hsmIP)
            throws CryptoException {
        // aad is the last field.
        return call(request(HSMCmdCode.ENCRYPT_WITH_CIPHER_KEY_GCM).addInt(algId).addBytes(key).addBytes(iv)
                .addBytes(input).addBytes(aad), hsmIP);
    }

    public byte[] decryptWithCipherKeyGCM(int algId, byte[] key, byte[] iv, byte[] input, byte[] aad, String hsmIP)
            throws CryptoException {
        // DecryptCipherGCMResponse parses the answer, and getPucData supplies the returned bytes
        // instead of the first-field accessor.
        Request request = request(HSMCmdCode.DECRYPT_WITH_CIPHER_KEY_GCM).addInt(algId).addBytes(key).addBytes(iv)
                .addBytes(input).addBytes(aad);
        return exchange(request, new DecryptCipherGCMResponse(request.getCommand()), hsmIP).getPucData();
    }

    public byte[] encryptFromKEKToLMK(int algId, int keyIndex, byte[] key, byte[] iv, byte[] aad, byte[] input,
            String hsmIP) throws CryptoException {
        // The request class receives the arguments in the same order as this method.
        return call(new EncryptKekGCM2LMKRequest(algId, keyIndex, key, iv, aad, input), hsmIP);
    }

    public byte[] encryptFromLMKToKEK(int algId, int keyIndex, byte[] key, byte[] iv, byte[] aad, byte[] input,
            String hsmIP) throws CryptoException {
        // Same argument order as encryptFromKEKToLMK, under its own request class.
        return call(new EncryptLMK2KekGCMRequest(algId, keyIndex, key, iv, aad, input), hsmIP);
    }

    public int getIndexByLabel(int keyType, byte[] label, String hsmIP) throws CryptoException {
        Request request = request(HSMCmdCode.GET_INDEX_BY_LABEL).addInt(keyType).addBytes(label);
        // The index is read by GetIndexByLabelResponse.getUnKeyIndex, not from a raw field.
        return exchange(request, new GetIndexByLabelResponse(request.getCommand()), hsmIP).getUnKeyIndex();
    }

    public byte[] getLabelByIndex(int keyIndex, int algId, int keyType, String hsmIP) throws CryptoException {
        // The index, algId and keyType are sent; the first answer field is returned raw.
        return call(request(HSMCmdCode.GET_LABEL_BY_INDEX).addInt(keyIndex).addInt(algId).addInt(keyType), hsmIP);
    }

    // ---- V2X key derivation

    public byte[] derivativePubSign(byte[] p, byte[] kS, int i, int j) throws CryptoException {
        // All four V2X derivations share V2XDerivativeRequest and go to any HSM; only the command
        // code differs.
        return call(new V2XDerivativeRequest(HSMCmdCode.V2X_DERIVATIVE_PUB_SIGN, p, kS, i, j), null);
    }

    public byte[] derivativePubEnc(byte[] p, byte[] kE, int i, int j) throws CryptoException {
        return call(new V2XDerivativeRequest(HSMCmdCode.V2X_DERIVATIVE_PUB_ENC, p, kE, i, j), null);
    }

    public byte[] derivativePriSign(byte[] a, byte[] kS, int i, int j) throws CryptoException {
        // Same request class, with the private-sign command code.
        return call(new V2XDerivativeRequest(HSMCmdCode.V2X_DERIVATIVE_PRI_SIGN, a, kS, i, j), null);
    }

    public byte[] derivativePriEnc(byte[] p, byte[] kE, int i, int j) throws CryptoException {
        return call(new V2XDerivativeRequest(HSMCmdCode.V2X_DERIVATIVE_PRI_ENC, p, kE, i, j), null);
    }

    public byte[] makeFullPubKey(byte[] qij, byte[] c) throws CryptoException {
        // The two make-full commands share V2XMakeFullRequest and differ only in their command
        // code.
        return call(new V2XMakeFullRequest(HSMCmdCode.V2X_MAKE_FULL_PUB_KEY, qij, c), null);
    }

    public byte[] makeFullPriKey(byte[] bij, byte[] c) throws CryptoException {
        return call(new V2XMakeFullRequest(HSMCmdCode.V2X_MAKE_FULL_PRI_KEY, bij, c), null);
    }

    // ---- KEK-protected keys and AML

    /**
     * The public key and the KEK-encrypted private key.
     */
    public List<byte[]> generateEncKeyPairWithKEK(int algId, int bits, int kekIndex, int kekAlgId)
            throws CryptoException {
        // Arrays.asList returns a fixed-size list backed by a new two-element array, so add or
        // remove throws UnsupportedOperationException.
        Response response = send(request(HSMCmdCode.GENERATE_ENC_KEY_PAIR_WITH_KEK).addInt(algId).addInt(bits)
                .addInt(kekIndex).addInt(kekAlgId), null);
        return Arrays.asList(response.getResponseData(), response.getResponseData2());
    }

    public byte[] signWithEncPrivateKey(int signAlg, int hashAlg, int kekAlg, int kekIndex, byte[] encPrivateKey,
            byte[] data) throws CryptoException {
        // Six fields: three algorithm ints and the KEK index, then the encrypted key and the data.
        return call(request(HSMCmdCode.SIGN_WITH_ENC_PRIVATE_KEY).addInt(signAlg).addInt(hashAlg).addInt(kekAlg)
                .addInt(kekIndex).addBytes(encPrivateKey).addBytes(data), null);
    }

    public byte[] generatSymEncKey(int algId, int kekIndex, int keyBits) throws CryptoException {
        // algId, the KEK index and keyBits go as ints, and the first answer field is returned.
        return call(request(HSMCmdCode.GENERATE_SYM_ENC_KEY).addInt(algId).addInt(kekIndex).addInt(keyBits), null);
    }

    public byte[] symEncryptWithEncKey(int algId, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int kekIndex,
            byte[] data) throws CryptoException {
        // paddingType sits between the key and the iv, and the KEK selection follows the iv.
        return call(request(HSMCmdCode.SYM_ENCRYPT_WITH_ENC_KEY).addInt(algId).addBytes(encKey).addInt(paddingType)
                .addBytes(iv).addInt(kekAlg).addInt(kekIndex).addBytes(data), null);
    }

    public byte[] symDecryptWithEncKey(int algId, byte[] encKey, int paddingType, byte[] iv, int kekAlg, int kekIndex,
            byte[] data) throws CryptoException {
        // Same layout as symEncryptWithEncKey.
        return call(request(HSMCmdCode.SYM_DECRYPT_WITH_ENC_KEY).addInt(algId).addBytes(encKey).addInt(paddingType)
                .addBytes(iv).addInt(kekAlg).addInt(kekIndex).addBytes(data), null);
    }

    public byte[] decryptWithEncPrivateKey(int kekAlg, int kekIndex, byte[] encPrivateKey, byte[] data,
            int decDataAlg) throws CryptoException {
        // decDataAlg is sent last, after the data.
        return call(request(HSMCmdCode.DECRYPT_WITH_ENC_PRIVATE_KEY).addInt(kekAlg).addInt(kekIndex)
                .addBytes(encPrivateKey).addBytes(data).addInt(decDataAlg), null);
    }

    public void importEnvelopedKeyPair_ECC(int keyIndex, int keyType, int priKeyIndex, int encAlg,
            byte[] envelopedKey) throws CryptoException {
        // priKeyIndex follows keyType. CMDCrypto016JiDaAnXin passes the same index twice for the
        // encryption-key import.
        send(request(HSMCmdCode.IMPORT_ENVELOPED_KEY_PAIR_ECC).addInt(keyIndex).addInt(keyType).addInt(priKeyIndex)
                .addInt(encAlg).addBytes(envelopedKey), null);
    }

    public byte[] swcAmlEncryptGCM(int asymmetricAlg, int asymmetricKeyIndex, byte[] asymmetricPrivateKey, int mode,
            byte[] encryptedPin, byte[] randomClient, byte[] randomServer, byte[] userName, int symmetricAlg,
            int symmetricKeyIndex, byte[] symmetricKey, byte[] iv, byte[] aad) throws CryptoException {
        // Thirteen fields in parameter order. The key arrays are null when
        // CMDCrypto017WenTianLiangZi selects a stored key by index.
        return call(request(HSMCmdCode.AML_ENCRYPT_GCM).addInt(asymmetricAlg).addInt(asymmetricKeyIndex)
                .addBytes(asymmetricPrivateKey).addInt(mode).addBytes(encryptedPin).addBytes(randomClient)
                .addBytes(randomServer).addBytes(userName).addInt(symmetricAlg).addInt(symmetricKeyIndex)
                .addBytes(symmetricKey).addBytes(iv).addBytes(aad), null);
    }

    // ---- blockchain

    public byte[] ecdsaSign_BC(int keyUsage, int keyIndex, ECDSArefPrivateKey privateKey, int mode, byte[] input,
            byte[] pin) throws CryptoException {
        // BCECDSASignRequest takes the index before the usage, while this method lists the usage
        // first. encode makes the key field null for the internal-key path.
        return call(new BCECDSASignRequest(keyIndex, keyUsage, mode, encode(privateKey), input, pin), null);
    }

    public boolean ecdsaVerify_BC(int keyUsage, int keyIndex, ECDSArefPublicKey publicKey, int mode, byte[] input,
            byte[] signature) throws CryptoException {
        // Same reordering as the sign call; it returns true or throws.
        send(new BCECDSAVerifyRequest(keyIndex, keyUsage, mode, encode(publicKey), input, signature), null);
        return true;
    }

    public byte[] ecdsaSign_BC_Bip(int keyIndex, byte[] keyPath, int mode, byte[] input, byte[] pin)
            throws CryptoException {
        // The path follows the index, and the PIN comes last.
        return call(request(HSMCmdCode.BC_BIP_ECDSA_SIGN).addInt(keyIndex).addBytes(keyPath).addInt(mode)
                .addBytes(input).addBytes(pin), null);
    }

    public boolean ecdsaVerify_BC_Bip(int keyIndex, byte[] keyPath, int mode, byte[] input, byte[] signature)
            throws CryptoException {
        // The signature follows the input, and no PIN is sent.
        send(request(HSMCmdCode.BC_BIP_ECDSA_VERIFY).addInt(keyIndex).addBytes(keyPath).addInt(mode).addBytes(input)
                .addBytes(signature), null);
        return true;
    }

    public byte[] getECDSAPubKey_BC_Bip(int keyIndex, byte[] keyPath) throws CryptoException {
        // Only the index and the path are sent.
        return call(request(HSMCmdCode.BC_BIP_GET_ECDSA_PUBLIC_KEY).addInt(keyIndex).addBytes(keyPath), null);
    }

    public byte[] getECDSAPubKey_BC_Bip_Ex(int keyIndex, int mod, byte[] keyPath) throws CryptoException {
        // A dedicated request class carries mod between the index and the path.
        return call(new BCBipGetECDSAPubKeyRequestEx(keyIndex, mod, keyPath), null);
    }

    public void setKeyAccessRight(int keyIndex, int keyUsage, byte[] pinOld, byte[] pinNew) throws CryptoException {
        // The old PIN precedes the new one.
        send(request(HSMCmdCode.BC_SET_KEY_ACCESS_RIGHT).addInt(keyIndex).addInt(keyUsage).addBytes(pinOld)
                .addBytes(pinNew), null);
    }

    public void importECDSAKeyPair(int version, int rsaKeyIndex, int rsaKeyType, int ecdsaKeyIndex, int ecdsaKeyType,
            byte[] pin, int symAlgorithm, byte[] symEncryptedECDSAPrivateKey, byte[] ecdsaPublicKey,
            byte[] rsaEncryptedSymKey) throws CryptoException {
        // Ten fields in parameter order, to any HSM.
        send(request(HSMCmdCode.BC_IMPORT_ECDSA_KEY_PAIR).addInt(version).addInt(rsaKeyIndex).addInt(rsaKeyType)
                .addInt(ecdsaKeyIndex).addInt(ecdsaKeyType).addBytes(pin).addInt(symAlgorithm)
                .addBytes(symEncryptedECDSAPrivateKey).addBytes(ecdsaPublicKey).addBytes(rsaEncryptedSymKey), null);
    }

    public void deleteECDSAKeyPair(int keyIndex, int keyUsage, byte[] pin) throws CryptoException {
        // The PIN comes last, after the index and the usage.
        send(request(HSMCmdCode.BC_DELETE_ECDSA_KEY_PAIR).addInt(keyIndex).addInt(keyUsage).addBytes(pin), null);
    }

    // ---- encrypted keys

    public byte[] generateEncryptedKey(int keyBits, ProtectKeyInfo protectKeyInfo, String hsmIP)
            throws CryptoException {
        // protectKeyInfo is passed to the request class unchanged.
        return call(new GenerateEncryptedKeyRequest(keyBits, protectKeyInfo), hsmIP);
    }

    public EncryptedByteKeyPair generateEncryptedKeyPair(int algorithmId, int keyBits, int curveType,
            ProtectKeyInfo protectKeyInfo, String hsmIP) throws CryptoException {
        Response response = send(new GenerateEncryptedKeyPairRequest(algorithmId, keyBits, curveType, protectKeyInfo),
                hsmIP);
        // protectKeyInfo is attached to the returned pair along with the two answer fields.
        return new EncryptedByteKeyPair(response.getResponseData(), response.getResponseData2(), protectKeyInfo);
    }

    public byte[] encryptWithEncryptedKey(int algorithmId, int paddingMode, byte[] iv, byte[] encryptedKey,
            ProtectKeyInfo protectKeyInfo, byte[] data, String hsmIP) throws CryptoException {
        // Arguments pass unchanged to EncryptWithEncryptedKeyRequest.
        return call(new EncryptWithEncryptedKeyRequest(algorithmId, paddingMode, iv, encryptedKey, protectKeyInfo,
                data), hsmIP);
    }

    public byte[] decryptWithEncryptedKey(int algorithmId, int paddingMode, byte[] iv, byte[] encryptedKey,
            ProtectKeyInfo protectKeyInfo, byte[] encryptedData, String hsmIP) throws CryptoException {
        // Same layout as encryptWithEncryptedKey.
        return call(new DecryptWithEncryptedKeyRequest(algorithmId, paddingMode, iv, encryptedKey, protectKeyInfo,
                encryptedData), hsmIP);
    }

    /**
     * [0] the tag, [1] the cipher.
     */
    public byte[][] encryptGCMWithEncryptedKey(int algorithmId, byte[] iv, byte[] aad, byte[] encryptedKey,
            ProtectKeyInfo protectKeyInfo, byte[] data, String hsmIP) throws CryptoException {
        Response response = send(new EncryptGCMWithEncryptedKeyRequest(algorithmId, iv, aad, encryptedKey,
                protectKeyInfo, data), hsmIP);
        return new byte[][] { response.getResponseData(), response.getResponseData2() };
    }

    public byte[] decryptGCMWithEncryptedKey(int algorithmId, byte[] iv, byte[] aad, byte[] tag, byte[] encryptedKey,
            ProtectKeyInfo protectKeyInfo, byte[] encryptedData, String hsmIP) throws CryptoException {
        // The tag is passed separately from the encrypted data, matching the two arrays that
        // encryptGCMWithEncryptedKey returns.
        return call(new DecryptGCMWithEncryptedKeyRequest(algorithmId, iv, aad, tag, encryptedKey, protectKeyInfo,
                encryptedData), hsmIP);
    }

    public byte[] decryptWithEncryptedPrivateKey(int algorithmId, int paddingMode, byte[] encryptedPrivateKey,
            ProtectKeyInfo protectKeyInfo, byte[] encryptedData, String hsmIP) throws CryptoException {
        // Arguments pass unchanged to DecryptWithEncryptedPrivateKeyRequest; the first answer
        // field is returned.
        return call(new DecryptWithEncryptedPrivateKeyRequest(algorithmId, paddingMode, encryptedPrivateKey,
                protectKeyInfo, encryptedData), hsmIP);
    }

    public byte[] signWithEncryptedPrivateKey(int algorithmId, int paddingMode, int hashMode, int saltLength,
            byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, byte[] data, String hsmIP)
            throws CryptoException {
        // hashMode and saltLength precede the key and the protection info.
        return call(new SignWithEncryptedPrivateKeyRequest(algorithmId, paddingMode, hashMode, saltLength,
                encryptedPrivateKey, protectKeyInfo, data), hsmIP);
    }

    public byte[] hMacWithEncryptedKey(int hashAlgorithmId, byte[] encryptedKey, ProtectKeyInfo protectKeyInfo,
            byte[] data, String hsmIP) throws CryptoException {
        // The hash algorithm comes first, and the data comes last.
        return call(new HMacWithEncryptedKeyRequest(hashAlgorithmId, encryptedKey, protectKeyInfo, data), hsmIP);
    }

    /**
     * [0] the encrypted session key, [1] the encrypted data.
     */
    public byte[][] encryptEnvelop(int asymmetricAlgorithm, int asymmetricKeyIndex, byte[] publicKey,
            int asymmetricPaddingMode, int symmetricKeyBits, int symmetricAlgorithmId, int symmetricPaddingMode,
            byte[] iv, byte[] data, String hsmIP) throws CryptoException {
        Response response = send(new EncryptEnvelopRequest(asymmetricAlgorithm, asymmetricKeyIndex, publicKey,
                asymmetricPaddingMode, symmetricKeyBits, symmetricAlgorithmId, symmetricPaddingMode, iv, data), hsmIP);
        // Built from the first and second answer fields, in that order.
        return new byte[][] { response.getResponseData(), response.getResponseData2() };
    }

    public byte[] decryptEnvelop(int asymmetricAlgorithm, int asymmetricKeyIndex, byte[] encryptedPrivateKey,
            ProtectKeyInfo protectKeyInfo, int asymmetricPaddingMode, int symmetricAlgorithmId,
            int symmetricPaddingMode, byte[] iv, byte[] encryptedKEK, byte[] encryptedData, String hsmIP)
            throws CryptoException {
        // Arguments go in parameter order to DecryptEnvelopRequest, and the first answer field is
        // returned.
        return call(new DecryptEnvelopRequest(asymmetricAlgorithm, asymmetricKeyIndex, encryptedPrivateKey,
                protectKeyInfo, asymmetricPaddingMode, symmetricAlgorithmId, symmetricPaddingMode, iv, encryptedKEK,
                encryptedData), hsmIP);
    }

    public byte[] exportKeyWithPublicKey(int kekIndex, int asymmetricAlgorithm, int asymmetricKeyIndex,
            byte[] publicKey, int paddingMode, String hsmIP) throws CryptoException {
        // kekIndex comes first, then the public-key selection and the padding.
        return call(new ExportKeyWithPublicKeyRequest(kekIndex, asymmetricAlgorithm, asymmetricKeyIndex, publicKey,
                paddingMode), hsmIP);
    }

    public boolean importKeyWithPrivateKey(int kekIndex, int kekAlgorithm, int override, int asymmetricAlgorithm,
            int asymmetricKeyIndex, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int paddingMode,
            byte[] encryptedKek, String hsmIP) throws CryptoException {
        send(new ImportKeyWithPrivateKeyRequest(kekIndex, kekAlgorithm, override, asymmetricAlgorithm,
                asymmetricKeyIndex, encryptedPrivateKey, protectKeyInfo, paddingMode, encryptedKek), hsmIP);
        // It returns true or throws.
        return true;
    }

    public byte[] exportKeyWithEncryptedKey(int kekIndex, byte[] encryptedKek, int asymmetricAlgorithm,
            int asymmetricKeyIndex, byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int paddingMode,
            int symmetricAlgorithmId, int symmetricPaddingMode, byte[] iv, String hsmIP) throws CryptoException {
        // Eleven values, with the selector kept apart for exchange.
        return call(new ExportKeyWithEncryptedKeyRequest(kekIndex, encryptedKek, asymmetricAlgorithm,
                asymmetricKeyIndex, encryptedPrivateKey, protectKeyInfo, paddingMode, symmetricAlgorithmId,
                symmetricPaddingMode, iv), hsmIP);
    }

    public byte[] encryptWithKEK2EncryptWithPublicKey(int kekType, int kekIndex, int kekEncryptAlgorithmId,
            int kekEncryptPadding, byte[] iv, int publicKeyType, int publicKeyIndex, byte[] publicKey,
            int publicKeyEncryptPadding, byte[] kekEncryptedData, String hsmIP) throws CryptoException {
        // The KEK side comes first, then the public-key side, then the KEK-encrypted data.
        return call(new EncryptWithKEK2EncryptWithPublicKeyRequest(kekType, kekIndex, kekEncryptAlgorithmId,
                kekEncryptPadding, iv, publicKeyType, publicKeyIndex, publicKey, publicKeyEncryptPadding,
                kekEncryptedData), hsmIP);
    }

    public byte[] encryptWithPublicKey2EncryptWithKEK(int privateKeyType, int privateKeyIndex,
            byte[] encryptedPrivateKey, ProtectKeyInfo protectKeyInfo, int privateDecryptUnpadding, int kekType,
            int kekIndex, int kekEncryptAlgorithmId, int kekEncryptPadding, byte[] iv, byte[] publicKeyEncryptedData,
            String hsmIP) throws CryptoException {
        // The private-key side comes first, then the KEK side, then the data encrypted with the
        // public key.
        return call(new EncryptWithPublicKey2EncryptWithKEKRequest(privateKeyType, privateKeyIndex,
                encryptedPrivateKey, protectKeyInfo, privateDecryptUnpadding, kekType, kekIndex, kekEncryptAlgorithmId,
                kekEncryptPadding, iv, publicKeyEncryptedData), hsmIP);
    }

    public byte[] encryptWithKEK2EncryptWithKEK(int aKEKType, int aKEKIndex, byte[] aEncryptedKEK,
            ProtectKeyInfo aProtectKeyInfo, int aEncryptAlgorithmId, int aPadding, byte[] aIv, byte[] aEncryptedData,
            int bKEKType, int bKEKIndex, byte[] bEncryptedKEK, ProtectKeyInfo bProtectKeyInfo,
            int bEncryptAlgorithmId, int bPadding, byte[] bIv, String hsmIP) throws CryptoException {
        // Two key descriptions, a then b, each with a type, index, encrypted KEK, protection info,
        // algorithm, padding and iv. Only the a side carries data.
        return call(new EncryptWithKEK2EncryptWithKEKRequest(aKEKType, aKEKIndex, aEncryptedKEK, aProtectKeyInfo,
                aEncryptAlgorithmId, aPadding, aIv, aEncryptedData, bKEKType, bKEKIndex, bEncryptedKEK,
                bProtectKeyInfo, bEncryptAlgorithmId, bPadding, bIv), hsmIP);
    }

    public byte[] deriveEncryptedKey(int keyBits, int deriveHashAlgorithmId, int deriveEncryptAlgorithm,
            int derivePaddingMode, byte[] iv, byte[] deriveFactor, byte[] encryptedRootKey,
            ProtectKeyInfo protectKeyInfo, String hsmIP) throws CryptoException {
        // Arguments pass unchanged to DeriveEncryptedKeyRequest, and the first answer field is
        // returned.
        return call(new DeriveEncryptedKeyRequest(keyBits, deriveHashAlgorithmId, deriveEncryptAlgorithm,
                derivePaddingMode, iv, deriveFactor, encryptedRootKey, protectKeyInfo), hsmIP);
    }
}
