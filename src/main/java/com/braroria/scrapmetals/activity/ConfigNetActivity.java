/*
 * Edits the server address, port and connection timeout kept in the "config" preferences. onCreate
 * fills the three fields from the stored values and falls back to defaults, for example port 7027
 * and a 30 timeout. The OK button runs validate and then saveConfig, which commits all three keys
 * in one edit and closes the screen on success. The port is stored as a string and the timeout as
 * an int, so code that reads them must use getString and getInt to match.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroria.android.utils.Text;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.PubUtils;

public class ConfigNetActivity extends Activity implements View.OnClickListener {
	private EditText edtIP = null;
	private EditText edtPort = null;
	private EditText edtTimeout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("网络连接设置");
		setContentView(R.layout.config_net_activity);

		try {
			SharedPreferences spConfig = ConfigNetActivity.this
					.getSharedPreferences("config", Activity.MODE_PRIVATE);

			edtIP = (EditText) findViewById(R.id.edtIP);
			edtIP.setText(spConfig.getString("server_ip", "server01.example"));
			edtIP.setOnClickListener(this);

			edtPort = (EditText) findViewById(R.id.edtPort);
			edtPort.setText(spConfig.getString("server_port", "7027"));
			edtPort.setOnClickListener(this);

			edtTimeout = (EditText) findViewById(R.id.edtTimeout);
			edtTimeout.setText(Integer.toString(spConfig.getInt(
					"server_timeout", 30)));
			edtTimeout.setOnClickListener(this);

			findViewById(R.id.btnOK).setOnClickListener(this);
			findViewById(R.id.btnCancel).setOnClickListener(this);

		} catch (Exception e) {
			PubUtils.errorBox(ConfigNetActivity.this, "网络连接-配置文件获取失败！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnOK:
			if (validate()) {
				saveConfig();
			}
			break;
		case R.id.btnCancel:
			finish();
			break;
		}

	}

	private boolean saveConfig() {
		boolean result = false;
		SharedPreferences spConfig = ConfigNetActivity.this
				.getSharedPreferences("config", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editConfig = spConfig.edit();
		editConfig.putString("server_ip", edtIP.getText().toString());
		editConfig.putString("server_port", edtPort.getText().toString());
		// Trimmed before parsing, and saveConfig runs only after validate has accepted this text
		// with Text.isNumber.
		editConfig.putInt("server_timeout", Integer.parseInt(edtTimeout
				.getText().toString().trim()));
		if (editConfig.commit()) {
			Toast.makeText(ConfigNetActivity.this, "网络连接设置成功",
					Toast.LENGTH_SHORT).show();
			// On a successful commit saveConfig finishes the activity itself, so the OK case in
			// onClick needs no further step.
			finish();
			result = true;
		} else {
			Toast.makeText(ConfigNetActivity.this, "网络连接设置失败,请重试",
					Toast.LENGTH_SHORT).show();
		}

		return result;
	}

	private boolean validate() {
		boolean result = false;
		// The checks run in the order IP, port, timeout and stop at the first failure, so each
		// press marks at most one field. For example, an empty IP together with a letter in the
		// port marks only the IP.
		if (edtIP.getText().toString() != null
				&& !edtIP.getText().toString().equals("")) {
			if (edtPort.getText().toString() != null
					&& !edtPort.getText().toString().equals("")) {
				if (!Text.isNumber(edtPort.getText().toString(), false)) {
					edtPort.setError("服务器端口号只能为数字！");
				}
				else
				{
					if (edtTimeout.getText().toString() != null
							&& !edtTimeout.getText().toString().equals("")) {
						if (!Text.isNumber(edtTimeout.getText()
								.toString(), false)) {
							edtTimeout.setError("网络连接超时时间只能为数字！");
						}
						else
						{
							result = true;
						}
					} else {
						edtTimeout.setError("请输入网络连接超时时间！");
					}
				}
			} else {
				edtPort.setError("请输入服务器端口号！");
			}
		} else {
			edtIP.setError("请输入服务器IP地址！");
		}

		return result;
	}
}
