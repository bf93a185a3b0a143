// Stand-in for the QQ open SDK (com.tencent.tauth:qqopensdk), which no registry here serves; QQ is a sharing/sign-in service, not rebuilt.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * isQQInstalled asks PackageManager for com.tencent.mobileqq. Sharing is the QQ service's own
 * protocol, not rebuilt: both shares answer listener.onError (code -6 when QQ is not installed,
 * -1 otherwise) and never onComplete.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    public static final int ERROR_UNAVAILABLE = -1;

    private final Context context;

    private Tencent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerUnavailable(activity, listener, "shareToQQ");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerUnavailable(activity, listener, "shareToQzone");
    }

    private void answerUnavailable(Context context, IUiListener listener, String what) {
        if (listener == null) {
            return;
        }
        if (!isQQInstalled(context != null ? context : this.context)) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", what));
        } else {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ SDK is not available in this build", what));
        }
    }
}
