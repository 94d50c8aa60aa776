/*
 * Checks what HomeActivity does when it starts. It offers UpdateActivity when the server has a
 * newer version, and the test then runs the download service from the intent it sends. It also
 * blocks leaving a forced update except by quitting, and shows a dialog listing unpaid fees. The
 * version test lowers the package's versionName in the shadow package manager before home starts.
 * Services, notifications and dialogs are inspected through Robolectric's shadows.
 */
package com.pritatra.wueryun.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.general.VersionInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.ui.HomeActivity;
import com.pritatra.wueryun.ui.upgrade.DownloadApkService;
import com.pritatra.wueryun.ui.upgrade.UpdateActivity;
import com.pritatra.wueryun.util.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** What the home shell checks when it starts: the upgrade, the fee prompt. */
public class StartChecksTest extends AccountAppTest {

    /**
     * The Robolectric application whose package info, services and notifications the tests
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void olderVersionIsOfferedTheUpdateAndDownloadsIt() throws Exception {
        // Set to 0.9 so that the server's version 1.0 counts as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        // The same file the stub server serves, read here to compare byte for byte with what the
        // service saves.
        byte[] apk = Files.readAllBytes(new File("stubs/server/files/wueryun.apk").toPath());
        login("teacher01");
        start(HomeActivity.class, new Intent());
        UpdateActivity update = startNext(UpdateActivity.class);
        assertEquals("1.0", ((TextView) update.findViewById(R.id.TextView_Update_Version)).getText().toString());
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.TextView_Update_Content)).getText().toString());

        click(update, R.id.Button_Ok);
        assertTrue(update.isFinishing());
        // Tapping OK only sends the service intent; the service is built and started by hand below
        // with start id 1.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("http://app.schoolcloud.example/files/wueryun.apk", download.getStringExtra(DownloadApkService.EXTRA_KEY_URL));
        Robolectric.buildService(DownloadApkService.class, download).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The progress notification is posted under the id R.string.app_name and uses the custom
        // download layout.
        assertEquals(R.layout.apk_download_notification,
                shadowOf(nm).getNotification(R.string.app_name).contentView.getLayoutId());
        // the file is fetched, but one not signed as this app is not installed
        waitToast("下载失败");
        // The download lands as tmp_wueryun.apk in the app's own cache directory under
        // AppConfig.CACHE_PATH.
        File saved = new File(StorageUtils.getOwnCacheDirectory(app, AppConfig.CACHE_PATH), "tmp_wueryun.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // No install screen follows the failed install.
        assertNull(nextStarted());
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        // Home is started first, so the quit button has a home screen to finish along with the
        // update screen.
        HomeActivity home = start(HomeActivity.class, new Intent());
        VersionInfo info = new VersionInfo();
        // The flags are strings; 1 marks both an available update and a forced one.
        info.setHasUpdate("1");
        info.setIsForce("1");
        info.setNewVersion("2.0");
        UpdateActivity update = start(UpdateActivity.class, new Intent().putExtra(UpdateActivity.EXTRA_KEY_UPDATE_INFO, info));
        Button cancel = update.findViewById(R.id.Button_Cancel);
        assertEquals("退出应用", cancel.getText().toString());
        // For a forced update, back is ignored and the screen stays.
        update.onBackPressed();
        assertFalse(update.isFinishing());
        cancel.performClick();
        assertTrue(update.isFinishing() && home.isFinishing());
    }

    @Test
    public void unpaidFeesArePromptedAtStart() throws Exception {
        login("parent02");
        start(HomeActivity.class, new Intent());
        // Any dialog is not enough: the latest one must hold the payment list.
        waitFor("the fee prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_payments) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ListView fees = prompt.findViewById(R.id.list_payments);
        // parent02 has two unpaid fees, listed in this order.
        assertEquals(2, fees.getAdapter().getCount());
        assertTrue(texts(fees.getAdapter().getView(0, null, fees)).contains("2027年春季保育费"));
        assertTrue(texts(fees.getAdapter().getView(1, null, fees)).contains("12月伙食费"));
        // with every fee unticked, the pay button leaves the prompt open
        fees.getAdapter().getView(0, null, fees).performClick();
        fees.getAdapter().getView(1, null, fees).performClick();
        prompt.findViewById(R.id.btn_pay).performClick();
        assertTrue(prompt.isShowing());
        // Paying with no fee ticked starts no screen, and only the close button dismisses the
        // prompt.
        assertNull(nextStarted());
        prompt.findViewById(R.id.btn_close).performClick();
        assertFalse(prompt.isShowing());
    }
}
