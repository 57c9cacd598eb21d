/*
 * Runs HTTP GET, form POST and file downloads with OkHttp, and reports each outcome as a message
 * code plus an HttpResponse posted through an HttpRequestHandler, so the listener runs on the
 * handler's looper thread. Each request first calls checkNetwork, which posts FAILED itself when
 * the network is unusable. get and post block the caller on execute() and send COMPLETE in
 * finally. Downloads are enqueued, and their callbacks send SUCCESS, then PROGRESS while saveFile
 * writes to the download directory, then COMPLETE. setOnHttpRequestListener must be called before
 * any request, since without a handler every message is dropped.
 */
package com.galnelia.upgrade.fast.http;

import android.content.Context;
import android.content.DialogInterface;

import com.galnelia.upgrade.fast.utils.MyFile;
import com.galnelia.upgrade.fast.utils.MyNetwork;
import com.galnelia.upgrade.fast.utils.MyUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequestThread extends Thread {
	// ---------------------------------------------------------------------------------------------
	// http消息类型定义
	// ---------------------------------------------------------------------------------------------
	public static final int MSG_HTTP_SUCCESS = 0x00;
	/**
	 * These codes are shared with HttpRequestHandler.handleMessage; a new code must be handled
	 * there too, or it lands in default and is ignored.
	 */
	public static final int MSG_HTTP_PROGRESS = 0x01;
	public static final int MSG_HTTP_FAILED = 0x02;
	public static final int MSG_HTTP_COMPLETE = 0x03;

	// ---------------------------------------------------------------------------------------------
	// http处理相关
	// ---------------------------------------------------------------------------------------------
	private OkHttpClient httpClient = null;
	private Context context = null;
	/**
	 * Seconds, used as the OkHttp connect timeout and also passed to MyNetwork.connect in
	 * checkNetwork.
	 */
	private int httpTimeout = 10;

	// ---------------------------------------------------------------------------------------------
	// 网络请求回调函数
	// ---------------------------------------------------------------------------------------------
	private HttpRequestHandler handler = null;
	private OnHttpRequestListener listener = null;

	// ---------------------------------------------------------------------------------------------
	// 构造
	// ---------------------------------------------------------------------------------------------
	public HttpRequestThread(Context context) {
		this.context = context;
		this.httpClient = new OkHttpClient();
		// Only the connect timeout is set; read and write timeouts keep the client's defaults.
		this.httpClient.setConnectTimeout(this.httpTimeout, TimeUnit.SECONDS);

	}

	// ---------------------------------------------------------------------------------------------
	// 设置界面控件控制回调函数
	// ---------------------------------------------------------------------------------------------
	public void setOnHttpRequestListener(OnHttpRequestListener listener) {
		this.listener = listener;
		// The handler is built without a Looper argument, so it binds to the calling thread's
		// Looper; call this from a thread that has one, such as the UI thread, where the callbacks
		// will then run. Calling it again replaces both the listener and the handler.
		this.handler = new HttpRequestHandler(this.listener);
	}

	// ---------------------------------------------------------------------------------------------
	// 线程run函数
	// ---------------------------------------------------------------------------------------------
	@Override
	public void run() {
		super.run();
	}

	// ---------------------------------------------------------------------------------------------
	// http get方式请求
	// ---------------------------------------------------------------------------------------------
	protected void get(String url) throws Exception {
		try {
			// （0）检测网络状态
			if (!checkNetwork()) {
				// The return still runs finally, so the listener gets FAILED from checkNetwork
				// followed by COMPLETE.
				return;
			}
			// （1）执行http请求，获取返回结果
			Request req = new Request.Builder().url(url).build();
			// execute() blocks the calling thread until the response arrives or the call throws.
			Response res = httpClient.newCall(req).execute();
			if (res.isSuccessful()) {
				// string() reads the whole body into memory and closes it.
				success(new HttpResponse(0, "网络请求成功", res.body().string()));
			} else {
				// Closing the unread body releases the connection; errorCode carries the HTTP
				// status, for example 404.
				res.body().close();
				failed(new HttpResponse(res.code(), "网络请求失败，请重试"));
			}
		} catch (Exception x) {
			// RET_HTTP_ERROR marks an exception. The listener gets FAILED and the exception is still
			// rethrown, so the caller sees it too. COMPLETE is sent in finally either way.
			failed(new HttpResponse(MyNetwork.RET_HTTP_ERROR, "网络请求失败，请重试"));
			x.printStackTrace();
			throw x;
		} finally {
			complete();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// http post方式请求
	// ---------------------------------------------------------------------------------------------
	protected void post(String url, Map<String, String> args) throws Exception {
		try {
			// （0）检测网络状态
			if (!checkNetwork()) {
				return;
			}
			// （1）表单数据设置
			// 可以使用HashMap<String,String>等数据结构传递，然后再根据创建请求RequestBody
			// 如果网络请求需要携带参数为比如 username,password,则以对形式存放
			// 添加form提交参数
			Request req = null;
			// Each entry becomes one form-encoded field, in the map's iteration order.
			if (args != null && args.size() > 0) {
				FormEncodingBuilder builder = new FormEncodingBuilder();
				Iterator<Map.Entry<String, String>> iter = args.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					builder.add(entry.getKey().toString(),
							entry.getValue().toString());
				}
                req = new Request.Builder().url(url).post(builder.build()).build();
			}else{
                req = new Request.Builder().url(url).post(null).build();
            }
			// （2）执行http请求，获取返回结果
			Response res = httpClient.newCall(req).execute();
			if (res.isSuccessful()) {
				success(new HttpResponse(0, "网络请求成功", res.body().string()));
			} else {
				res.body().close();
				failed(new HttpResponse(res.code(), "网络请求失败，请重试"));
			}
		} catch (Exception x) {
			failed(new HttpResponse(MyNetwork.RET_HTTP_ERROR, "网络请求失败，请重试"));
			x.printStackTrace();
			throw x;
		} finally {
			// COMPLETE follows SUCCESS or FAILED on every exit, including the early return after a
			// failed network check.
			complete();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 下载文件，异步下载
	// ---------------------------------------------------------------------------------------------
	protected void downloadFileAsync(final String fileUrl, final String saveAsFileName) throws Exception {
		// This method sends no COMPLETE of its own; COMPLETE comes from downloadFile or saveFile
		// once a download starts, so a failed network check leaves the listener with FAILED only.
		try {
			// （0）检测网络状态
			if (checkNetwork()) {
				// （1）判断是否WIFI状态
				if (MyNetwork.isWiFi(context)) {
					downloadFile(fileUrl, saveAsFileName);
				} else {
					// （2）对话框提示
					String msg = "当前网络环境不是WiFi，建议在WiFi环境下下载文件，否则会产生较大数据流量！是否要继续下载？";
					// The download starts only from the positive button; no listener is given for
					// the negative one.
					MyUtils.confirmDialog(context, "注意", msg, "继续下载", "取消下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadFile(fileUrl, saveAsFileName);
						}
					}, null);
				}

			}
		} catch (Exception x) {
			failed(new HttpResponse(MyNetwork.RET_HTTP_ERROR, "下载失败，请重新下载"));
			x.printStackTrace();
			throw x;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 检测网络连接
	// ---------------------------------------------------------------------------------------------
	protected boolean checkNetwork() throws Exception {
		try {
			// （0）检测网络
			int netRet = MyNetwork.connect(context, httpTimeout);
			// No network and a timeout get specific messages and any other failure gets a generic
			// one, each sent as FAILED with that value as errorCode.
			if (netRet == MyNetwork.RET_HTTP_OK) {
				return true;
			} else {
				if (netRet == MyNetwork.RET_HTTP_NONET) {
					// Sent through sendMessage directly, which has the same effect as failed().
					sendMessage(HttpRequestThread.MSG_HTTP_FAILED, new HttpResponse(netRet, "请打开网络连接"));
				} else if (netRet == MyNetwork.RET_HTTP_TIMEOUT) {
					sendMessage(HttpRequestThread.MSG_HTTP_FAILED, new HttpResponse(netRet, "网络连接超时，请重新连接"));
				} else {
					sendMessage(HttpRequestThread.MSG_HTTP_FAILED, new HttpResponse(netRet, "网络连接失败，请检查网络设置"));
				}
			}
			return false;
		} catch (Exception x) {
			throw x;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 执行文件下载
	// ---------------------------------------------------------------------------------------------
	protected void downloadFile(final String fileUrl, final String saveAsFileName) {
		try {
			// （1）执行文件下载
			final Request req = new Request.Builder().url(fileUrl).build();
			// enqueue returns at once; OkHttp calls onResponse or onFailure on its own worker
			// thread, and the handler carries each message over to its looper thread.
			httpClient.newCall(req).enqueue(new Callback() {
				@Override
				public void onResponse(Response res) throws IOException {
					// An error status such as 404 is a failed download, and its body is not saved.
					if (!res.isSuccessful()) {
						res.body().close();
						failed(new HttpResponse(res.code(), "下载失败，请重新下载"));
						complete();
						return;
					}
					// SUCCESS is posted before any bytes are written, so a later write error
					// yields SUCCESS, then FAILED, then COMPLETE.
					success(new HttpResponse(0, "网络请求成功", ""));
					// （2）文件流读取
					saveFile(res, saveAsFileName);
				}

				@Override
				public void onFailure(Request req, IOException ex) {
					// COMPLETE is sent here because saveFile never runs on this path.
					failed(new HttpResponse(MyNetwork.RET_HTTP_ERROR, "下载失败，请重新下载"));
					complete();
				}
			});
		} catch (Exception x) {
			// Covers errors in building or enqueuing the request, such as a malformed URL; nothing
			// is rethrown.
			failed(new HttpResponse(MyNetwork.RET_HTTP_ERROR, "下载失败，请重新下载"));
			complete();
			x.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 文件存储
	// ---------------------------------------------------------------------------------------------
	protected void saveFile(Response res, String saveAsFileName) {
		InputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			// 文件流读取
			String fileDownloadPath = MyFile.getDownloadPath();
			// The directory is created first so the FileOutputStream can open the file; an
			// existing file of the same name is overwritten.
			MyFile.createDirectory(fileDownloadPath);
			inStream = res.body().byteStream();
			// This is -1 when the server sends no length.
			long contentLength = res.body().contentLength();
			File saveFile = new File(fileDownloadPath, saveAsFileName);
			outStream = new FileOutputStream(saveFile);
			// 数据拷贝
			byte[] buf = new byte[2048];
			int len = -1;
			int sum = 0;
			while ((len = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, len);
				sum += len;
				// Truncated toward zero. For example, 1024 of 4096 bytes gives 25, sent as "25%"
				// in result. Without a known length (-1) no percentage is sent.
				int percent = (int) (sum * 1.0f / contentLength * 100.0f);
				if (contentLength > 0)
					progress(new HttpResponse(0, "", percent + "%"));
			}
			outStream.flush();
		} catch (Exception x) {
			failed(new HttpResponse(MyNetwork.RET_HTTP_ERROR, "写入文件失败，请重新下载"));
			x.printStackTrace();
		} finally {
			// COMPLETE is posted before the streams close, on both the normal and the failure
			// path.
			complete();
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException x) {
				x.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// 发送消息给UI更新界面
	// ---------------------------------------------------------------------------------------------
	protected void success(HttpResponse res) {
		sendMessage(HttpRequestThread.MSG_HTTP_SUCCESS, res);
	}

	protected void progress(HttpResponse res) {
		sendMessage(HttpRequestThread.MSG_HTTP_PROGRESS, res);
	}

	protected void failed(HttpResponse res) {
		sendMessage(HttpRequestThread.MSG_HTTP_FAILED, res);
	}

	protected void complete() {
		sendMessage(HttpRequestThread.MSG_HTTP_COMPLETE);
	}

	// ---------------------------------------------------------------------------------------------
	// 给UI更新界面消息发送函数
	// ---------------------------------------------------------------------------------------------
	protected void sendMessage(int msg) {
		// COMPLETE carries no payload, so msg.obj is null.
		sendMessage(msg, null);
	}

	protected void sendMessage(int msg, HttpResponse res) {
		// With no listener set the handler is null and every message is dropped.
		if (handler != null) {
			handler.obtainMessage(msg, res).sendToTarget();
		}
	}


}
