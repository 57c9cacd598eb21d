/*
 * Holds a file URL and a target file name and starts the base class's asynchronous download with
 * them. Exceptions thrown while starting are printed and swallowed; progress and outcome arrive
 * through the request listener.
 */
package com.galnelia.upgrade.fast;

import android.content.Context;

import com.galnelia.upgrade.fast.http.HttpRequestThread;

public class DownloadFile extends HttpRequestThread {
    private String fileUrl;
    private String saveAsFileName;

    public DownloadFile(Context context, String fileUrl, String saveAsFileName) {
        super(context);
        this.fileUrl = fileUrl;
        this.saveAsFileName = saveAsFileName;
    }

    public void downloadAsync(){
        try {
            this.downloadFileAsync(this.fileUrl, this.saveAsFileName);
        }
        catch (Exception x){
            x.printStackTrace();
        }
    }
}
