/*
 * Callback interface carrying an integer result code and string result data.
 */
package com.braroria.scrapmetals.idal;

public interface OnComListener {
	
	void onComListener(int resultCode, String resultData);
}
