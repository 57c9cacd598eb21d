/*
 * Treats the network as connected only when MyNetwork.connect, given the context and timeout,
 * returns its RET_HTTP_OK code.
 */
package com.braroria.android.utils;

import android.content.Context;

import com.galnelia.upgrade.fast.utils.MyNetwork;

/**
 * <b>网络状态检测</b>
 */
public class Network
{
	/**
	 * <b>功能：检测网络是否连通</b>
	 * @param timeout 等待网络连接的超时时间(秒)
	 * @return 网络已连接返回true
	 */
	public static boolean checkNet(Context context, int timeout) throws InterruptedException
	{
		return MyNetwork.connect(context, timeout) == MyNetwork.RET_HTTP_OK;
	}
}
