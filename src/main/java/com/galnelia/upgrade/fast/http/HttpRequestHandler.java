/*
 * Delivers messages posted by HttpRequestThread to an OnHttpRequestListener on the looper thread
 * this handler was bound to. Each message code maps to one callback, and for the three codes that
 * carry a payload, msg.obj is cast to HttpResponse.
 */
package com.galnelia.upgrade.fast.http;

import android.os.Handler;
import android.os.Message;

public class HttpRequestHandler extends Handler {

	/**
	 * May be null; every dispatch then does nothing, so messages are consumed silently.
	 */
	private OnHttpRequestListener listener = null;

	public HttpRequestHandler(OnHttpRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Unknown codes fall into default and are dropped.
		switch (msg.what) {
		case HttpRequestThread.MSG_HTTP_SUCCESS:
			success((HttpResponse) msg.obj);
			break;
		case HttpRequestThread.MSG_HTTP_PROGRESS:
			progress((HttpResponse) msg.obj);
			break;
		case HttpRequestThread.MSG_HTTP_FAILED:
			failed((HttpResponse) msg.obj);
			break;
		case HttpRequestThread.MSG_HTTP_COMPLETE:
			complete();
			break;
		default:
			break;
		}
	}

	private void success(HttpResponse res) {
		if (listener != null) {
			listener.onSuccess(res);
		}
	}

	private void progress(HttpResponse res) {
		if (listener != null) {
			listener.onProgress(res);
		}
	}

	private void failed(HttpResponse res) {
		if (listener != null) {
			listener.onFailed(res);
		}
	}

	private void complete() {
		if (listener != null) {
			listener.onComplete();
		}
	}

}
