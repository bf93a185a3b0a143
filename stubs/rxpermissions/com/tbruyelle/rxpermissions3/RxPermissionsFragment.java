// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions), which no registry here serves: the headless fragment that receives onRequestPermissionsResult.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/** Headless fragment: forwards requestPermissions and answers each pending request once. */
public class RxPermissionsFragment extends Fragment {

    interface ResultCallback {
        void onResult(boolean allGranted);
    }

    private static final int FIRST_REQUEST_CODE = 42;

    private final Map<Integer, ResultCallback> pending = new HashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public RxPermissionsFragment() {
    }

    int request(String[] permissions, ResultCallback callback) {
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode >= 0xFF ? FIRST_REQUEST_CODE : nextRequestCode + 1;
        pending.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
        return requestCode;
    }

    void cancel(int requestCode) {
        pending.remove(requestCode);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ResultCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        // An empty result means the request was interrupted: treat it as refused.
        boolean allGranted = grantResults.length > 0 && grantResults.length == permissions.length;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        callback.onResult(allGranted);
    }
}
