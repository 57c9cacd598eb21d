package com.braroria.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braroria.android.activity.CameraActivity;
import com.braroria.android.activity.NetActivity;
import com.braroria.android.activity.NumberInput;
import com.braroria.scrapmetals.R;

public class ActivityUtils extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		findViewById(R.color.black).setOnClickListener(this);
		findViewById(R.color.white).setOnClickListener(this);
		findViewById(R.color.red).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.color.black:
			Intent cameraIntent = new Intent();
			cameraIntent.setClass(this, CameraActivity.class);
			startActivity(cameraIntent);
			break;
			
		case R.color.white:
			Intent netIntent = new Intent();
			netIntent.setClass(this, NetActivity.class);
			startActivity(netIntent);
			break;
			
		case R.color.red:
			Intent numInputIntent = new Intent();
			numInputIntent.setClass(this, NumberInput.class);
			startActivity(numInputIntent);
			break;

		default:
			break;
		}
		
	}
	
}
