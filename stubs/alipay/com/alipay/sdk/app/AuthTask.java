// Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android); Alipay sign-in is a vendor service, not rebuilt: always answers failed, never success.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    /** resultStatus answered by this stand-in: 4000 = failed. */
    public static final String RESULT_FAILED = "4000";

    public AuthTask(Activity activity) {
    }

    /** Keys resultStatus, result, memo, as the SDK answers; resultStatus is always "4000". */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_FAILED);
        result.put("result", "");
        result.put("memo", "Alipay is not available in this build");
        return result;
    }
}
