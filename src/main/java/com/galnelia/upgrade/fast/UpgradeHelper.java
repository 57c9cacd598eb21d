/*
 * Checks for an app update and installs it. detect stores the given URL and runs a DetectThread on
 * it, and its events reach the listener tagged RequestType.Detect. showUpgradeMsgBox asks for
 * confirmation, downloads the package named in a LastVersionInfo from the directory of the stored
 * detect URL and, if the download completes without failure, opens the file for installation;
 * these events are tagged RequestType.Download. Because of that stored URL, detect must run before
 * showUpgradeMsgBox. cmpVersions compares two dotted version strings, and the listener is
 * optional.
 */
package com.galnelia.upgrade.fast;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.upgrade.fast.models.LastVersionInfo;
import com.galnelia.upgrade.fast.models.RequestType;
import com.galnelia.upgrade.fast.utils.MyFile;
import com.galnelia.upgrade.fast.utils.MyUtils;

import java.io.File;

public class UpgradeHelper {
    private Context context;
    private OnUpgradeListener listener;
    private String detectUrl;

    /**
     * Each forwarder reads this field when an event arrives, so setting it later still catches
     * later events; while it is null, events are dropped.
     */
    public void setOnUpgradeListener(OnUpgradeListener listener){
        this.listener = listener;
    }

    public UpgradeHelper(Context context)
    {
        this.context = context;
    }

    public void detect(String detectUrl) {
        this.detectUrl = detectUrl;

        DetectThread detectThread = new DetectThread(this.context, detectUrl);
        detectThread.setOnHttpRequestListener(new OnHttpRequestListener() {
            @Override
            public void onSuccess(HttpResponse res) {
                UpgradeHelper.this.success(RequestType.Detect, res.result);
            }

            @Override
            public void onProgress(HttpResponse res) {
            }

            @Override
            public void onFailed(HttpResponse res) {
                UpgradeHelper.this.failed(RequestType.Detect, res.errorInfo);
            }

            @Override
            public void onComplete() {
                UpgradeHelper.this.complete(RequestType.Detect);
            }
        });

        detectThread.start();
    }

    /**
     * Returns 1 when newVersion is higher, -1 when it is lower and 0 when the strings are
     * identical. Dot-separated parts are compared as integers from the left, and a missing part
     * counts as 0. Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, giving 1. A
     * part that is not a number makes parseInt throw; the exception is printed and rethrown.
     */
    public int cmpVersions(String newVersion, String curVersion) throws Exception {
        // Strings that differ but match part by part, such as "1.2" and "1.2.0", finish the loop
        // without a break and return this initial -1.
        int result = -1;
        if (newVersion.equals(curVersion)) {
            result = 0;
        } else {
            try {
                String[] curVersions = curVersion.split("\\."); // 关键字要转译
                int curVersionLen = curVersions.length;
                String[] newVersions = newVersion.split("\\.");
                int newVersionLen = newVersions.length;
                int sVersionLen = curVersionLen > newVersionLen ? curVersionLen : newVersionLen;
                int curSubVersion = 0;
                int newSubVersion = 0;
                for (int i = 0; i < sVersionLen; i++) {
                    if (curVersionLen <= i) {
                        newSubVersion = Integer.parseInt(newVersions[i]);
                        curSubVersion = 0;
                    } else if (newVersionLen <= i) {
                        curSubVersion = Integer.parseInt(curVersions[i]);
                        newSubVersion = 0;
                    } else {
                        curSubVersion = Integer.parseInt(curVersions[i]);
                        newSubVersion = Integer.parseInt(newVersions[i]);
                    }
                    if (newSubVersion > curSubVersion) {
                        result = 1;
                        break;
                    } else if (newSubVersion < curSubVersion) {
                        result = -1;
                        break;
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
                throw x;
            }
        }
        return result;
    }

    public void showUpgradeMsgBox(final LastVersionInfo lastVersionInfo){
        String msg = "版本号: V" + lastVersionInfo.version;
        msg += "\n\n" + lastVersionInfo.note;
        MyUtils.confirmDialog(this.context, "发现新版本", msg, "立即升级", "暂不升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Example: a detect URL ending in "/up/ver.txt" with appName "a.apk" gives a URL
                // ending in "/up/a.apk".
                String fileUrl = detectUrl.substring(0, detectUrl.lastIndexOf("/")) + "/" + lastVersionInfo.appName;
                // Only the last path segment names the saved file, so appName "pkg/a.apk" is
                // fetched from that subpath but saved as "a.apk".
                final String apkName = new File(lastVersionInfo.appName).getName();
                DownloadFile downloadFile = new DownloadFile(context, fileUrl, apkName);
                downloadFile.setOnHttpRequestListener(new OnHttpRequestListener() {
                    // COMPLETE follows a failure too; only a download that did not fail is installed.
                    private boolean downloadFailed = false;

                    @Override
                    public void onSuccess(HttpResponse res) {
                        UpgradeHelper.this.success(RequestType.Download, res.result);
                    }

                    @Override
                    public void onProgress(HttpResponse res) {
                        UpgradeHelper.this.progress(RequestType.Download, res.result);
                    }

                    @Override
                    public void onFailed(HttpResponse res) {
                        downloadFailed = true;
                        UpgradeHelper.this.failed(RequestType.Download, res.errorInfo);
                    }

                    @Override
                    public void onComplete() {
                        UpgradeHelper.this.complete(RequestType.Download);
                        if (!downloadFailed)
                            UpgradeHelper.this.installApk(MyFile.getDownloadPath() + apkName);
                    }
                });
                downloadFile.downloadAsync();
            }
        }, null);
    }

    /**
     * Does nothing when the file is missing. FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
     * context that is not an Activity. The intent views a file Uri with the package-archive MIME
     * type, which the system package installer handles.
     */
    protected void installApk(String apkFileName){
        if (MyFile.isExistFile(apkFileName)) {
            File file = new File(apkFileName);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            this.context.startActivity(intent);
        }
    }

    /**
     * Each of the four forwarders passes the request type through unchanged and does nothing when
     * no listener is set.
     */
    private void success(int reqType, String res){
        if(this.listener != null){
            this.listener.onSuccess(reqType, res);
        }
    }

    private void progress(int reqType, String progress){
        if(this.listener != null){
            this.listener.onProgress(reqType, progress);
        }
    }

    private void failed(int reqType, String errMsg){
        if(this.listener != null){
            this.listener.onFailed(reqType, errMsg);
        }
    }

    private void complete(int reqType){
        if(this.listener != null){
            this.listener.onComplete(reqType);
        }
    }
}
