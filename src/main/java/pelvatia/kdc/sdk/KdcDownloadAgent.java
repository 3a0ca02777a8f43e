/*
 * Sends commands to a connected device and turns the bytes it returns into results, with a calling
 * thread waiting while the connection's receive thread parses. openSession and download write
 * through writeCommandToDevice, which blocks on commandSignal under commandLock. Incoming bytes
 * pass through onHandleReceivedData and routeReceivedData, which under the rxBuffer monitor hands
 * them to parseCommandResponse in COMMAND_STATE or parseDownloadData otherwise. Those parsers
 * store lastResponse, set result and call signalCommand to wake the waiter. The state has to be
 * set before each write so the reply reaches the right parser, and setConnection must run first,
 * because it registers this agent as the connection's listener.
 */
package pelvatia.kdc.sdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class KdcDownloadAgent implements KdcCallbacks.ReceivedDataCallback, SdkManager {
	public static final String LOG_TAG = "KDCDownloadV2Agent";
	/**
	 * 0x2800 is 10240 bytes, the capacity of the one buffer that collects a response in either
	 * mode.
	 */
	public static final int RX_BUFFER_CAPACITY = 0x2800;
	/**
	 * In command mode a response ends when one of these is the final byte of a received chunk; ACK
	 * maps to SUCCESS, NAK to FAIL.
	 */
	public static final byte ACK_BYTE = 0x40;
	public static final byte NAK_BYTE = 0x21;

	/**
	 * COMMAND_STATE sends incoming bytes to the ACK/NAK parser; IDLE_STATE and DOWNLOAD_STATE both
	 * send them to the STX frame parser.
	 */
	public enum AgentState {IDLE_STATE, COMMAND_STATE, DOWNLOAD_STATE}
	public enum AgentResult {NONE, SUCCESS, FAIL}

	/**
	 * These pair the writing thread's wait with signalCommand on the receive side; a signal sent
	 * while no thread is waiting is lost.
	 */
	public final ReentrantLock commandLock = new ReentrantLock();
	public final Condition commandSignal = commandLock.newCondition();

	/**
	 * Guards lastResponse, which the parsers fill on the receive thread and openSession and
	 * download read and then clear.
	 */
	public final Object responseLock = new Object();
	public final FrameBuffer rxBuffer = new FrameBuffer(RX_BUFFER_CAPACITY);

	public WeakReference<Context> contextRef;
	public WeakReference<DeviceConnection> connectionRef;
	public WeakReference<DeviceDataListener> listenerRef;

	public KDCDeviceInfo deviceInfo;
	public DelimiterSettings deviceSettings;

	/**
	 * Volatile because the receive thread writes these and the calling thread reads them after
	 * waking.
	 */
	public volatile AgentState state = AgentState.IDLE_STATE;
	public volatile AgentResult result = AgentResult.NONE;
	/**
	 * Total byte count of the frame being assembled, set once both header length bytes have
	 * arrived.
	 */
	public int expectedLength;
	public byte[] lastResponse;

	public KdcDownloadAgent(Context context) {
		contextRef = new WeakReference<>(context);
		// An empty reference makes connectionRef.get() return null instead of throwing before
		// setConnection runs.
		connectionRef = new WeakReference<>(null);
	}

	/**
	 * Blocks until a parser signals or cmdTimeout milliseconds pass, where -1 waits without limit.
	 * A failed write or a timed-out wait sets FAIL, while a signalled wait keeps the result the
	 * parser stored. Null data or no connection returns without touching result.
	 */
	private void writeCommandToDevice(byte[] data, long cmdTimeout, long maxRetryCount) throws java.io.IOException, InterruptedException, RemoteException  {
		DeviceConnection connection = connectionRef.get();

		if (data != null && isDeviceConnected()) {
			if (deviceInfo == null || !deviceInfo.IsPOS()) {
				clearRxBuffer();
			}

			if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_WRITE)) {
				for (int i = 0; i < data.length; ++i) {
					Log.d(LOG_TAG, String.format(Locale.US, "WriteCommandToDevice : [%d][%d:%x]", i, data[i], data[i]));
				}
			}

			// Taken before writing, so a fast reply cannot signal before this thread waits:
			// signalCommand needs this lock, and await is what releases it.
			commandLock.lock();

			// Stays false unless the write succeeded and the wait completed normally.
			boolean semRet = false;
			try {
				if (connection.writeCommand(data, maxRetryCount)) {
					if (cmdTimeout == -1) {
						commandSignal.await();
						semRet = true;
					} else {
						long stime = System.currentTimeMillis();

						semRet = commandSignal.await(cmdTimeout, TimeUnit.MILLISECONDS);
						DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:"+semRet+" "+(System.currentTimeMillis() - stime)+"ms");
					}
				}
			} finally {
				if (!semRet) {
					result = AgentResult.FAIL;
				}
				commandLock.unlock();
			}

			if (result != AgentResult.SUCCESS) {
				Log.w(LOG_TAG, "========== Command failed ============");
			}
		}
	}

	/**
	 * Only an actual change resets result to NONE, and only toward a non-idle state. Entering
	 * IDLE_STATE keeps the result, which is why the parsers may call setState before assigning
	 * result.
	 */
	public final void setState(AgentState anState) {
		if (anState != state) {
			state = anState;

			if (anState != AgentState.IDLE_STATE) {
				result = AgentResult.NONE;
			}
		}
	}

	public final void setResult(AgentResult anResult) {
		result = anResult;
	}

	/**
	 * If the connection needs a wakeup, sends "W" up to six times and waits up to 500 ms after
	 * each, until a reply ends in SUCCESS. It returns true at once when no wakeup is needed, and
	 * false when there is no connection or an exception occurs.
	 */
	private boolean wakeupDevice() {
		boolean swRet = false;
		DeviceConnection connection = connectionRef.get();

		if (connection == null) {
			return false;
		}

		if (connection.isWakeupNeeded()) {
			// Done under the rxBuffer monitor so the receive thread never parses a half-reset
			// buffer, and so the wakeup replies go to the ACK/NAK parser.
			synchronized (rxBuffer) {
				rxBuffer.clear();
				setState(AgentState.COMMAND_STATE);
			}

			commandLock.lock();
			try {
				int wakeupCount = 0;
				int count = 6;

				do {
					if(isDeviceConnected()) {
						DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER, LOG_TAG, "WakeupKDC");
						if(connection.writeCommand("W".getBytes(), 10)){
							wakeupCount++;
						}

						long stime = System.currentTimeMillis();
						boolean semRet = commandSignal.await(500, TimeUnit.MILLISECONDS);
						DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:" + semRet + " " + (System.currentTimeMillis() - stime) + "ms");
					}

					// Each successful write may draw its own reply, so the extra replies are
					// drained. With wakeupCount 3, it waits up to twice more and stops early when
					// a wait ends with no new ACK or NAK.
					if (result == AgentResult.SUCCESS) {
						while (wakeupCount > 1 && isDeviceConnected()) {
							--wakeupCount;
							setState(AgentState.COMMAND_STATE);

							long stime = System.currentTimeMillis();
							boolean semRet = commandSignal.await(500, TimeUnit.MILLISECONDS);
							DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdCond ret:" + semRet + " " + (System.currentTimeMillis() - stime) + "ms");

							if (result == AgentResult.NONE) {
								break;
							}
						}
						swRet = true;
					} else if (result == AgentResult.FAIL) {
						setState(AgentState.COMMAND_STATE);
					}

					count--;

				} while (isDeviceConnected() && count > 0 && !swRet);

			} catch (java.io.IOException | RemoteException | NullPointerException e) {
				e.printStackTrace();
				swRet = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
				swRet = false;
				// Restores the interrupt flag that await cleared, so the caller can still see the
				// interrupt.
				Thread.currentThread().interrupt();
			} finally {
				commandLock.unlock();
			}

			// Leaving COMMAND_STATE sends later bytes to the frame parser and makes isBusy return
			// false.
			setState(AgentState.IDLE_STATE);
		} else {
			swRet = true;
		}

		return swRet;
	}

	@Override
	public void initialize(Context context) {
		contextRef = new WeakReference<>(context);
	}

	@Override
	public void addDeviceListener(DeviceDataListener listener) {
		listenerRef = new WeakReference<>(listener);
	}

	private boolean isDeviceConnected() {
		DeviceConnection connection = connectionRef.get();
		return connection != null && connection.isConnected();
	}

	@Override
	public void setConnection(DeviceConnection connection) {
		connectionRef = new WeakReference<>(connection);
		if (connection != null) {
			connection.setDataListener(this);
		}
	}

	@Override
	public void onHandleReceivedData(byte[] data, int length) {
		// Nothing in this class parses bytes from POS devices, so no parser here signals a command
		// waiting on them.
		if (deviceInfo != null && deviceInfo.IsPOS()) {
			ignoreReceivedData(data, length);
		} else {
			routeReceivedData(data, length);
		}
	}

	@Override
	public void applyDeviceInfo(KDCDeviceInfo deviceInfo, DelimiterSettings deviceSettings) {
		this.deviceInfo = deviceInfo;
		this.deviceSettings = deviceSettings;
	}

	@Override
	public void reset() {
		clearRxBuffer();
	}

	private void clearRxBuffer() {
		synchronized (rxBuffer) {
			rxBuffer.clear();
		}
	}

	@Override
	public CommandResult createCommandResult(Command command) {
		return new CommandResult(command);
	}

	/**
	 * Send a command to the device and wait for its response.
	 *
	 * @param command the command to send
	 * @return CommandResult with success/failure and response payload
	 */
	@Override
	public CommandResult openSession(Command command) {
		// POS devices get 10 s and others 3 s, and a command timeout of 0 selects this default;
		// for example, 0 on a non-POS device waits up to 3000 ms.
		long defaultCmdTimeout = deviceInfo != null && deviceInfo.IsPOS() ? 10000L : 3000L;
		long cmdTimeout = command.getTimeout() != 0 ? command.getTimeout() : defaultCmdTimeout;
		int maxRetryCount = command.getMaxRetryCount();
		boolean wakeupRequired = command.isWakeupRequired();
		// After a failed wakeup the write is skipped, and the setState below resets result to
		// NONE, so the result reports failure.
		boolean proceed = !wakeupRequired || wakeupDevice();

		synchronized (responseLock) {
			lastResponse = null;
		}

		// Set before writing so the reply goes to the ACK/NAK parser.
		setState(AgentState.COMMAND_STATE);

		if (proceed) {
			try {
				writeCommandToDevice(command.getData(), cmdTimeout, maxRetryCount);
			} catch (IOException | RemoteException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				ThreadUtil.handleInterrupt(e);
			}
		} else {
			Log.w(LOG_TAG, "========== Wakeup kdc failed ============");
		}

		CommandResult commandResult = new CommandResult(command);
		commandResult.success = result == AgentResult.SUCCESS;

		synchronized (responseLock) {
			commandResult.response = lastResponse;
			lastResponse = null;
		}

		// If no reply ended the command, state is still COMMAND_STATE, so the partial buffer is
		// dropped and the agent goes idle; a parsed reply has already done both.
		synchronized (rxBuffer) {
			if (state == AgentState.COMMAND_STATE) {
				rxBuffer.clear();
				setState(AgentState.IDLE_STATE);
			}
		}

		return commandResult;
	}

	/**
	 * Does not set a state or wait, so any reply goes to whichever parser the current state
	 * selects.
	 */
	@Override
	public void execCommandNoWait(Command command) {
		DeviceConnection connection = connectionRef.get();
		byte[] data = command.getData();

		if (command.isWakeupRequired()) {
			wakeupDevice();
			clearRxBuffer();
		}

		if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_WRITE)) {
			for (int i = 0; i < data.length; ++i) {
				Log.d(LOG_TAG, String.format(Locale.US, "execCommandNoWait : [%d][%d:%x]", i, data[i], data[i]));
			}
		}

		try {
			if (isDeviceConnected()) {
				connection.writeCommand(data, command.getMaxRetryCount());
			}
		} catch (IOException | RemoteException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			ThreadUtil.handleInterrupt(e);
		}
	}

	/**
	 * Collects a command response; an ACK or NAK as the last received byte ends it.
	 */
	public final void parseCommandResponse(byte[] data, int length) {
		// An ACK or NAK in the middle of a chunk is kept as data. For example, a 3-byte chunk
		// 'O','K',0x40 gives SUCCESS with response 'O','K', and a lone 0x40 gives SUCCESS with a
		// null response.
		for (int i = 0; length > i; i++) {
			byte value = data[i];
			rxBuffer.append(value);

			if ((value == NAK_BYTE || value == ACK_BYTE) && length == i + 1) {
				setState(AgentState.IDLE_STATE);
				result = value == ACK_BYTE ? AgentResult.SUCCESS : AgentResult.FAIL;

				synchronized (responseLock) {
					byte[] response;
					if (rxBuffer.size() > 1) {
						// Response without the trailing ACK/NAK byte
						response = rxBuffer.getBytes(0, rxBuffer.size() - 1);
					} else {
						response = null;
					}
					lastResponse = response;
				}

				rxBuffer.clear();
				signalCommand();
			}
		}
	}

	/**
	 * Collects an STX-framed download response whose length is read from bytes 1-2.
	 */
	public final void parseDownloadData(byte[] data, int length) {
		int index = 0;

		// The number of bytes already buffered picks the step: 0 waits for STX (value 2) and drops
		// anything else, 1 and 2 take the length bytes, and any larger count copies the frame
		// body.
		while (length > index) {
			int bufferSize = rxBuffer.size();

			if (bufferSize == 0) {
				byte stx = data[index];
				if (stx != 2) {
					DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER, LOG_TAG,
							String.format(Locale.US, "Invalid Data Received(0) [%d:0x%x]", stx, data[index]));
					rxBuffer.clear();
				} else {
					rxBuffer.append(stx);
				}
			} else if (bufferSize == 1) {
				rxBuffer.append(data[index]);
			} else if (bufferSize == 2) {
				rxBuffer.append(data[index]);
				// Advanced here because the continue skips the shared increment at the loop's end.
				index++;
				// Total frame length: length field value plus 5 framing bytes
				expectedLength = ByteUtils.unsignedBytesToInt(new byte[]{rxBuffer.get(1), rxBuffer.get(2)}) + 5;
				continue;
			} else {
				// Copies only what the frame still needs, leaving any following frame's bytes for
				// the next pass; with expectedLength 15, 6 bytes buffered and 20 remaining, num is
				// 9.
				int num = Math.min(length - index, expectedLength - rxBuffer.size());
				DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER, LOG_TAG,
						"Index: " + index + " lenOfMessage: " + expectedLength + " rxBuffer.size(): " + rxBuffer.size() + " num: " + num);

				if (num > 0) {
					rxBuffer.write(data, index, rxBuffer.size(), num);
					index += num;
				} else {
					// num is 0 or less only once the buffer has reached expectedLength; stepping
					// one byte keeps the loop moving.
					index++;
				}

				if (rxBuffer.size() == expectedLength) {
					// If FrameBuffer's check fails, the frame is dropped and result is left
					// unchanged, so the waiting caller times out and records FAIL.
					if (rxBuffer.isValidFrame()) {
						setState(AgentState.IDLE_STATE);
						result = AgentResult.SUCCESS;

						synchronized (responseLock) {
							lastResponse = rxBuffer.getBytes(0, expectedLength);
						}

						rxBuffer.clear();
						expectedLength = 0;
						signalCommand();
					} else {
						rxBuffer.clear();
						expectedLength = 0;
					}
				} else if (rxBuffer.size() > expectedLength) {
					Log.e(LOG_TAG, "rxBuffer overflowed. clear.");
					rxBuffer.clear();
					expectedLength = 0;
				}
				continue;
			}

			index++;
		}
	}

	@Override
	public boolean isBusy() {
		return state != AgentState.IDLE_STATE;
	}

	/**
	 * Like openSession but in DOWNLOAD_STATE, with no wakeup and a fixed 3 s timeout; the response
	 * keeps the full frame, including its framing bytes.
	 */
	@Override
	public DownloadResult download(DownloadCommand command) {
		DownloadResult downloadResult = new DownloadResult(command);

		setState(AgentState.DOWNLOAD_STATE);

		try {
			long maxRetryCount = command.getMaxRetryCount();
			writeCommandToDevice(command.getData(), 3000L, maxRetryCount);
		} catch (IOException | RemoteException e) {
			e.printStackTrace();
			// Prevents a failed write from returning a response left over from earlier.
			synchronized (responseLock) {
				lastResponse = null;
			}
		} catch (InterruptedException e) {
			ThreadUtil.handleInterrupt(e);
			synchronized (responseLock) {
				lastResponse = null;
			}
		}

		synchronized (responseLock) {
			downloadResult.response = lastResponse;
			lastResponse = null;
		}

		downloadResult.success = result == AgentResult.SUCCESS;

		synchronized (rxBuffer) {
			if (state == AgentState.DOWNLOAD_STATE) {
				rxBuffer.clear();
				setState(AgentState.IDLE_STATE);
			}
		}

		return downloadResult;
	}

	/**
	 * Returns a new result without sending anything to the device; execFrameCommand does the same.
	 */
	@Override
	public ProtocolResponse execFrameCommandNoWait(FrameCommand command) {
		return new ProtocolResponse(command);
	}

	@Override
	public void signalCommand() {
		DebugLog.logDebug(KDCConstants.DebugCategory.KDC_READER_LOCK, LOG_TAG, "cmdLock cnt:" + commandLock.getHoldCount());
		// Condition.signalAll requires this lock, and the lock is free while the writer is inside
		// await.
		commandLock.lock();
		try {
			commandSignal.signalAll();
		} finally {
			commandLock.unlock();
		}
	}

	@Override
	public ProtocolResponse execFrameCommand(FrameCommand command) {
		return new ProtocolResponse(command);
	}

	private void routeReceivedData(byte[] data, int length) {
		if (DebugLog.isLoggable(KDCConstants.DebugCategory.KDC_READER_READ)) {
			for (int i = 0; i < length; i++) {
				Log.d(LOG_TAG, "Received: ".concat(String.format("[%d][%d:0x%x]", i, data[i], data[i])));
			}
			Log.d(LOG_TAG, String.format("[State: " + state + "][Length: %d]", length));
		}

		// Holding this monitor keeps parsing from interleaving with the clear-and-idle steps in
		// openSession and download.
		synchronized (rxBuffer) {
			if (state == AgentState.COMMAND_STATE) {
				parseCommandResponse(data, length);
			} else {
				parseDownloadData(data, length);
			}
		}
	}

	/** Data received from POS devices is not processed here. */
	private void ignoreReceivedData(byte[] data, int length) {
	}

	@Override
	public void release() {
	}
}
