/*
 * Bridges Unity and Android. It registers the app with the WeChat open SDK, sends image bytes to a
 * chat or the timeline, adds saved files to the gallery, and shows alerts, toasts and item lists
 * on the current Unity activity. RegToWx must run first, because IsWXAppInstalled and both share
 * methods use the static api that it sets. Results return to Unity through UnitySendMessage as
 * "key=value" strings sent to a NativeCallback method.
 */
package com.tp.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

/**
 *
 * @note  微信SDK辅助工具类
 */

public class WXHelper {

    //APP 微信开放平台申请的ID
    private static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * Stays null until RegToWx runs, and every static method here shares it.
     */
    private static IWXAPI api;

    //向微信注册APP，必须调用此接口
    public static void RegToWx(final Context context) {

        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        //微信刷新时重新注册APP
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    //返回手机安装微信的状态
    public static boolean IsWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * content must be encoded image bytes that BitmapFactory can decode, and scene selects the
     * chat or timeline target.
     */
    private static void WXShare(byte[] content, int scene) {
        // 用图片数据初始化一个 WXImageObject 对象
        Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);

        // 用 WXImageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = new WXImageObject(bitmap);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request id.
        req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;

        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    //发送图片到聊天界面
    public static void ShareToFriend(byte[] content) {
        // Unity is told "friend=true" as soon as sendReq returns, not when the user finishes
        // sharing in WeChat.
        WXShare(content, SendMessageToWX.Req.WXSceneSession);
        UnityPlayer.UnitySendMessage("ShareModule", "NativeCallback", "friend=true");
    }

    //发送图片到朋友圈
    public static void ShareToTimeline(byte[] content) {
        WXShare(content, SendMessageToWX.Req.WXSceneTimeline);
        UnityPlayer.UnitySendMessage("ShareModule", "NativeCallback", "timeline=true");
    }

    //扫描文件使其出现在手机相册中
    public static void SaveToAlbum(String path) {
        // A null MIME-type array lets the scanner infer the type from the file extension, and
        // Unity is notified only after the scan completes.
        MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        UnityPlayer.UnitySendMessage("ShareModule", "NativeCallback", "album=true");
                    }
                });
    }

    public static void ShowAlert(String title, String message, String btnOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Because the dialog can't be cancelled, back and outside taps are ignored and only the
        // button closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(btnOk, (dialog, which) -> dialog.cancel());
        builder.create().show();
    }

    public static void ShowToast(String message) {
        // The application context is used, so the toast holds no reference to the activity.
        Context context = UnityPlayer.currentActivity.getApplication();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void Dialog(String title, final String... items) {

        // Tapping an item sends its text to the "ShareManager" object, not "ShareModule", as
        // "dialog=<item>".
        ItemsDialogFragment fragment = new ItemsDialogFragment();
        fragment.show(title, items,
                (dialog, which) -> UnityPlayer.UnitySendMessage("ShareManager", "NativeCallback", "dialog=" + items[which]),
                UnityPlayer.currentActivity.getFragmentManager());
    }
}
