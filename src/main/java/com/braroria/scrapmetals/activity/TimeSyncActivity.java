/*
 * Asks the server for its time and shows it beside the device's time. onCreate reads the server
 * address, port, timeout and company ID from the "config" preferences, takes the device ID, and
 * starts TimeSyncTask. The task checks the network, calls the SOAP method syncDateTime through
 * timeSync, and posts what=1 (failure) or what=2 (success) to handler. On success, the handler
 * reads the task's result, hides the progress area and fills both time fields. OK does not change
 * the clock; it only opens the system date settings so the user can set it by hand.
 */
package com.braroria.scrapmetals.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Network;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.model.WebServiceVo;
import com.braroria.scrapmetals.publib.MyDeviceUtil;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.PubWebService;

import org.kxml2.kdom.Element;

/**
 * 时间同步
 */
@SuppressLint("HandlerLeak")
public class TimeSyncActivity extends Activity implements OnClickListener {
	private TimeSyncTask task = null;

	/**
	 * This default is always replaced in onCreate, where the config default is 30.
	 */
	private String timeOut = "10";
	private String companyId = "";
	private String deviceId = "";
	private String serviceIP = "";
	private String servicePort = "";
	/**
	 * Sent as the installType header value.
	 */
	private String softwareType = "3";

	private TextView txtLocalTime = null;
	private TextView txtServiceTime = null;

	/**
	 * 后台线程通信处理
	 */
	final Handler handler = new Handler() {
		// 重写handleMessage方法,根据msg中what的值来处理收到的信息
		public void handleMessage(Message msg) {
			// A what value of 1 means no network or a failed call; it shows a warning and closes.
			// A what value of 2 means the call returned.
			switch (msg.what) {
			case 1:
				PubUtils.warningBox(HomeActivity.main,
						getString(R.string.timesync_net_conn_error_tips));
				finish();
				break;
			// 同步成功
			case 2:
				try {
					// task.get() waits for doInBackground to return, which happens right after it
					// sends this message, so the result is ready. A result shorter than 12
					// characters, such as the empty string, counts as a failed sync and closes the
					// screen.
					if (task.get() == null
							|| task.get().length() < 12) {
						PubUtils.warningBox(HomeActivity.main,
								getString(R.string.timesync_sync_error_tips));
						finish();
						break;
					}
					// The progress area is swapped for the result and the buttons.
					findViewById(R.id.layoutProgress).setVisibility(View.GONE);
					findViewById(R.id.layoutContent).setVisibility(View.VISIBLE);
					findViewById(R.id.layoutBtn).setVisibility(View.VISIBLE);

					// Local time is read when the result is shown, so it can be compared directly
					// with the server's first 12 characters.
					txtLocalTime.setText(DateTime.getNowLong());
					txtServiceTime.setText(DateTime.toLong(task.get()
							.substring(0, 12)));
				} catch (Exception e) {
					PubUtils.errorBox(HomeActivity.main,
							getString(R.string.timesync_sync_error_tips));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("时间同步");
		setContentView(R.layout.timesync_activity);

		try {
			// 读取配置参数
			SharedPreferences spConfig = getSharedPreferences("config",
					MODE_PRIVATE);

			((Button) findViewById(R.id.btnOK)).setOnClickListener(this);
			((Button) findViewById(R.id.btnCancel)).setOnClickListener(this);

			txtLocalTime = (TextView) findViewById(R.id.txtLocalTime);
			txtServiceTime = (TextView) findViewById(R.id.txtServiceTime);

			// Stored as whole seconds. timeSync multiplies it by 1000 for the SOAP call.
			timeOut = Integer.toString(spConfig.getInt("server_timeout", 30));

			serviceIP = spConfig.getString("server_ip", "");
			servicePort = spConfig.getString("server_port", "");
			companyId = spConfig.getString("company_id", "");
			deviceId = MyDeviceUtil.getDeviceId(this);

			// The task is started once per onCreate, and handler later reads its result through
			// task.
			task = new TimeSyncTask();
			task.execute();
		} catch (Exception e) {
			PubUtils.warningBox(HomeActivity.main,
					getString(R.string.timesync_sync_error_tips));
			finish();
		}
	}

	/**
	 * 捕获返回按键事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key-up is not passed to super, so the Activity's own key-up handling is skipped
		// while the screen is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 进行时间同步
	 */
	private String timeSync() throws Exception {
		try {
			WebServiceVo ws = new WebServiceVo();
			// 初始化contrl
			ws.setNameSpace("HDTY.SMBS.WebService");
			String url = "http://" + this.serviceIP + ":" + this.servicePort
					+ "/Services.asmx";
			ws.setUrl(url);
			ws.setMethodName("syncDateTime");
			ws.setSoapAction(ws.getNameSpace() + "/" + ws.getMethodName());
			// Converts seconds to milliseconds. A non-numeric timeOut would throw here, and
			// doInBackground would report it as a failure with what=1.
			ws.setTimeOut(Integer.parseInt(this.timeOut) * 1000);

			// 初始化paranList
			ws.setParaList(null);

			// 初始化header
			Element header[] = new Element[1];
			// One SOAP Header element in the service namespace, holding companyId, deviceId and
			// installType child elements.
			header[0] = new Element().createElement(ws.getNameSpace(),
					"Header");

			Element companyIdElement = new Element().createElement(ws
					.getNameSpace(), "companyId");
			companyIdElement.addChild(Element.TEXT, this.companyId);
			header[0].addChild(Element.ELEMENT, companyIdElement);
			Element deviceIdElement = new Element().createElement(ws
					.getNameSpace(), "deviceId");
			deviceIdElement.addChild(Element.TEXT, this.deviceId);
			header[0].addChild(Element.ELEMENT, deviceIdElement);
			Element installTypeElement = new Element().createElement(ws
					.getNameSpace(), "installType");
			installTypeElement.addChild(Element.TEXT, this.softwareType);
			header[0].addChild(Element.ELEMENT, installTypeElement);
			ws.setHeader(header);

			// Returns the first property of the web service result as text. handler then checks it
			// for length and takes its first 12 characters.
			return PubWebService.webService(ws).getProperty(0).toString();
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 异步时间同步类
	 */
	class TimeSyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String retStr = "";
			Message msg = null;
			try {
				msg = new Message();
				// A failed network check sends what=1 and returns "" without calling the server.
				if (!Network.checkNet(TimeSyncActivity.this,
						Integer.parseInt(timeOut))) {
					msg.what = 1;
					handler.sendMessage(msg);
					return "";
				} else {
					retStr = timeSync();
					// The message is sent before the return, and handler's task.get() waits for
					// that return.
					msg.what = 2;
					handler.sendMessage(msg);
					return retStr;
				}
			} catch (Exception e) {
				// Any failure during the call is reported like a network failure (what=1) and
				// yields "".
				msg.what = 1;
				handler.sendMessage(msg);
				return "";
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ------------------------------------
		// -- 同步时间
		// ------------------------------------
		case R.id.btnOK:
			// The server time is not applied here. The user sets the clock by hand in the system
			// screen this opens.
			Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
			startActivity(intent);
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}
}
