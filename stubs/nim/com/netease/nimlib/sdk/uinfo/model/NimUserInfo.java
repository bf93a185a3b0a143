// Stand-in for the NetEase IM SDK (not served): IM user profile (name, avatar, JSON extension, gender) kept by the in-process cloud.
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

public interface NimUserInfo {
    String getAccount();

    String getName();

    String getAvatar();

    /** JSON text; "{}" when the profile has no extension. */
    String getExtension();

    GenderEnum getGenderEnum();
}
