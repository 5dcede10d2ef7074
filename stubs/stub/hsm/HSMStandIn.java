/*
 * Stand-in for the network HSM, for tests and local runs. It speaks the HSM wire protocol of
 * HSMCmd over TCP (codes and conventions in HSMCmdCode), one thread per connection, and keeps
 * its state (keys by index, labels, files) in memory only. Commands are answered by handlers
 * looked up by command code; a command without a handler answers SDR_NOTSUPPORT.
 */
package stub.hsm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HSMStandIn implements Closeable {

    // GM/T 0018 error codes
    static final int SDR_UNKNOWERR = 0x01000001;
    static final int SDR_NOTSUPPORT = 0x01000002;
    static final int SDR_PARDENY = 0x01000007;
    static final int SDR_KEYNOTEXIST = 0x01000008;
    static final int SDR_FILESIZEERR = 0x01000011;
    static final int SDR_FILENOEXIST = 0x01000012;
    static final int SDR_FILEOFSERR = 0x01000013;
    static final int SDR_FILEEXISTS = 0x0100001A;
    static final int SDR_NOBUFFER = 0x0100001C;
    static final int SDR_INARGERR = 0x0100001D;

    /** Key indexes per key type; a type of key pairs has two slots per index. */
    static final int KEY_INDEXES = 100;

    /** Key-status type of symmetric keys (the other status types hold key pairs). */
    static final int SYMMETRIC_KEYS = 1;

    /** Label key type of symmetric keys (1 SM2 pair, 2 RSA pair, 3 symmetric). */
    static final int SYMMETRIC_LABELS = 3;

    /** One command: reads the fields, returns the answer body; a device error is an HSMError. */
    interface Handler {
        byte[] handle(Connection connection, Fields fields) throws HSMError;
    }

    static class HSMError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        HSMError(int code) {
            super(Integer.toHexString(code));
            this.code = code;
        }
    }

    /** State of one client connection. */
    static class Connection {
        boolean loggedIn;
    }

    /** Reads the fields of a request body in order. */
    static class Fields {
        private final ByteBuffer body;

        Fields(byte[] body) {
            this.body = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        }

        int nextInt() throws HSMError {
            if (body.remaining() < 4) {
                throw new HSMError(SDR_INARGERR);
            }
            return body.getInt();
        }

        /** Back to the first field, for the next handler of a shared command. */
        void rewind() {
            body.rewind();
        }

        byte[] nextBytes() throws HSMError {
            int length = nextInt();
            if (length < 0 || length > body.remaining()) {
                throw new HSMError(SDR_INARGERR);
            }
            byte[] data = new byte[length];
            body.get(data);
            return data;
        }
    }

    /** A key held in a key slot. */
    static class HeldKey {
        final int bits;
        final byte[] value;

        HeldKey(int bits, byte[] value) {
            this.bits = bits;
            this.value = value;
        }
    }

    static class Label {
        final int index;
        final int algId;
        final byte[] name;

        Label(int index, int algId, byte[] name) {
            this.index = index;
            this.algId = algId;
            this.name = name;
        }
    }

    static class HSMFile {
        final byte[] data;
        int size;

        HSMFile(int maxLength) {
            data = new byte[maxLength];
        }
    }

    private final ServerSocket serverSocket;
    private final String password;
    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    final SecureRandom random = new SecureRandom();

    /** Key-status type to (slot to key); slot n is status entry n, counted from 1. */
    final Map<Integer, Map<Integer, HeldKey>> keys = new ConcurrentHashMap<Integer, Map<Integer, HeldKey>>();
    /** Label key type and name (ISO-8859-1) to label. */
    final Map<String, Label> labels = new ConcurrentHashMap<String, Label>();
    private final Map<String, HSMFile> files = new ConcurrentHashMap<String, HSMFile>();

    /**
     * @param port     0 for a free port
     * @param password null to accept any login
     */
    public HSMStandIn(int port, String password) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.password = password;
        for (int type : new int[] { 1, 3, 4, 6, 7, 8, 9, 10 }) {
            keys.put(type, new ConcurrentHashMap<Integer, HeldKey>());
        }
        handlers.put(HSMCmdCode.LOGIN, this::login);
        handlers.put(HSMCmdCode.HEARTBEAT, (connection, fields) -> new byte[0]);
        handlers.put(HSMCmdCode.GET_DEVICE_INFO, (connection, fields) -> prefixed(deviceInfo()));
        handlers.put(HSMCmdCode.GENERATE_RANDOM, this::generateRandom);
        handlers.put(HSMCmdCode.GET_KEY_STATUS, this::getKeyStatus);
        handlers.put(HSMCmdCode.INPUT_KEY_BY_LABEL, this::inputKeyByLabel);
        handlers.put(HSMCmdCode.GET_INDEX_BY_LABEL, this::getIndexByLabel);
        handlers.put(HSMCmdCode.GET_LABEL_BY_INDEX, this::getLabelByIndex);
        handlers.put(HSMCmdCode.HSM_CREATE_FILE, this::createFile);
        handlers.put(HSMCmdCode.HSM_READ_FILE, this::readFile);
        handlers.put(HSMCmdCode.HSM_WRITE_FILE, this::writeFile);
        handlers.put(HSMCmdCode.HSM_DELETE_FILE, this::deleteFile);
        // command families, one file each
        SymmetricCommands.register(this);
        EcDsaCommands.register(this);
        Sm9Commands.register(this);
        PostQuantumCommands.register(this);
        VendorCommands.register(this);
    }

    /**
     * Adds a handler. A command that already has one (a command shared by several key families)
     * asks the new handler first; where it answers SDR_NOTSUPPORT (not its algorithm), the fields
     * are read again by the handler registered before it.
     */
    void register(int command, Handler handler) {
        Handler before = handlers.get(command);
        handlers.put(command, before == null ? handler : (connection, fields) -> {
            try {
                return handler.handle(connection, fields);
            } catch (HSMError e) {
                if (e.code != SDR_NOTSUPPORT) {
                    throw e;
                }
                fields.rewind();
                return before.handle(connection, fields);
            }
        });
    }

    /**
     * Usage: HSMStandIn port [password]
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: HSMStandIn port [password]");
            System.exit(1);
        }
        HSMStandIn server = new HSMStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        server.start();
        System.out.println("HSM stand-in listening on port " + server.getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Accepts connections on a new thread until close().
     */
    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread worker = new Thread(() -> serve(socket), "hsm-stand-in-connection");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "hsm-stand-in");
        acceptor.start();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        Connection connection = new Connection();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[12];
            while (true) {
                in.readFully(header);
                int totalLength = BytesUtil.bytes2int(header, 0);
                int taskSN = BytesUtil.bytes2int(header, 4);
                int command = BytesUtil.bytes2int(header, 8);
                byte[] body = new byte[totalLength - 12];
                in.readFully(body);

                int code = 0;
                byte[] answer = new byte[0];
                try {
                    answer = dispatch(connection, command, new Fields(body));
                } catch (HSMError e) {
                    code = e.code;
                } catch (RuntimeException e) {
                    code = SDR_UNKNOWERR;
                }
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(BytesUtil.int2bytes(12 + answer.length));
                frame.write(BytesUtil.int2bytes(taskSN));
                frame.write(BytesUtil.int2bytes(code));
                frame.write(answer);
                out.write(frame.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    byte[] dispatch(Connection connection, int command, Fields fields) throws HSMError {
        if (!connection.loggedIn && command != HSMCmdCode.LOGIN) {
            throw new HSMError(SDR_PARDENY);
        }
        Handler handler = handlers.get(command);
        if (handler == null) {
            throw new HSMError(SDR_NOTSUPPORT);
        }
        return handler.handle(connection, fields);
    }

    /** Length-prefixed answer fields. */
    static byte[] prefixed(byte[]... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] value : values) {
            out.write(BytesUtil.int2bytes(value.length), 0, 4);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    /** Raw ints, no length prefix. */
    static byte[] ints(int... values) {
        ByteBuffer out = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            out.putInt(value);
        }
        return out.array();
    }

    /** A name sent with its terminating 0 byte. */
    private static String fileName(byte[] name) {
        int length = name.length;
        while (length > 0 && name[length - 1] == 0) {
            length--;
        }
        return new String(name, 0, length, StandardCharsets.UTF_8);
    }

    static String labelKey(int type, byte[] name) {
        return type + "/" + new String(name, StandardCharsets.ISO_8859_1);
    }

    // ---- handlers

    private byte[] login(Connection connection, Fields fields) throws HSMError {
        fields.nextInt(); // login protocol
        byte[] passwd = fields.nextBytes();
        connection.loggedIn = password == null
                || Arrays.equals(password.getBytes(StandardCharsets.UTF_8), passwd);
        if (!connection.loggedIn) {
            throw new HSMError(SDR_PARDENY);
        }
        return new byte[0];
    }

    /**
     * The GM/T 0018 DEVICEINFO structure, 100 bytes.
     */
    private static byte[] deviceInfo() {
        ByteBuffer info = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        info.put(Arrays.copyOf("Stand-in".getBytes(StandardCharsets.US_ASCII), 40));
        info.put(Arrays.copyOf("HSM stand-in".getBytes(StandardCharsets.US_ASCII), 16));
        info.put(Arrays.copyOf("0000000000000001".getBytes(StandardCharsets.US_ASCII), 16));
        info.putInt(0x00010000); // device version
        info.putInt(1); // standard version
        info.putInt(0x00010000 | 0x00020000); // asymmetric: RSA, SM2
        info.putInt(4096); // largest modulus
        info.putInt(0x00000400); // symmetric: SM4
        info.putInt(0x00000001 | 0x00000002 | 0x00000004); // hash: SM3, SHA-1, SHA-256
        info.putInt(32768); // buffer size
        return info.array();
    }

    private byte[] generateRandom(Connection connection, Fields fields) throws HSMError {
        int length = fields.nextInt();
        if (length < 0) {
            throw new HSMError(SDR_INARGERR);
        }
        byte[] data = new byte[length];
        random.nextBytes(data);
        return prefixed(data);
    }

    /**
     * One int per slot: the bits of the key held there, 0 when empty.
     */
    private byte[] getKeyStatus(Connection connection, Fields fields) throws HSMError {
        int type = fields.nextInt();
        Map<Integer, HeldKey> held = keys.get(type);
        if (held == null) {
            throw new HSMError(SDR_INARGERR);
        }
        int[] status = new int[type == SYMMETRIC_KEYS ? KEY_INDEXES : 2 * KEY_INDEXES];
        for (Map.Entry<Integer, HeldKey> entry : held.entrySet()) {
            status[entry.getKey() - 1] = entry.getValue().bits;
        }
        return ints(status);
    }

    /**
     * Stores a symmetric key under a label, at the label's index or else the lowest free one.
     */
    byte[] inputKeyByLabel(Connection connection, Fields fields) throws HSMError {
        byte[] name = fields.nextBytes();
        byte[] key = fields.nextBytes();
        Map<Integer, HeldKey> held = keys.get(SYMMETRIC_KEYS);
        synchronized (held) {
            Label label = labels.get(labelKey(SYMMETRIC_LABELS, name));
            int index = label == null ? 0 : label.index;
            for (int i = 1; index == 0 && i <= KEY_INDEXES; i++) {
                if (!held.containsKey(i)) {
                    index = i;
                }
            }
            if (index == 0) {
                throw new HSMError(SDR_NOBUFFER);
            }
            held.put(index, new HeldKey(key.length * 8, key));
            labels.put(labelKey(SYMMETRIC_LABELS, name), new Label(index, 0, name));
        }
        return new byte[0];
    }

    private byte[] getIndexByLabel(Connection connection, Fields fields) throws HSMError {
        int type = fields.nextInt();
        Label label = labels.get(labelKey(type, fields.nextBytes()));
        if (label == null) {
            throw new HSMError(SDR_KEYNOTEXIST);
        }
        return ints(label.index, label.algId);
    }

    private byte[] getLabelByIndex(Connection connection, Fields fields) throws HSMError {
        int index = fields.nextInt();
        fields.nextInt(); // algorithm id
        String prefix = fields.nextInt() + "/";
        for (Map.Entry<String, Label> entry : labels.entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue().index == index) {
                return prefixed(entry.getValue().name);
            }
        }
        throw new HSMError(SDR_KEYNOTEXIST);
    }

    private byte[] createFile(Connection connection, Fields fields) throws HSMError {
        int maxLength = fields.nextInt();
        fields.nextInt(); // permission flag
        String name = fileName(fields.nextBytes());
        if (maxLength < 1) {
            throw new HSMError(SDR_FILESIZEERR);
        }
        if (files.putIfAbsent(name, new HSMFile(maxLength)) != null) {
            throw new HSMError(SDR_FILEEXISTS);
        }
        return new byte[0];
    }

    /**
     * Answers [code][data], or [code][file length] when the read length is 0.
     */
    private byte[] readFile(Connection connection, Fields fields) throws HSMError {
        int start = fields.nextInt();
        int length = fields.nextInt();
        HSMFile file = file(fields.nextBytes());
        synchronized (file) {
            if (length == 0) {
                return ints(0, file.size);
            }
            if (start < 0 || length < 0 || start > file.size) {
                throw new HSMError(SDR_FILEOFSERR);
            }
            byte[] data = Arrays.copyOfRange(file.data, start, Math.min(file.size, start + length));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ints(0), 0, 4);
            byte[] field = prefixed(data);
            out.write(field, 0, field.length);
            return out.toByteArray();
        }
    }

    private byte[] writeFile(Connection connection, Fields fields) throws HSMError {
        int start = fields.nextInt();
        HSMFile file = file(fields.nextBytes());
        byte[] data = fields.nextBytes();
        synchronized (file) {
            if (start < 0 || start > file.size) {
                throw new HSMError(SDR_FILEOFSERR);
            }
            if (start + data.length > file.data.length) {
                throw new HSMError(SDR_FILESIZEERR);
            }
            System.arraycopy(data, 0, file.data, start, data.length);
            file.size = Math.max(file.size, start + data.length);
        }
        return new byte[0];
    }

    private byte[] deleteFile(Connection connection, Fields fields) throws HSMError {
        if (files.remove(fileName(fields.nextBytes())) == null) {
            throw new HSMError(SDR_FILENOEXIST);
        }
        return new byte[0];
    }

    private HSMFile file(byte[] name) throws HSMError {
        HSMFile file = files.get(fileName(name));
        if (file == null) {
            throw new HSMError(SDR_FILENOEXIST);
        }
        return file;
    }
}
