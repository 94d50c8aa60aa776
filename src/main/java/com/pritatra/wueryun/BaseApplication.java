/*
 * Sets up app-wide services once, when the app starts in its main process. It first compares the
 * current process name with com.pritatra.wueryun. Only in that process does it fill the screen and
 * device values in Constants, configure the image loader, set up the upload and download managers,
 * load the stored user into DataManager, reset stale send states on a background thread and start
 * crash reporting. Any other process, or a process name that cannot be found, only logs and
 * initialises nothing.
 */
package com.pritatra.wueryun;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galderel.http.download.DownloadConfiguration;
import com.galderel.http.download.DownloadManager;
import com.galderel.http.upload.FileUploadConfiguration;
import com.galderel.http.upload.FileUploadManager;
import com.pritatra.wueryun.data.database.ChatMsgDao;
import com.pritatra.wueryun.data.database.UploadPicInfoDao;
import com.pritatra.wueryun.data.database.UserInfoDao;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.CustomImageDecoder;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.http.HttpClientUploader;
import com.pritatra.wueryun.http.UploadResponseParser;
import com.pritatra.wueryun.util.CommUtils;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class BaseApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.d("Application", "onCreate()");

        String process = CommUtils.getAppProcessName(this, android.os.Process.myPid());
        Log.d("Application", "process = " + process);

        // Don't init application instance in other process
        if (process != null && process.equalsIgnoreCase("com.pritatra.wueryun"))
        {
            // This must run before initImageLoader, because the image loader's memory-cache size
            // limits read Constants.SCREEN_WIDTH and SCREEN_HEIGHT.
            initParams(this);
            initImageLoader();

 
            // The uploader does the HTTP transfer and the parser turns each server reply into a
            // result for FileUploadManager.
            FileUploadConfiguration config = new FileUploadConfiguration.Builder(this)
                    .setUploader(new HttpClientUploader())
                    .setResponseProcessor(new UploadResponseParser()).build();
            FileUploadManager.getInstance().init(config);


            DownloadManager downloadManager = DownloadManager.getInstance(getApplicationContext());
            // Downloads are cached under the app's own cache directory at AppConfig.CACHE_PATH,
            // separate from the image cache.
            File downloadCacheDir = StorageUtils.getOwnCacheDirectory(this, AppConfig.CACHE_PATH);
            DownloadConfiguration downloadCfg = new DownloadConfiguration.Builder(getApplicationContext())
                    .setCacheDir(downloadCacheDir).build();
            downloadManager.init(downloadCfg);


            // The stored user is placed in the shared DataManager so that other components can
            // read it without querying the database.
            UserInfo userInfo = new UserInfoDao(getApplicationContext()).getUserInfo();
            DataManager.getInstance().setUserInfo(userInfo);


            // The database updates run off the main thread so they do not hold up startup.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateUploadPicState();
                }
            }).start();

            CrashReport.initCrashReport(getApplicationContext());
        }
        else
        {
            Log.e("Application", "enter the service process!");
        }
    }

    private void initImageLoader()
    {
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH);
        // Images fade in over 300 ms when loaded from the network or disk, but not from memory,
        // and EXIF orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))
                .considerExifParams(true)
                .cacheOnDisk(true)
                .build();
        // Cached bitmaps are capped at 480 by 800 pixels or the screen size, whichever is smaller.
        // A 1080x1920 screen gives 480x800, while a 320x480 screen gives 320x480.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(Math.min(480, Constants.SCREEN_WIDTH), Math.min(800,
                        Constants.SCREEN_HEIGHT))
                .imageDecoder(new CustomImageDecoder(true))
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LRULimitedMemoryCache(((int) (Runtime.getRuntime()
                        .maxMemory() / 16))))
                .diskCache(new UnlimitedDiscCache(cacheDir, null, new Md5FileNameGenerator()))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void initParams(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Constants.SCREEN_WIDTH = dm.widthPixels;
        Constants.SCREEN_HEIGHT = dm.heightPixels;
        Constants.SCREEN_DENSITY = dm.density;

        Constants.CLIENT_VERSION = CommUtils.getPackageVersionName(context);
        Constants.NETWORK_TYPE = CommUtils.getNetworkType(context);
        Constants.DEVICE_KEY = CommUtils.generateUUID(context);
    }

    /**
     * Records still marked as uploading or sending from an earlier run are set to failed.
     */
    private void updateUploadPicState()
    {
        UploadPicInfoDao uploadDao = new UploadPicInfoDao(this);
        uploadDao.updateStateToFail();

        ChatMsgDao chatDao = new ChatMsgDao(this);
        chatDao.updateAllSendingStateToFail();
    }
}
