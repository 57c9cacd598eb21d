/*
 * Callbacks that HttpRequestHandler invokes on its looper thread, one per posted message.
 */
package com.galnelia.upgrade.fast.http;

public interface OnHttpRequestListener {
	public void onSuccess(HttpResponse res);

	public void onProgress(HttpResponse res);

	public void onFailed(HttpResponse res);

	public void onComplete();

}
