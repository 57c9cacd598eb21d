/*
 * Callbacks that XmlPull.parse fires on start tags, end tags and document end.
 */
package com.braroria.android.utils;

public interface XmlPullEvent {

	public abstract void onStartTag();

	public abstract void onEndTag();
	
	public abstract void onEndDocument();
	
}
