/*
 * Tests the settings tab: version and about screens, the update check with its download and
 * package check, and the two exit paths. exits traps System.exit with a SecurityManager so a test
 * can read the exit status instead of the JVM ending. The dialog helpers find the download
 * progress dialog by its progresstxt view and the update prompt by its upgrade and intro views.
 */
package com.obvovik.yunjiapei.ui.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.ui.DialogFactory;
import com.obvovik.yunjiapei.ui.MainActivity;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import www.yunjiapei.com.R;

public class SettingsTest extends AppTest {

    /** Runs an exit path with System.exit trapped; fails unless it calls System.exit(0). */
    public static void exits(Runnable action) {
        // The earlier manager is restored in finally, so later tests run with it even when the
        // action fails.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission leaves checkExit as the only change; otherwise the manager
            // could refuse ordinary operations during the action.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the catch can require 0; exit(1) would fail
                // the assertion.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws AssertionError, not SecurityException, so it passes through the catch
            // below.
            fail("System.exit not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog progressDialog() {
        Dialog progress = null;
        // Keeps the last dialog in the shown list that has a progresstxt view; null if none has
        // one.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.progresstxt) != null)
                progress = d;
        return progress;
    }

    private static boolean prompts(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so waitFor keeps calling this until an update prompt
        // with the given intro is on top and showing.
        return d.isShowing() && d.findViewById(R.id.upgrade) != null && text.equals(shown(d, R.id.intro));
    }

    @Test
    public void settingsTabShowsVersionAboutAndAgreement() throws Exception {
        MainActivity main = launch();
        tab(main, R.id.radio_button4);
        assertEquals("1.0", shown(main, R.id.tv_version));
        click(main, R.id.rl_agreement);
        assertEquals("敬请期待！", toast());
        click(main, R.id.rl_about);
        activity_about about = next(main, activity_about.class);
        click(about, R.id.imgbtn_return);
        assertTrue(about.isFinishing());
    }

    @Test
    public void updateCheckSaysLatestThenDownloadsANewerVersion() throws Exception {
        MainActivity main = launch();
        // MainActivity's background check on resume compares the server's version too.
        waitFor(() -> "已经是最新版本了".equals(toast()));
        // Clears the toast from the check on resume, so the next wait sees the one from the tab's
        // own check.
        ShadowToast.reset();
        tab(main, R.id.radio_button4);
        click(main, R.id.rl_checkupdate);
        waitFor(() -> "已经是最新版本了".equals(toast()));

        // Raising the served versionCode to 2 makes the next check find a newer version.
        server.state().getJSONObject("version").put("versionCode", "2").put("versionName", "2.0");
        click(main, R.id.rl_checkupdate);
        waitFor(() -> prompts("插入SD卡后才能下载新版本")); // no external storage mounted yet
        // progressDialog() must find a dialog here or this throws NullPointerException; it exists
        // but is not showing, since nothing was downloaded.
        assertFalse(progressDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // Gives the card's StatFs 1000 blocks in total, free and available, so a free-space check
        // can pass.
        ShadowStatFs.registerStats(sd, 1000, 1000, 1000);
        click(main, R.id.rl_checkupdate);
        // The served bytes are no package of this app's: isPackageValid refuses and deletes them.
        waitFor(() -> prompts("下载失败,请重试"));
        assertEquals("重试", shown(ShadowDialog.getLatestDialog(), R.id.upgrade));
        // The download folder stays even though the refused package inside it is deleted.
        assertTrue(new File(sd, "yunjiapei").isDirectory());
        assertFalse(new File(sd, "yunjiapei/云驾培v2.0.apk").exists());

        Dialog progress = progressDialog();
        // 100.0% means the whole file arrived before the package check refused it; the bar's max
        // and progress both equal the served file's length in bytes.
        assertEquals("正在下载安装包100.0%", shown(progress, R.id.progresstxt));
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progressbar);
        long size = new File("stubs/server/data/yunjiapei.apk").length();
        assertEquals(size, bar.getMax());
        assertEquals(size, bar.getProgress());
        assertFalse(progress.isShowing());

        // 重试 downloads the refused package again from its start, not from the old length.
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.upgrade).performClick();
        // Waits for a prompt other than the one just clicked, so the failure checked is the
        // retry's own.
        waitFor(() -> ShadowDialog.getLatestDialog() != refused && prompts("下载失败,请重试"));
        assertEquals("正在下载安装包100.0%", shown(progressDialog(), R.id.progresstxt));

        // Sent with no length, the download ends with its stream and is checked again.
        server.chunked = true;
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.upgrade).performClick();
        // The same wait as above, now for the download sent without a length.
        waitFor(() -> ShadowDialog.getLatestDialog() != again && prompts("下载失败,请重试"));
    }

    @Test
    public void exitButtonAsksThenEndsTheApp() throws Exception {
        MainActivity main = launch();
        tab(main, R.id.radio_button4);
        click(main, R.id.bt_exit);
        DialogFactory dialog = (DialogFactory) ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出吗？", shown(dialog, R.id.tv_content));
        exits(() -> dialog.findViewById(R.id.bt_right).performClick());
        // Exit must finish the activity before calling System.exit, since the trapped exit throws
        // and stops anything after it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceOnTheMainScreenExits() throws Exception {
        MainActivity main = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means the first back press is consumed and only shows the toast.
        assertTrue(main.dispatchKeyEvent(back));
        assertEquals("再按一次退出", toast());
        // The second press, sent right after the first, has to call System.exit(0).
        exits(() -> main.dispatchKeyEvent(back));
    }
}
