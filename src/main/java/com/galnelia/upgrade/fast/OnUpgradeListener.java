/*
 * Callbacks through which UpgradeHelper reports each request's events, tagged with its RequestType
 * value.
 */
package com.galnelia.upgrade.fast;

public interface OnUpgradeListener {
    void onSuccess(int reqType, String res);

    void onProgress(int reqType, String progress);

    void onFailed(int reqType, String errMsg);

    void onComplete(int reqType);
}
