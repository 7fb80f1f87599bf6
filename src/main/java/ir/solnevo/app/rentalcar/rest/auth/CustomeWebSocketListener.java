/*
 * Base WebSocket listener holding the state shared by a request thread and the socket callbacks: a
 * volatile status moving from INIT through READY and WAIT to DONE or FAIL, the decoded result, a
 * fail code, and a private monitor for wait and notify. The valid and cancel flags only ever
 * switch one way, and the request reads them to decide whether to reuse the listener.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import java.io.IOException;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public abstract class CustomeWebSocketListener<RESULT, T> extends WebSocketListener {

	public enum  WsStatus {
		INIT,
		READY,
		WAIT,
		DONE,
		FAIL
	}
	/**
	 * Volatile because it is written on the socket thread and polled on the request thread.
	 */
	protected volatile WsStatus status = WsStatus.INIT;
	private boolean valid = true;
	private boolean cancel = false;

	protected final Class<RESULT> responseType;
	/**
	 * Each listener owns its monitor, so notify only wakes the request waiting on this socket.
	 */
	protected final Object monitor;
	protected RESULT result;
	protected T sendData;
	protected int failCode;
	WebSocket webSocket;
	protected String tag;
	private long responsePartTime = System.currentTimeMillis();


	public CustomeWebSocketListener(final Class<RESULT> responseType, T sendData, String tag) {
		this.responseType = responseType;
		this.monitor = new Object();
		this.sendData = sendData;
		this.tag = tag;
	}

	public Object getMonitor() {
		return monitor;
	}

	public RESULT getResult() {
		return result;
	}

	public WsStatus getStatus() {
		return status;
	}

	public int getFailCode() {
		return failCode;
	}

	public T getSendData() {
		return sendData;
	}

	public String getTag() {
		return tag;
	}

	public WebSocket getWebSocket() {
		return webSocket;
	}

	protected void setWebSocket(WebSocket webSocket) {
		this.webSocket = webSocket;
	}

	/**
	 * Only records the payload and reports nothing sent; subclasses perform the actual send.
	 */
	public boolean send(T data) throws IOException {
		sendData = data;
		return false;
	}

	public void invalidate() {
		valid = false;
	}

	public void cancel() {
		cancel = true;
	}

	public boolean isCancel() {
		return cancel;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Returns milliseconds since the previous call or construction and restarts the clock; calls
	 * at 100 and 350 ms make the second return 250.
	 */
	public long calcResponsePartTime() {
		long diff = System.currentTimeMillis() - responsePartTime;
		responsePartTime = System.currentTimeMillis();
		return diff;
	}
}
