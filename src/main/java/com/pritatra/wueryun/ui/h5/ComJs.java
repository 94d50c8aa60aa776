/*
 * Gives web page script two actions on the hosting Activity: closing it and opening the image
 * upload screen. Both are posted through a Handler, so they run on the thread that built this
 * object rather than on the script's thread. A static helper decides whether a link leaves the
 * page's site.
 */
package com.pritatra.wueryun.ui.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pritatra.wueryun.ui.times.UploadTimesImageActivity;

public class ComJs
{
    /**
     * Shared by openFile and onActivityResult; the two must use the same value for the result to
     * be recognised.
     */
    public static final int REQ_CODE_JUMP2TIMES = 123;

    private Handler mHandler;

    private Activity mActivity;

    public ComJs(Activity activity)
    {
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one.
        mHandler = new Handler();
        mActivity = activity;
    }

    /**
     * Opens a link to another site than pageUrl's in the browser and returns true, so the bridge
     * serves only the page's own site; a link on that site returns false.
     */
    public static boolean openOtherSite(WebView view, String url, String pageUrl)
    {
        // A URL without a host, such as a relative path, gives null and stays with the page. If
        // pageUrl has no host, any link with a host counts as another site.
        String host = Uri.parse(url).getHost();
        if (host != null && !host.equals(Uri.parse(pageUrl).getHost()))
        {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void close()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mActivity != null)
                {
                    mActivity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void openFile()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Skipped once the activity is finishing, because the post may run after the page
                // has asked to close.
                if (mActivity != null && !mActivity.isFinishing())
                {
                    Intent intent = new Intent(mActivity, UploadTimesImageActivity.class);
                    mActivity.startActivityForResult(intent, REQ_CODE_JUMP2TIMES);
                }
            }
        });
    }

    /**
     * Returns true only for REQ_CODE_JUMP2TIMES, so the caller can tell the upload screen's result
     * apart. resultCode and data are not read.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQ_CODE_JUMP2TIMES)
        {
            return true;
        }

        return false;
    }
}
