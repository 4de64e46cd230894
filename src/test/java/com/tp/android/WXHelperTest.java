/*
 * Robolectric tests of WXHelper's static jobs: WeChat registration, the install check, image
 * sharing, saving to the album, and showing alerts, toasts and item dialogs. Each test starts a
 * bare activity with a fake WeChat package installed and registers. It then captures standard
 * output, where the UnityPlayer stub prints every callback, and checks that text together with the
 * started intents and the shadow dialogs. The nested Example runs every job in turn, using the
 * image and items system properties.
 */
package com.tp.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.media.MediaScannerConnection;
import android.widget.Toast;
import com.unity3d.player.UnityPlayer;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WXHelperTest {

    /** Robolectric's scanner never answers; this one (see robolectric.properties) does at once. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // The parent call records the path so that getSavedPaths sees it. The callback then
            // fires at once with the first path and a null URI, so an empty paths array throws
            // here.
            ShadowMediaScannerConnection.scanFile(context, paths, types, callback);
            callback.onScanCompleted(paths[0], null);
        }
    }

    /** The game's activity, beside WeChat's stand-in: its package, signed as the SDK checks. */
    static Activity startGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This must be set before any WXHelper call, because every static method except RegToWx
        // takes no Context.
        UnityPlayer.currentActivity = activity;
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature is read by reflection from the SDK class, so the fake package carries the
        // same value that class holds.
        weChat.signatures = new Signature[] { new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")) };
        // Installing the package makes the package manager report WeChat as present;
        // tellsWhetherWeChatIsInstalled deletes it to get false.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        return activity;
    }

    private final PrintStream console = System.out;
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = startGame();
        WXHelper.RegToWx(activity);
        // Output is redirected only after registering, so heard holds just what each test causes.
        // Autoflush keeps the captured text current for assertHeard.
        System.setOut(new PrintStream(heard, true));
    }

    @After
    public void tearDown() {
        System.setOut(console);
    }

    private void assertHeard(String message) {
        assertTrue(heard.toString().contains(message));
    }

    @Test
    public void registersAgainOnEachRefresh() {
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(getMainLooper()).idle();
        // Two register broadcasts are expected: one from RegToWx in setUp and one after the
        // refresh. Idling the main looper first lets the refresh receiver run.
        assertEquals(2, shadowOf(activity.getApplication()).getBroadcastIntents().stream().filter(
                i -> i.getAction().endsWith("ACTION_HANDLE_APP_REGISTER")).count());
    }

    @Test
    public void tellsWhetherWeChatIsInstalled() {
        assertTrue(WXHelper.IsWXAppInstalled());
        shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
        assertFalse(WXHelper.IsWXAppInstalled());
    }

    static String request(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, so successive calls see
        // successive shares. A missing scene extra reads as -1.
        Intent request = shadowOf(activity).getNextStartedActivity();
        return "scene " + request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)
                + ", image of " + request.getByteArrayExtra("_wximageobject_imageData").length + " bytes";
    }

    @Test
    public void sharesToFriend() {
        WXHelper.ShareToFriend(new byte[1]);
        // The pattern requires only a non-empty image, not exactly the one byte passed in.
        assertTrue(request(activity).matches("scene 0, image of [1-9].*"));
        // The stub prints gameObject.method: message, so this expects ShareModule's NativeCallback
        // with friend=true.
        assertHeard("ShareModule.NativeCallback: friend=true");
    }

    @Test
    public void sharesToTimeline() {
        WXHelper.ShareToTimeline(new byte[1]);
        assertTrue(request(activity).matches("scene 1, image of [1-9].*"));
        assertHeard("ShareModule.NativeCallback: timeline=true");
    }

    @Test
    public void savesToAlbum() {
        WXHelper.SaveToAlbum("/sdcard/shot.png");
        // This passes only because AnsweringScanner answers at once; Robolectric's own scanner
        // would record the path but never call back.
        assertEquals(Set.of("/sdcard/shot.png"), ShadowMediaScannerConnection.getSavedPaths());
        assertHeard("ShareModule.NativeCallback: album=true");
    }

    @Test
    public void showsAlertThatOnlyItsButtonCloses() {
        WXHelper.ShowAlert("Title", "Message", "OK");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(alert).getTitle());
        assertEquals("Message", shadowOf(alert).getMessage());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Because the alert is not cancelable, back or an outside touch cannot dismiss it; only
        // the button can.
        assertFalse(shadowOf(alert).isCancelable());
    }

    @Test
    public void showsShortToast() {
        WXHelper.ShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void dialogSendsTappedItem() {
        WXHelper.Dialog("Share", "Friend", "Timeline");
        // The dialog is created by a fragment transaction that runs on the main looper, so it
        // exists only after idling.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share", shadowOf(dialog).getTitle());
        assertArrayEquals(new String[] { "Friend", "Timeline" }, shadowOf(dialog).getItems());
        // Index 1 selects Timeline, which is reported to ShareManager rather than ShareModule.
        shadowOf(dialog).clickOnItem(1);
        assertHeard("ShareManager.NativeCallback: dialog=Timeline");
    }

    /** The start: plays the game's part, calling every job in turn. */
    @RunWith(RobolectricTestRunner.class)
    public static class Example {
        @Test
        public void run() throws Exception {
            Activity activity = startGame();
            PrintStream out = System.out;
            // The run needs the image and items system properties; if either is missing, Path.of
            // or split throws.
            String image = System.getProperty("image");
            byte[] content = Files.readAllBytes(Path.of(image));
            WXHelper.RegToWx(activity);
            out.println("WeChat installed: " + WXHelper.IsWXAppInstalled());
            WXHelper.ShareToFriend(content);
            out.println("WeChat received: " + request(activity));
            WXHelper.ShareToTimeline(content);
            out.println("WeChat received: " + request(activity));
            WXHelper.SaveToAlbum(image);
            out.println("Scanned: " + ShadowMediaScannerConnection.getSavedPaths());
            WXHelper.ShowAlert("Saved", "The image is in your album.", "OK");
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            out.println("Alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
            WXHelper.ShowToast("Shared");
            out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            WXHelper.Dialog("Share to", System.getProperty("items").split(","));
            shadowOf(getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            out.println("Dialog: " + Arrays.toString(shadowOf(dialog).getItems()));
            // This taps the first item, and the stub prints the resulting callback to standard
            // output.
            shadowOf(dialog).clickOnItem(0);
        }
    }
}
