// Stand-in for Alipay's com.alipay.sdk.app.PayTask (payment SDK, not served by any registry): no payment can be
// made here, so every order ends as cancelled by the user (status 6001), in the SDK's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
