/*
 * Shows the company and device settings and lets the user save the phone number or start device
 * activation. The company name and company number come from the "config" preferences and the
 * device number from MyDeviceUtil. saveConfig writes back only "company_sim". loadCompanyInfo runs
 * in onCreate and again on every onResume, so each return to the foreground refills the fields
 * from the stored values. Activation launches CommunicationActivity with type 2 and the device id
 * as its param.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.AppConfig;
import com.braroria.scrapmetals.publib.MyDeviceUtil;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.Settings;

public class ConfigCompanyActivity extends Activity implements View.OnClickListener {
	private EditText edtCompanyName, edtCompanyNum, edtDeviceNum, edtDeviceSim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("企业信息设置");
		setContentView(R.layout.config_company_activity);
		
		edtCompanyName = (EditText)findViewById(R.id.edtCompanyName);
		edtCompanyNum = (EditText)findViewById(R.id.edtCompanyNum);
		edtDeviceNum = (EditText)findViewById(R.id.edtDeviceNum);
		edtDeviceSim = (EditText)findViewById(R.id.edtDeviceSim);
		// In the XAM build the device number row is hidden, and activation first requires the
		// phone number and stores it.
		if(AppConfig.VERSION_NAME.equals(AppConfig.VERSION_XAM)){
			findViewById(R.id.llDeviceNum).setVisibility(View.GONE);
		}
		
		findViewById(R.id.btnDeviceActive).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		
		loadCompanyInfo();
	}
	
	@Override
	protected void onResume() {
		loadCompanyInfo();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnOK:
			if (validate()) {
				if (saveConfig()) {
					finish();
				}
			}
			break;
		case R.id.btnDeviceActive:
			if(AppConfig.VERSION_NAME.equals(AppConfig.VERSION_XAM)){
				// In that build an empty phone number stops activation here, and validate puts an
				// error on the field.
				if(validate()==false) break;
				String deviceSim = edtDeviceSim.getText().toString();
				Settings.setActivePhone(this, deviceSim);
			}
			
			intent = new Intent();
			intent.putExtra("type", 2);
			intent.putExtra("param", MyDeviceUtil.getDeviceId(this));
			intent.setClass(this, CommunicationActivity.class);
			startActivity(intent);
			break;
		case R.id.btnCancel:
			finish();
			break;
		default:
			break;
		}

	}

	private boolean validate() {
		boolean result = false;
		EditText edtDeviceSim = (EditText) findViewById(R.id.edtDeviceSim);
		String deviceSim = edtDeviceSim.getText().toString();
		// Only emptiness is checked, so any non-empty text passes whatever its characters.
		if (deviceSim != null && !deviceSim.equals("")) {
			result = true;
		} else {
			edtDeviceSim.setError("手机号码不能为空");
		}
		return result;
	}
	
	private void loadCompanyInfo() {
		try {
			SharedPreferences spConfig = this.getSharedPreferences("config",
					Activity.MODE_PRIVATE);
			edtCompanyName.setText(spConfig.getString("company_name", ""));
			edtCompanyNum.setText(spConfig.getString("company_id", ""));
			edtDeviceNum.setText(MyDeviceUtil.getDeviceId(this));
			edtDeviceSim.setText(spConfig.getString("company_sim", ""));
		} catch (Exception e) {
			PubUtils.errorBox(ConfigCompanyActivity.this, e.getMessage());
		}
	}
	
	private boolean saveConfig() {
		boolean result = false;
		try {
			SharedPreferences spConfig = this.getSharedPreferences("config",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();
			editConfig.putString("company_sim", edtDeviceSim.getText().toString());
			// commit writes at once and returns whether it succeeded. The screen closes only after
			// a true result; on false it stays open and shows a retry message.
			if (editConfig.commit()) {
				Toast.makeText(ConfigCompanyActivity.this, "企业信息设置成功",
						Toast.LENGTH_SHORT).show();
				result = true;
			} else {
				Toast.makeText(ConfigCompanyActivity.this, "企业信息设置失败,请重试",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			PubUtils.errorBox(ConfigCompanyActivity.this, e.getMessage());
		}
		return result;
	}
}
