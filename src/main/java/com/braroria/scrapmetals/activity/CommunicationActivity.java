/*
 * Runs one communication job with the server on a background thread and shows its progress
 * messages on this screen. The int extra "type" picks the job: 1 uploads trade information, 2
 * activates the device and 3 syncs the date and time. An optional string extra "param" is passed
 * to the upload. setView reads both extras before executeComTask starts the work. COM reports
 * through the task's onComListener, which posts each status to the handler. Status 0 only updates
 * the text, while 1 or -1 hides the progress bar, shows the OK button and asks the static reload
 * listener to refresh.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.idal.OnComListener;
import com.braroria.scrapmetals.idal.OnReloadListListener;
import com.braroria.scrapmetals.publib.COM;
import com.braroria.scrapmetals.publib.PubUtils;

import java.util.concurrent.ExecutionException;

public class CommunicationActivity extends Activity implements
		View.OnClickListener {
	private COM com = null;
	private TextView txtMsg = null;
	private ProgressBar pbCom = null;
	private Button btnOK = null;

	/**
	 * Stays 1 when the intent has no "type" extra, so a launch with no extras uploads with an
	 * empty param.
	 */
	private int comType = 1; // 通信类型: 1:通信交易 2:通信激活 3:同步日期
	private String param = "";
	/**
	 * Static, so one registered listener serves every launch of this screen until it is replaced.
	 */
	private static OnReloadListListener onReloadListListener = null;

	/**
	 * @param reloadListListener
	 *            the reloadListListener to set
	 */
	public static void setOnReloadListListener(
			OnReloadListListener reloadListListener) {
		onReloadListListener = reloadListListener;
	}

	/**
	 * Created on the main thread, so messages sent from the background task are handled on the UI
	 * thread, where the views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				txtMsg.setText(msg.getData().getString("message"));
				break;
			case -1:
			case 1:
				txtMsg.setText(msg.getData().getString("message"));
				pbCom.setVisibility(View.GONE);
				btnOK.setVisibility(View.VISIBLE);
				// 重新加载交易小票信息
				try {
					onReloadListListener.onReloadList();
				} catch (Exception ex) {
					// 未设置监听器时忽略
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.communication_activity);

		setView();
		executeComTask();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		com = null;
		super.onDestroy();
	}

	private void setView() {
		WindowManager wm = getWindowManager();
		// Sets the window width to the display width in pixels.
		int width = wm.getDefaultDisplay().getWidth();
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		getWindow().setAttributes(lp);

		txtMsg = (TextView) findViewById(R.id.txtMsg);
		pbCom = (ProgressBar) findViewById(R.id.pbCom);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		// Hidden until a final status of 1 or -1 arrives, so the screen cannot be closed with it
		// while the job runs.
		btnOK.setVisibility(View.GONE);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			if(bundle.containsKey("type")){
				comType = bundle.getInt("type");		//通信类型
			}
			if(bundle.containsKey("param")){
				param = bundle.getString("param");		//通信参数
			}
		}
	}

	private void executeComTask() {
		try {
			// The task is registered as COM's listener before execute, so status reports raised
			// during doInBackground reach the handler.
			CommunicationTast comTask = new CommunicationTast();
			com = new COM(this);
			com.setOnComListener(comTask);
			comTask.execute();
		} catch (InterruptedException e) {
			PubUtils.errorBox(CommunicationActivity.this, e.getMessage());
		} catch (ExecutionException e) {
			PubUtils.errorBox(CommunicationActivity.this, e.getMessage());
		} catch (Exception e) {
			PubUtils.errorBox(CommunicationActivity.this, e.getMessage());
		}
	}

	class CommunicationTast extends AsyncTask<Void, Void, Void> implements
			OnComListener {

		@Override
		protected Void doInBackground(Void... params) {
			// A type other than 1, 2 or 3 runs no job and posts no status, which leaves the
			// progress bar visible and the OK button hidden.
			if(comType==1){			//通信交易
				com.uploadTradeInfo(CommunicationActivity.this, param);
			}
			if(comType==2){			//注册激活
				com.activeDevice(CommunicationActivity.this);
			}
			if(comType==3){			//同步日期
				com.syncDateTime(CommunicationActivity.this);
			}
			return null;
		}

		@Override
		public void onComListener(int states, String message) {
			// Message.what carries the status code and the "message" key carries the text that
			// handleMessage shows.
			Message msg = new Message();
			Bundle msgData = new Bundle();
			msgData.putString("message", message);
			msg.what = states;
			msg.setData(msgData);
			handler.sendMessage(msg);
		}
	}

}
