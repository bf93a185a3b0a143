// Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android); Alipay billing is a vendor service, not rebuilt: always answers unpaid, never success.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** resultStatus answered by this stand-in: 4000 = order payment failed. */
    public static final String RESULT_FAILED = "4000";

    public PayTask(Activity activity) {
    }

    /** Keys resultStatus, result, memo, as the SDK answers; resultStatus is always "4000". */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_FAILED);
        result.put("result", "");
        result.put("memo", "Alipay is not available in this build");
        return result;
    }
}
