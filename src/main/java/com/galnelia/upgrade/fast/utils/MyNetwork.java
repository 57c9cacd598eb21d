/*
 * Queries Android's ConnectivityManager to report whether the active network is WiFi and to wait
 * for a connection. connect returns one of the RET_HTTP codes. It returns at once when no network
 * is active or one is already connected. Otherwise it polls the active network every INTERVAL
 * milliseconds until it connects or the timeout runs out.
 */
package com.galnelia.upgrade.fast.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyNetwork {

    /**
     * 状态 连接失败
     */
    public static final int RET_HTTP_NONET = -1;
    /**
     * 状态 超时
     */
    public static final int RET_HTTP_TIMEOUT = -2;
    /**
     * 状态 发送失败
     */
    public static final int RET_HTTP_ERROR = -9;

    /**
     * 成功
     */
    public static final int RET_HTTP_OK = 0;

    /**
     * Polling step, in milliseconds, between connectivity checks in connect.
     */
    private static final int INTERVAL = 500;

    /**
     * 判断当前活动网络是否为WiFi
     */
    public static boolean isWiFi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, meaning none at all, yields false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 连接网络
     *
     * @param context
     * @param timeout ：连接超时时间（秒）
     * @return 端状态
     * @throws InterruptedException
     */
    public static int connect(Context context, int timeout) throws InterruptedException {
        // Starts at RET_HTTP_NONET, which is returned when there is no active network.
        int ret = RET_HTTP_NONET;
        NetworkInfo info = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int totaltime = 0;
        if (cm != null) {
            info = cm.getActiveNetworkInfo();
            if (info == null)
                return ret;
            if (!info.isConnected()) {
                try {
                    // Seconds become milliseconds to match totaltime and INTERVAL.
                    timeout *= 1000;
                    do {
                        info = cm.getActiveNetworkInfo();
                        if (info == null || !info.isConnected()) {
                            // Time is counted before sleeping, so with a 2 second timeout the loop
                            // sleeps five times, stops with totaltime at 2500, and reports a
                            // timeout.
                            totaltime += INTERVAL;
                            Thread.sleep(INTERVAL);
                        } else if (info.isConnected()) { // 网络连接成功
                            break;
                        } else {
                            totaltime += INTERVAL;
                            Thread.sleep(INTERVAL);
                        }
                    } while (totaltime <= timeout);

                    // The loop ends with totaltime still within the limit only through the break,
                    // so only that case maps to RET_HTTP_OK.
                    ret = (totaltime <= timeout) ? RET_HTTP_OK : RET_HTTP_TIMEOUT;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw e;
                }
            } else {
                ret = RET_HTTP_OK;
            }
        } else {
            ret = RET_HTTP_NONET;
        }

        return ret;
    }
}
