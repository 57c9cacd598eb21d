/*
 * Single no-argument callback; implementers decide what the reload does.
 */
package com.braroria.scrapmetals.idal;

public interface OnReloadListListener {
	
	void onReloadList();
}
