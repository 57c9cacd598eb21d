/*
 * Holder for latest release details; every field starts as an empty string.
 */
package com.galnelia.upgrade.fast.models;

public class LastVersionInfo {
    public String appId   = "";
    public String appName = "";
    public String version = "";
    public String note = "";
}
