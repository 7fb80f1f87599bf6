/*
 * OkHttp WebSocket listener that turns socket events into the status changes the request side
 * waits on. onOpen marks the socket READY, send encodes the payload with the request's converter
 * and sets WAIT, and a text message is decoded into result before status becomes DONE. Closing,
 * closed and failure each invalidate the listener, record a code and set DONE or FAIL. Every
 * change that ends a wait is made while holding the monitor and followed by notify, so a thread in
 * monitor.wait wakes before its timeout. Binary messages are only logged.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import android.util.Log;

import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import org.springframework.http.HttpStatus;

public class AuthSpringAndroidWebSocket<RESULT, T> extends CustomeWebSocketListener<RESULT, T> {

	/**
	 * Used only for its converters: encoding outgoing payloads and decoding text replies.
	 */
	private final BaseSpiceRequest baseSpiceRequest;

	public AuthSpringAndroidWebSocket(final BaseSpiceRequest baseSpiceRequest, final Class<RESULT> clazz, T data, String url) {
		super(clazz, data, url);

		this.baseSpiceRequest = baseSpiceRequest;
	}

	@Override
	public void onClosed(final WebSocket webSocket, final int code, final String reason) {
		invalidate(); // per open one time.
		if (Settings.isLogCatEnable()) {
			Log.i("WSclient", "closed code="+ code + "(" + reason + ")url:" + getTag());
		}
		// The close code is stored even though status becomes DONE, e.g. 1000 for a normal close.
		failCode= code;
		try {
			synchronized (monitor) {
				status = WsStatus.DONE;
				monitor.notify();
			}
		} catch (Exception exc) {
		}
	}

	@Override
	public void onClosing(WebSocket webSocket, final int code, String reason) {
		invalidate(); // per open one time.
		if (Settings.isLogCatEnable()) {
			Log.i("WSclient", "closing code="+ code + " url:" + getTag());
		}
		failCode= code;
		try {
			synchronized (monitor) {
				status = WsStatus.DONE;
				monitor.notify();
			}
		} catch (Exception exc) {
		}
	}

	@Override
	public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
		invalidate(); // per open one time.
		if (Settings.isLogCatEnable()) {
			Log.i("WSclient", "failure url:" + getTag());
		}
		// With a handshake response its HTTP code is kept, e.g. 401; a failure with no response,
		// such as a network error, records 400.
		if (response != null) {
			this.failCode = response.code();
		} else {
			this.failCode = HttpStatus.BAD_REQUEST.value();
		}
		try {
			synchronized (monitor) {
				status = WsStatus.FAIL;
				monitor.notify();
			}
		} catch (Exception exc) {
		}
	}

	@Override
	public void onMessage(WebSocket webSocket, final String text) {
		if (Settings.isLogCatEnable()) {
			Log.i("WSclient", "response (" + calcResponsePartTime() + "ms) url:" + getTag());
		}
		try {
			calcResponsePartTime(); // reset...
			result = (RESULT) baseSpiceRequest.okHttpDecodeWsTextConverter(text, responseType);
			if (Settings.isLogCatEnable()) {
				Log.i("WSclient decode", "(" + calcResponsePartTime() + "ms) url:" + getTag());
			}
			// A decoded reply sets 200, replacing any earlier code.
			this.failCode = HttpStatus.OK.value();
		} catch (Exception ex) {
			// On a decode error the status is not set to DONE here, so this path does not notify
			// the waiting request.
			throw new RuntimeException(ex);
		}
		try {
			synchronized (monitor) {
				status = WsStatus.DONE;
				monitor.notify();
			}
		} catch (Exception exc) {
		}
	}

	@Override
	public void onMessage(WebSocket webSocket, ByteString bytes) {
		if (Settings.isLogCatEnable()) {
			Log.i("WSclient", "response bytes, url:" + getTag());
		}
	}

	@Override
	public void onOpen(WebSocket webSocket, final Response response) {
		if (Settings.isLogCatEnable()) {
			Log.i("WSclient", "open url:" + getTag());
		}
		// No notify is needed because the request thread polls this volatile status rather than
		// waiting on the monitor.
		status = WsStatus.READY;
		setWebSocket(webSocket);
	}

	@Override
	public boolean send(T data) throws IOException {
		// The base method records the payload.
		super.send(data);
		if (data == null) {
			// Null data sends nothing and leaves the status unchanged.
			return true;
		} else {
			// WAIT is set before sending so a fast reply that sets DONE is not overwritten
			// afterwards.
			status = WsStatus.WAIT;
			String text = baseSpiceRequest.okHttpEncodeBodyConverter(data);
			// OkHttp returns false when the message cannot be queued, such as after the socket
			// started closing.
			return webSocket.send(text);
		}
	}
}
