/*
 * Checks that a DevicePool built by NetPool fails a frame exchange once the echo server drops its
 * connections, and that a socket heartbeat reconnects after the server is bound again on the same
 * port; it also checks that a pool aimed at a closed port throws NetException. exchange writes a
 * frame (a 4-byte big-endian length, then the body), FrameResponse reads the reply, and EchoServer
 * sends each frame back unchanged. The test thread reuses one session and socket through both the
 * down phase and the up phase. The steps must therefore run in this order: release after each use,
 * stop, fail, release, then heartbeat.
 */
package com.quatetix.net;

import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.log.logging.Logger;
import com.quatetix.net.pool.DevicePool;
import com.quatetix.net.pool.DeviceSession;
import com.quatetix.net.pool.DeviceSocket;
import com.quatetix.net.pool.socket.DeviceSocketBasic;
import com.quatetix.net.response.IResponse;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class NetPoolTest {

	private static final DeviceSocketFactory FACTORY = DeviceSocketBasic::new;

	@Test
	public void exchangeFailsWhileServerIsDownAndHeartbeatRecovers() throws Exception {
		// Port 0 lets the system pick a free port, and the bound port is read back so the restart
		// below can bind the same one.
		EchoServer server = new EchoServer(0);
		int port = server.serverSocket.getLocalPort();
		DeviceInfo info = new DeviceInfo(1, "127.0.0.1", port, 2, 2, 60);
		// The device list starts with a null entry, and the test expects the pool to be built
		// anyway and to serve the one real device.
		DevicePool pool = new NetPool(true, Arrays.asList((DeviceInfo) null, info), FACTORY).getDevicePool();
		try {
			DeviceSession session = pool.getSession();
			DeviceSocket socket = session.getSocket();
			assertArrayEquals("ping".getBytes(), exchange(socket, "ping"));
			session.releaseSocket(socket);

			// Stopping also closes the server's end of the pooled connection, so the socket taken
			// again below is handed out but its next exchange hits a closed stream.
			server.stop();
			socket = session.getSocket();
			try {
				exchange(socket, "lost");
				fail("exchange with a stopped server");
			} catch (IOException expected) {
			}
			session.releaseSocket(socket);
			// After the failed exchange, both the socket and its session are expected to report
			// status 1, and with its one device in that state the pool hands out no session.
			assertEquals(1, socket.getStatus());
			assertEquals(1, session.getDeviceStatus());
			assertNull(pool.getSession());

			// Rebinding the old port works right after stop because EchoServer sets SO_REUSEADDR
			// and joins its accept thread before returning.
			server = new EchoServer(port);
			// The heartbeat alone restores the socket: status 0 and a working exchange are
			// expected without asking the pool for a new session.
			socket.heartbeat(0);
			assertEquals(0, socket.getStatus());
			assertArrayEquals("back".getBytes(), exchange(socket, "back"));
		} finally {
			pool.closePool();
			server.stop();
		}
	}

	@Test(expected = NetException.class)
	public void unreachableDeviceThrows() throws Exception {
		// Binding a server socket and closing it at once leaves a local port with nothing
		// listening, so the connection is refused and the NetPool constructor must throw.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		new NetPool(true, Collections.singletonList(new DeviceInfo(1, "127.0.0.1", port, 2, 2, 60)), FACTORY);
	}

	/**
	 * Example: "ping" becomes 8 bytes, the int 4 followed by the four characters; ByteBuffer
	 * writes the length big-endian, which matches DataInputStream.readInt on the server.
	 */
	private static byte[] exchange(DeviceSocket socket, String body) throws IOException {
		byte[] data = body.getBytes();
		FrameResponse response = new FrameResponse();
		socket.exchange(ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array(), response);
		return response.getResponseData();
	}

	/** Frame: 4-byte big-endian length, then that many bytes. */
	private static class FrameResponse implements IResponse {
		private byte[] data;

		@Override
		public void decode(InputStream inputStream) throws IOException {
			DataInputStream in = new DataInputStream(inputStream);
			// Reads exactly the length the frame announces, so bytes of any following frame stay
			// in the stream.
			data = new byte[in.readInt()];
			in.readFully(data);
		}

		@Override
		public void decode(byte[] pData) {
		}

		@Override
		public int getTotalLength() {
			// Counts the 4-byte header plus the body, and is only usable after decode(InputStream)
			// has set data.
			return 4 + data.length;
		}

		@Override
		public int getResponseCode() {
			return 0;
		}

		@Override
		public boolean isSuccess() {
			return true;
		}

		@Override
		public byte[] getResponseData() {
			return data;
		}

		@Override
		public byte[] getResponseData2() {
			return null;
		}

		@Override
		public byte[] getResponseData3() {
			return null;
		}

		@Override
		public int getTaskSN() {
			return 0;
		}

		@Override
		public String getErrorInfo() {
			return null;
		}

		@Override
		public void recordLog(Logger logger) {
		}

		@Override
		public List<byte[]> toList() {
			return Collections.singletonList(data);
		}
	}

	/** Loopback server that sends every frame back; stop() also drops the open connections. */
	private static class EchoServer {
		private final ServerSocket serverSocket = new ServerSocket();
		/**
		 * Copy-on-write, because the accept thread adds connections while stop iterates them from
		 * the test thread.
		 */
		private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
		private final Thread acceptor;

		EchoServer(int port) throws IOException {
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
			// The accept loop ends when stop closes the server socket and accept throws.
			acceptor = startDaemon(() -> {
				try {
					while (true) {
						Socket client = serverSocket.accept();
						clients.add(client);
						startDaemon(() -> echo(client));
					}
				} catch (IOException e) {
					// stopped
				}
			});
		}

		private static void echo(Socket client) {
			try {
				DataInputStream in = new DataInputStream(client.getInputStream());
				DataOutputStream out = new DataOutputStream(client.getOutputStream());
				while (true) {
					// readInt throws EOFException when the client closes the connection, which
					// ends this echo thread.
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					out.writeInt(data.length);
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				// connection closed
			}
		}

		private static Thread startDaemon(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.start();
			return t;
		}

		// Joins the accept thread, so the port is free again when stop returns.
		void stop() throws Exception {
			serverSocket.close();
			// Closing the accepted connections after the join is what breaks the connection the
			// pool still holds.
			acceptor.join();
			for (Socket client : clients) {
				client.close();
			}
		}
	}
}
