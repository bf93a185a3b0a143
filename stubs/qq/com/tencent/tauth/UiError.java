// Stand-in for the QQ open SDK (com.tencent.tauth:qqopensdk), which no registry here serves; QQ is a sharing/sign-in service, not rebuilt: an error report.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
