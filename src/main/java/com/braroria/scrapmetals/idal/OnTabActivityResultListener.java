/*
 * Callback taking a request code, result code and Intent, like an activity result.
 */
package com.braroria.scrapmetals.idal;

import android.content.Intent;

public interface OnTabActivityResultListener {
	
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
