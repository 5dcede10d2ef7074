/*
 * Manages one device's connections. openDevice creates poolSize sockets in socketsClone, logs in
 * the first one synchronously, and logs in the rest on a background thread that then starts a
 * heartbeat timer. sockets is the idle queue that getSocket takes from and releaseSocket returns
 * to, guarded by its own monitor with wait and notifyAll. socketsClone holds every socket, and its
 * monitor guards login, heartbeat and shutdown. Status 0 is the only value that lets getSocket
 * hand out sockets, and closeSession sets 2 and halts the thread and timer through the stop flag.
 */
package com.quatetix.net.pool.lpool;

import com.quatetix.net.DeviceSocketFactory;
import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.NetException;
import com.quatetix.net.NetRuntimeException;
import com.quatetix.net.SocketException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.log.ConsoleLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import com.quatetix.net.pool.DeviceSession;
import com.quatetix.net.pool.DeviceSocket;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class LongDeviceSession implements DeviceSession {

	private Logger logger = ConsoleLogger.getLogger();

	/**
	 * Idle sockets ready to lend; a socket leaves this list while it is borrowed.
	 */
	private List<DeviceSocket> sockets = new LinkedList<DeviceSocket>();
	/**
	 * Every created socket, whether idle or borrowed; heartbeat and closeSession walk this list.
	 */
	private List<DeviceSocket> socketsClone = new ArrayList<DeviceSocket>();
	private List<DeviceStateListener> stateListenerList = new ArrayList<DeviceStateListener>();

	private Timer timer;
	private long period;

	private DeviceInfo deviceInfo;
	private int status = 1;

	private boolean stop;
	
	private DeviceSocketFactory deviceSocketFactory;

	public LongDeviceSession(DeviceInfo deviceInfo,
			DeviceSocketFactory deviceSocketFactory) {
		this.deviceInfo = deviceInfo;
		this.deviceSocketFactory = deviceSocketFactory;
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public void openDevice() throws NetException {
		for (int i = 0; i < deviceInfo.getPoolSize(); i++) {
			DeviceSocket hsmSocket = deviceSocketFactory.createDeviceSocket(deviceInfo);
			socketsClone.add(hsmSocket);
		}

		// Only the first socket's login decides whether openDevice throws. A poolSize of 0 leaves
		// the list empty, so get(0) throws.
		DeviceSocket hsmSocket1 = socketsClone.get(0);
		try {
			hsmSocket1.login();
			sockets.add(hsmSocket1);
			status = 0;
			deviceInfo.setStatus(status);
		} catch (SocketException e) {
			hsmSocket1.setStatus(1);
			throw new NetException(deviceInfo + " can not connect",e);
		} finally {
			// Runs in finally, so the remaining sockets still try to log in even when the first
			// login fails, and the heartbeat may later bring the device to status 0.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 1; i < deviceInfo.getPoolSize(); i++) {
						synchronized (socketsClone) {
							// Checked under the lock on each pass, so closeSession, which sets
							// stop under the same lock, halts further logins.
							if(stop){
								return;
							}
							DeviceSocket hsmSocket = socketsClone.get(i);
							try {
								hsmSocket.login();
								releaseSocket(hsmSocket);
							} catch (SocketException e) {
								logger.log(Level.SEVERE,deviceInfo + " ,cant connect.",e);
								hsmSocket.setStatus(1);
							}
						}
					}
					synchronized (socketsClone) {
						if(stop){
							return;
						}
						timer = new Timer(true);
						// Heartbeat is taken in seconds: a value of 30 gives a 30000 ms period,
						// with the first run after 5 seconds.
						period = deviceInfo.getHeartbeat() * 1000;
						timer.schedule(new HeartBeatTask(), 5000, period);
					}
				}

			}).start();
		}
	}

	@Override
	public void addStateListener(DeviceStateListener stateListener) {
		stateListenerList.add(stateListener);
	}

	@Override
	public DeviceSocket getSocket() {
		DeviceSocket hsmSocket;
		synchronized (sockets) {
			if (status != 0) {
				throw new NetRuntimeException(deviceInfo
						+ " is not ok, Please select other one");
			}
			// Waits until a socket is released or the status changes. notifyAll from
			// releaseSocket, closeSession and the heartbeat wakes it, and a non-zero status ends
			// the wait with an exception. Interrupts are swallowed and the loop waits again.
			while (sockets.isEmpty()) {
				try {
					sockets.wait();
				} catch (InterruptedException e) {
				}
				if (status != 0) {
					throw new NetRuntimeException(deviceInfo
							+ " is not ok, Please select other one");
				}
			}
			hsmSocket = sockets.remove(0);
		}
		hsmSocket.setInusing(true);
		return hsmSocket;
	}

	@Override
	public int getDeviceStatus() {
		return status;
	}

	@Override
	public void setDeviceStatus(int deciceStatus) {
		if (status == deciceStatus) {
			return;
		}
		status = deciceStatus;
		deviceInfo.setStatus(status);
		for (DeviceSocket s : socketsClone) {
			s.setStatus(deciceStatus);
		}
	}

	@Override
	public void releaseSocket(DeviceSocket socket) {
		synchronized (sockets) {
			// A socket returned with a non-zero status is not requeued. It sets the whole device
			// to 1 and wakes waiters, so they throw instead of waiting.
			if (socket.getStatus() != 0) {
				status = 1;
				sockets.notifyAll();
			} else {
				sockets.add(socket);
				sockets.notifyAll();
			}
		}
		socket.setInusing(false);
	}

	@Override
	public int getSocketSize() {
		return sockets.size();
	}

	@Override
	public void closeSession() {
		status = 2;
		deviceInfo.setStatus(status);
		synchronized (sockets) {
			sockets.notifyAll();
		}
		synchronized (socketsClone) {
			stop = true;
			if (timer != null) {
				timer.cancel();
			}
			for (; !socketsClone.isEmpty();) {
				DeviceSocket hsmSocket = socketsClone.remove(0);
				// Polls every 100 ms until a borrowed socket is released, holding the socketsClone
				// lock the whole time.
				while (hsmSocket.isInusing()) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
				}
				hsmSocket.closeSocket();
			}
		}
	}

	private class HeartBeatTask extends TimerTask {
		@Override
		public void run() {
			synchronized (socketsClone) {
				if (stop) {
					return;
				}
				// Tops the list up to poolSize. A socket created here stays in socketsClone even
				// if its login fails.
				while (socketsClone.size() < deviceInfo.getPoolSize()) {
					DeviceSocket socket = deviceSocketFactory.createDeviceSocket(deviceInfo);
					socketsClone.add(socket);
					try {
						socket.login();
						releaseSocket(socket);
					} catch (SocketException e) {
						logger.log(Level.SEVERE,deviceInfo + " ,cant connect.",e);
						socket.setStatus(1);
					}
				}
				int tmpStatus = 0;
				boolean sendMsg = false;
				// heartbeat(period) may change a socket's status. A socket that turns 0 is put
				// back in the idle queue unless it is already there.
				for (int i = 0; i < socketsClone.size(); i++) {
					DeviceSocket socket = socketsClone.get(i);
					int oldStatus = socket.getStatus();
					socket.heartbeat(period);
					int newStatus = socket.getStatus();
					if (oldStatus != newStatus) {
						String statusMsg = "unavailable";
						if (newStatus == 0) {
							statusMsg = "available";
							if (!sockets.contains(socket)) {
								releaseSocket(socket);
							}
						}
						// Listeners hear about at most one changed socket per run; later changes
						// in the same run are not reported.
						if (!sendMsg) {
							String finalStatusMsg = statusMsg;
							for (DeviceStateListener deviceStateListener : stateListenerList) {
								logger.info("send device status message: IP:"+socket.getDeviceInfo().getIp()+", state="+finalStatusMsg);
								deviceStateListener.changeState(socket.getDeviceInfo()
										.getIp(), newStatus, finalStatusMsg);
							}
							sendMsg = true;
						}
					}
					// Any socket whose status is neither 0 nor 3 makes the device 1; otherwise the
					// device becomes 0.
					if ((newStatus != 0) && (newStatus != 3)) {
						tmpStatus = 1;
					}
				}
				// A device status of 3 is kept as set by setDeviceStatus. Any other status is
				// recomputed, and waiters are woken so getSocket rechecks it.
				if (status != 3) {
					status = tmpStatus;
					deviceInfo.setStatus(status);
					synchronized (sockets) {
						sockets.notifyAll();
					}
				}
			}
		}
	}
}
