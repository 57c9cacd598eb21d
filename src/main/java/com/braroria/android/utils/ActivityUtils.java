/*
 * Displays the activity_camera layout and turns three of its views into launch buttons: onCreate
 * registers the activity as their one click listener, and onClick picks MyCameraPic,
 * ConfigNetActivity or CardIdActivity by view ID.
 */
package com.braroria.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.activity.CardIdActivity;
import com.braroria.scrapmetals.activity.ConfigNetActivity;
import com.braroria.widgets.MyCameraPic;

public class ActivityUtils extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		// The IDs passed here must match the case labels in onClick, because one listener serves
		// all three views.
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
			cameraIntent.setClass(this, MyCameraPic.class);
			startActivity(cameraIntent);
			break;
			
		case R.color.white:
			Intent netIntent = new Intent();
			netIntent.setClass(this, ConfigNetActivity.class);
			startActivity(netIntent);
			break;
			
		case R.color.red:
			Intent numInputIntent = new Intent();
			// CardIdActivity always receives a "cardid" extra, here set to an empty string.
			numInputIntent.putExtra("cardid", "");
			numInputIntent.setClass(this, CardIdActivity.class);
			startActivity(numInputIntent);
			break;

		default:
			break;
		}
		
	}
	
}
