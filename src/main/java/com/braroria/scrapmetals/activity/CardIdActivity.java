/*
 * Collects an identity card number through on-screen keys and returns it to the calling activity
 * as a result. onCreate lays out the screen, then setView fills the field from the launching
 * intent's "cardid" extra and sends every key to the one onClick handler, which edits the field's
 * text in place. The OK key returns the text under the same "cardid" key with RESULT_OK, but only
 * after IDCard.check accepts the trimmed text at the HIG level. The Cancel key and the back key
 * both return RESULT_CANCELED with no data.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braroria.android.utils.IDCard;
import com.braroria.scrapmetals.R;

public class CardIdActivity extends Activity implements View.OnClickListener {
	/**
	 * Bound in setView, so onClick depends on setView having run during onCreate.
	 */
	private EditText editTextCardId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("请输入交易人身份证号码:");
		setContentView(R.layout.activity_cardid);
		
		setView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The canceled result is set before the superclass handles the key, so the caller sees
		// RESULT_CANCELED once the back press finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			setResult(RESULT_CANCELED, null);
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Each key appends its one character at the end of the current text, wherever the cursor
		// sits.
		switch (id) {
		case R.id.buttonNum1:
			editTextCardId.getText().append("1");
			break;
		case R.id.buttonNum2:
			editTextCardId.getText().append("2");
			break;
		case R.id.buttonNum3:
			editTextCardId.getText().append("3");
			break;	
		case R.id.buttonNum4:
			editTextCardId.getText().append("4");
			break;
		case R.id.buttonNum5:
			editTextCardId.getText().append("5");
			break;
		case R.id.buttonNum6:
			editTextCardId.getText().append("6");
			break;
		case R.id.buttonNum7:
			editTextCardId.getText().append("7");
			break;
		case R.id.buttonNum8:
			editTextCardId.getText().append("8");
			break;
		case R.id.buttonNum9:
			editTextCardId.getText().append("9");
			break;
		case R.id.buttonNum0:
			editTextCardId.getText().append("0");
			break;
		case R.id.buttonX:
			editTextCardId.getText().append("X");
			break;
		case R.id.buttonDel:
			// Removes the last character of the text as it stands, so nothing is removed only when
			// the field is empty.
			int length= editTextCardId.getText().length();
			if(length>0)
				editTextCardId.getText().delete(length-1, length);
			break;			
		case R.id.buttonCancel:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case R.id.buttonOK:
			// If the check fails, the toast is shown and the break leaves the activity open with
			// the text unchanged, so the user can correct it.
			if(!IDCard.check(editTextCardId.getText().toString().trim(),IDCard.CheckLevel.HIG)){
				Toast.makeText(this, "身份证号码有误,请检查", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent=new Intent();
			intent.putExtra("cardid",editTextCardId.getText().toString());
			setResult(RESULT_OK,intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void setView(){
		editTextCardId=((EditText)findViewById(R.id.editTextCardId));
		
		Intent intent=getIntent();
		// The launching intent must carry extras, since getExtras() is used directly with no null
		// check.
		editTextCardId.setText(intent.getExtras().getString("cardid"));
		
		findViewById(R.id.buttonNum0).setOnClickListener(this);
		findViewById(R.id.buttonNum1).setOnClickListener(this);
		findViewById(R.id.buttonNum2).setOnClickListener(this);
		findViewById(R.id.buttonNum3).setOnClickListener(this);
		findViewById(R.id.buttonNum4).setOnClickListener(this);
		findViewById(R.id.buttonNum5).setOnClickListener(this);
		findViewById(R.id.buttonNum6).setOnClickListener(this);
		findViewById(R.id.buttonNum7).setOnClickListener(this);
		findViewById(R.id.buttonNum8).setOnClickListener(this);
		findViewById(R.id.buttonNum9).setOnClickListener(this);
		findViewById(R.id.buttonX).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
		findViewById(R.id.buttonDel).setOnClickListener(this);
		findViewById(R.id.buttonOK).setOnClickListener(this);
		
	}

}
