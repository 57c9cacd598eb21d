/*
 * Checks a remote text file for a newer version and drives the upgrade through UpgradeHelper,
 * showing progress in one shared ProgressDialog. A button click shows the dialog and starts
 * detection. The helper then calls back onSuccess, onProgress, onFailed and onComplete, with a
 * request type that tells detection apart from download. A detection result is parsed as JSON and
 * compared with a fixed current version string, and only a newer remote version leads to the
 * helper's upgrade prompt.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.App;
import com.galnelia.upgrade.fast.OnUpgradeListener;
import com.galnelia.upgrade.fast.UpgradeHelper;
import com.galnelia.upgrade.fast.models.LastVersionInfo;
import com.galnelia.upgrade.fast.models.RequestType;
import com.galnelia.upgrade.fast.utils.MyJson;

/**
 * 在线升级Activity
 */
public class ConfigOnLineLevelUpActivity extends Activity implements View.OnClickListener,OnUpgradeListener {

	private Button btnUpgrade = null ;
	private EditText editTextVersion = null ;
	
	private ProgressDialog progressDlg = null ;
	private UpgradeHelper upgradeHelper = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		initView() ;
		// initView must run before this, because every listener callback writes to the dialog it
		// creates.
		upgradeHelper = new UpgradeHelper(this) ;
		upgradeHelper.setOnUpgradeListener(this);
	}

	@Override
	protected void onDestroy() {
		// 升级检测或下载仍在进行时,不再回调已关闭的界面
		upgradeHelper.setOnUpgradeListener(null);
		// The dialog is hidden, dismissed and cleared so it does not outlive the closed window.
		if(progressDlg != null){
			if(progressDlg.isShowing()) progressDlg.hide();
			progressDlg.dismiss();
			progressDlg = null ;
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUpgrade:
			// The dialog stays up until onComplete hides it.
			progressDlg.setMessage("正在检测新版本...");
			progressDlg.show();
			String hostUrl = "http://upgrade.example:1007/Android/ScrapMetals-Android/ScrapMetals-Android.txt";
			upgradeHelper.detect(hostUrl);
			break;
		}
	}

	public void onSuccess(int reqType, String res) {
		if(reqType == RequestType.Download){
			// A download's first success callback resets the message to 0 percent; later values
			// come through onProgress.
			progressDlg.setMessage("正在下载["+ "0" +"%]...");//第一次进度
			progressDlg.show();
		}else{
			//检测版本
			try{
				LastVersionInfo lastVersion = MyJson.fromJson(res, LastVersionInfo.class);
				String curVersion = "1.0.0.190";
				// cmpVersions above zero means the remote version is newer, while equal or older
				// versions only show a toast. A malformed response or null fields throw into the
				// catch below.
				if(upgradeHelper.cmpVersions(lastVersion.version,curVersion) > 0){
					upgradeHelper.showUpgradeMsgBox(lastVersion);
				}else{
					toast("当前已是最新版本");
				}
			}catch(Exception x){
				x.printStackTrace();
				toast("升级失败，请重试");
			}
		}
	}

	public void onFailed(int reqType, String errMsg) {
		toast(errMsg);
	}

	public void onProgress(int reqType, String res) {
		if(reqType == RequestType.Download){
			// Only download progress changes the text; detection progress is ignored.
			progressDlg.setMessage("正在下载["+ res +"]...");
		}
	}
	
	public void onComplete(int reqType) {
		progressDlg.hide();
	}

	private void initView(){
		setContentView(R.layout.config_onlinelevelup) ;
		setTitle("在线升级示例-Fast V" + App.getVersion());
		btnUpgrade = (Button)findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(this);
		progressDlg= new ProgressDialog(this) ;
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//Time
		Time time = new Time();
		time.setToNow();
		//SVN
		String comment = "SVN："+ "https://svn.example/svn/AndroidLibs/UpgradeFast" +"\n\n详细介绍及使用方法见工程中 README.TXT\n\n"+
						 "示例软件有限公司(C)";
		((TextView)findViewById(R.id.textViewMemo)).setText(comment+time.year);
	}
	
	private void toast(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
}
