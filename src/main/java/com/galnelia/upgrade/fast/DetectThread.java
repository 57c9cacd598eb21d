/*
 * Thread that runs the base run and then issues a GET to the detect URL. Exceptions are printed
 * and not rethrown, so results reach callers only through the request listener.
 */
package com.galnelia.upgrade.fast;

import android.content.Context;

import com.galnelia.upgrade.fast.http.HttpRequestThread;

public class DetectThread extends HttpRequestThread {
    private String detectUrl;

    public DetectThread(Context context, String detectUrl) {
        super(context);
        this.detectUrl = detectUrl;
    }

    @Override
    public void run() {
        super.run();
        try {
            this.get(this.detectUrl);
        }
        catch (Exception x){
            x.printStackTrace();
        }
    }
}
