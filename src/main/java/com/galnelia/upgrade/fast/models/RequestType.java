/*
 * Integer codes that tell a version-check request apart from a download request.
 */
package com.galnelia.upgrade.fast.models;

public class RequestType {
    /** 检测最新版本 */
    public final static int Detect = 0x01 ;
    /** 下载 */
    public final static int Download = 0x02 ;
}
