/*
 * Sends a web page link to WeChat, either to a chat or to Moments. Each public method picks the
 * scene and an optional thumbnail and passes them to share. share stops with a toast if WeChat is
 * not installed, and otherwise builds and sends one request.
 */
package com.evrinix.familydoctor.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrinix.familydoctor.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：网页分享给好友或朋友圈
 */
public class WeChatShareManager {

    public static void shareToWeChat(Context context, String url, String title, String text) {
        share(context, null, url, title, text, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToWeChat(Context context, Bitmap thumb, String url, String title, String text) {
        share(context, thumb, url, title, text, SendMessageToWX.Req.WXSceneSession);
    }

    public static void sharetoMoment(Context context, String url, String title, String text) {
        share(context, null, url, title, text, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void sharetoMoment(Context context, Bitmap thumb, String url, String title, String text) {
        share(context, thumb, url, title, text, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void share(Context context, Bitmap thumb, String url, String title, String text, int scene) {
        // Built with a null app id and signature checking on; a new API object is made for each
        // share.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null, true);
        if (!api.isWXAppInstalled()) {
            ToastUtil.showMessage("您还未安装微信客户端");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;
        if (thumb != null) {
            // The thumbnail is always scaled to 120 by 120 pixels, so an image that is not square
            // is stretched.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string, for
        // example "webpage" followed by the time.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // The boolean from sendReq is ignored, so a rejected request gives the user no message.
        api.sendReq(req);
    }
}
