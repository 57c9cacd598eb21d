/*
 * Copies the app's database and photo folders on external storage into a dated backup folder, and
 * copies a chosen backup back again. A spinner lists the entries in the backup directory, and the
 * selected name is kept in `date`, which RecoverTask later reads on its background thread. Both
 * operations follow the same order: a yes/no dialog, then the button is disabled, then an
 * AsyncTask runs with a non-cancelable progress dialog, and at the end the button is re-enabled
 * and a message is shown. After a backup the spinner is rebuilt so the new folder can be chosen.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Files;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.PublicConstant;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 描述：数据备份与恢复
 */
public class BackupActivity extends Activity implements View.OnClickListener
{
	/**
	 * Names found in the backup directory, or a single placeholder entry when there are none;
	 * spinner positions index straight into this array because the adapter is built from it.
	 */
	private String[] folders = null;
	/**
	 * Name of the currently selected backup entry; stays empty until the spinner reports a
	 * selection.
	 */
	private String date = "";
	private ArrayAdapter<String> adapter;
	private Spinner spDate = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_activity);
		
		Button btnBackup = (Button) findViewById(R.id.btnBackup);
		btnBackup.setOnClickListener(this);
		
		Button btnRecover = (Button) findViewById(R.id.btnRecover);
		btnRecover.setOnClickListener(this);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		spinnerInit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnBackup:
			executeBackup();
			break;
		case R.id.btnRecover:
			executeRecover();
			break;
		}
	}
	
	/**
	 * Re-reads the directory and builds a fresh adapter on every call, so folders and the spinner
	 * always change together; runs from onCreate and again after each backup.
	 */
	private void spinnerInit() {
		getBackupDirectory();
		spDate = (Spinner)findViewById(R.id.spinnerDate);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, folders);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDate.setAdapter(adapter);
		spDate.setOnItemSelectedListener(new SpinnerSelectedListener());
	}
	
	private void getBackupDirectory() {
		String path = PublicConstant.SDPath+"ScrapMetalsBackup/";
		File dir = new File(path);
		// The filter accepts every name, so plain files in the backup directory are listed as well
		// as folders; list() returns null when the path is missing or not a directory.
		folders = dir.list(new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		            return true;
		    }
		});
		// The placeholder keeps the adapter non-empty and is later recognised by comparing against
		// the same string resource.
		if (folders==null || folders.length<=0) {
			folders = new String[] {getString(R.string.backup_nofile)}; 
		}
	}
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			// Selecting the placeholder stores its text in date and shows a tip instead of naming
			// a real backup.
			date = folders[position];
			if (date.equals(getString(R.string.backup_nofile)))
			{
				PubUtils.warningBox(BackupActivity.this, getString(R.string.backup_nofile_tip));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	private void executeBackup() {
		new AlertDialog.Builder(this).setTitle("数据备份")
		 .setMessage("确定要备份数据吗？")
		 .setPositiveButton("是", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				executeBackupTask();
			}
		}).setNegativeButton("否", null).show();
	}
	
	private void executeRecover() {
		// The confirmation appears only when this comparison with the placeholder text does not
		// match; otherwise the click does nothing.
		if (!DateTime.toLong(date).equals(getString(R.string.backup_nofile)))
		{
			new AlertDialog.Builder(this).setTitle("数据恢复")
			 .setMessage("确定要将数据恢复至"+DateTime.toLong(date)+"时的状态吗？")
			 .setPositiveButton("是", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					executeRecoverTask();
				}
			}).setNegativeButton("否", null).show();
		}
	}
	
	private void executeBackupTask() {
		// Disabling the button before starting stops a second tap from launching a parallel copy;
		// finishedBackupTask turns it back on.
		findViewById(R.id.btnBackup).setEnabled(false);
		BackupTask backupTask = new BackupTask(this);
		// The catch sees only exceptions thrown synchronously by execute(), not ones raised inside
		// doInBackground.
		try{
			backupTask.execute();
		} catch(Exception x) {
			PubUtils.messageBox(BackupActivity.this, x.getMessage());
		}
	}
	
	class BackupTask extends AsyncTask<Void, CharSequence, Void>
	{
		private ProgressDialog progressDialog = null;
		
		public BackupTask(Context ctx) {
			// The non-cancelable dialog cannot be dismissed by the user while copying; it is shown
			// in onPreExecute and dismissed in onPostExecute, both on the UI thread.
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);// 是否为不确定的进度
			progressDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			//数据库文件备份
			String srcDir = PublicConstant.SDPath+"ScrapMetals/database/";
			// The dated folder created here is what later appears as a spinner entry and becomes
			// `date` for recovery. The date is taken once, so the database and the photos of one
			// backup share a folder even when the copy runs past midnight.
			String backupDir = PublicConstant.SDPath+"ScrapMetalsBackup/"+DateTime.getNowShort(false);
			String destDir = backupDir+"/database/";
			// Each folder is copied only if it exists, so with no photo folder the backup holds
			// just the database.
			if (PubUtils.fileIsExist(srcDir)) Files.copyFolder(srcDir, destDir);
			//图片文件备份
			srcDir = PublicConstant.SDPath+"ScrapMetals/photo/";
			destDir = backupDir+"/photo/";
			if (PubUtils.fileIsExist(srcDir)) Files.copyFolder(srcDir, destDir);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the views touched by finishedBackupTask are
			// reachable here.
			progressDialog.dismiss();
			finishedBackupTask();
		}
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在备份数据，这可能需要一段时间，请耐心等待...");
			progressDialog.show();
			super.onPreExecute();
		}
	}

	private void executeRecoverTask() {
		findViewById(R.id.btnRecover).setEnabled(false);
		RecoverTask recoverTask = new RecoverTask(this);
		try{
			recoverTask.execute();
		} catch(Exception x) {
			PubUtils.messageBox(BackupActivity.this, x.getMessage());
		}
	}
	
	class RecoverTask extends AsyncTask<Void, CharSequence, Void>
	{
		private ProgressDialog progressDialog = null;

		public RecoverTask(Context ctx) {
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);// 是否为不确定的进度
			progressDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			//数据库文件恢复
			String srcDir = PublicConstant.SDPath+"ScrapMetalsBackup/"+date+"/database/";
			String destDir = PublicConstant.SDPath+"ScrapMetals/database/";
			// As with backup, a part missing from the chosen backup is skipped rather than treated
			// as an error.
			if (PubUtils.fileIsExist(srcDir)) Files.copyFolder(srcDir, destDir);
			//图片文件恢复
			srcDir = PublicConstant.SDPath+"ScrapMetalsBackup/"+date+"/photo/";
			destDir = PublicConstant.SDPath+"ScrapMetals/photo/";
			if (PubUtils.fileIsExist(srcDir)) Files.copyFolder(srcDir, destDir);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			finishedRecoverTask();
		}
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在恢复数据，这可能需要一段时间，请耐心等待...");
			progressDialog.show();
			super.onPreExecute();
		}
	}

	private void finishedBackupTask() {
		// Rebuilding the list makes the folder just created appear as a spinner entry.
		spinnerInit();
		findViewById(R.id.btnBackup).setEnabled(true);
		PubUtils.messageBox(BackupActivity.this, "数据备份完毕");
	}
	
	/**
	 * The spinner is not rebuilt here because recovery only writes into the live folders and
	 * leaves the set of backups unchanged.
	 */
	private void finishedRecoverTask() {
		findViewById(R.id.btnRecover).setEnabled(true);
		PubUtils.messageBox(BackupActivity.this, "数据恢复完毕");
	}
	
}
