/*
 * Edits two values in the private "config" preferences: the booker name and the number of days
 * records are kept. onCreate fills the fields from stored values, with an empty name and 30 days
 * as defaults. OK runs validate and, only if it passes, saveConfig, while Cancel closes without
 * writing.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroria.android.utils.Text;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.PubUtils;

/**
 * 系统设置-其他设置
 * 
 */
public class ConfigOtherActivity extends Activity implements View.OnClickListener{

	private EditText edtBooker = null ;
	private EditText edtSaveDays = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("其他设置");
		setContentView(R.layout.config_other_activity) ;
		try {
			// Any failure while reading preferences or binding views shows an error box and leaves
			// the screen partly set up.
			SharedPreferences  spConfig= getSharedPreferences("config",Context.MODE_PRIVATE) ;
			//登记人
			edtBooker = (EditText) findViewById(R.id.edtBooker);
			edtBooker.setText(spConfig.getString("booker", ""));
			edtBooker.setOnClickListener(this) ;
			
			//记录保存天数
			edtSaveDays = (EditText) findViewById(R.id.edtSaveDays);
			edtSaveDays.setText(Integer.toString(spConfig.getInt("save_days", 30)));
			edtSaveDays.setOnClickListener(this) ;
			
			findViewById(R.id.btnOK).setOnClickListener(this) ;
			findViewById(R.id.btnCancel).setOnClickListener(this) ;
			
		} catch (Exception e) {
			PubUtils.errorBox(this, "其他-配置文件获取失败！");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy() ;
	}

	public void onClick(View v) {
		int id = v.getId() ;
		switch (id) {
		case R.id.btnOK:
			if(validate()){
				saveConfig() ;
			}
			break;
		case R.id.btnCancel:
			finish() ;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存配置
	 * 
	 * @return 保存是否成功
	 */
	private boolean saveConfig() {
		boolean flag = false ;
		SharedPreferences  spConfig= getSharedPreferences("config",Context.MODE_PRIVATE) ;
		SharedPreferences.Editor editConfig = spConfig.edit() ;
		editConfig.putString("booker",edtBooker.getText().toString()) ;
		// Trimmed text is parsed here; validate has already checked it with Text.isNumber and the
		// 0 to 365 range.
		editConfig.putInt("save_days", Integer.parseInt(edtSaveDays.getText().toString().trim())) ;
		// commit writes synchronously and reports success, so the screen closes only when the
		// values are stored; on failure it stays open for another try.
		if (editConfig.commit()) {
			Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			finish();
			flag = true ;
		} else {
			Toast.makeText(this, "设置失败,请重试", Toast.LENGTH_SHORT).show();
		}
		return flag ;
	}
	
	/**
	 * 验证界面数据
	 * 
	 * @return 验证是否通过
	 */
	private boolean validate(){
		boolean flag = false ;
		// Checks stop at the first failing field, so only one error mark is set per attempt.
		if(edtBooker.getText().toString() == null || edtBooker.getText().toString().equals("")){
			edtBooker.setError("请输入登记人姓名！");
		}else{
			if(edtSaveDays.getText().toString() == null || edtSaveDays.getText().toString().equals("")){
				edtSaveDays.setError("请输入记录保存天数！");
			}else{
				if (!Text.isNumber(edtSaveDays.getText().toString(), false)) {
					edtSaveDays.setError("记录保存天数只能为数字！");
				}else{
					// Bounds are inclusive: 0 and 365 pass, 366 fails.
					if(Integer.valueOf(edtSaveDays.getText().toString()) < 0 || Integer.valueOf(edtSaveDays.getText().toString()) > 365){
						edtSaveDays.setError("记录保存天数为 0 至 365天！");
					}else{
						flag = true ;
					}
				}
			}
		}
		
		return flag ;
	}

}
