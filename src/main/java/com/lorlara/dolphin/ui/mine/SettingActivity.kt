/*
 * Drives the settings screen: notification, sound, vibration, gift-animation and location toggles,
 * plus cache clearing and logout. initData loads the saved Setting and selects each toggle from
 * it. Each click flips that view's selected state, copies it into the Setting and saves it. The
 * notification, sound and vibrate toggles also push the on-screen states to the NIM client through
 * updateNotification, which reads the views rather than the Setting.
 */
package com.lorlara.dolphin.ui.mine

import android.content.Intent
import android.text.format.Formatter
import com.lorlara.common.base.BaseActivity
import com.lorlara.common.extension.clearRoomInfo
import com.lorlara.common.extension.clearTask
import com.lorlara.common.extension.clearUserInfo
import com.lorlara.common.extension.getSetting
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.saveSetting
import com.lorlara.common.utils.AppUtils
import com.lorlara.common.utils.FileUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.Setting
import com.lorlara.dolphin.ui.login.LoginActivity
import com.lorlara.nim.NimHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(R.layout.activity_setting) {
    // Loaded in initData. Click handlers change this object when it exists; otherwise they save a
    // new Setting that is not stored here.
    private var setting: Setting? = null

    override fun initUI() {
        viewNotification.setOnClickListener {
            it.isSelected = !it.isSelected
            // Turning notifications off also clears sound and vibrate, both on screen and in the
            // saved Setting.
            if (!it.isSelected) {
                viewVoice.isSelected = false
                viewVibrate.isSelected = false
            }
            val setting = this.setting ?: Setting()
            setting.notification = it.isSelected
            if (!it.isSelected) {
                setting.sound = false
                setting.vibrate = false
            }
            saveSetting(setting)
            updateNotification()
        }
        viewVoice.setOnClickListener {
            // Sound and vibrate can change only while notifications are on.
            if (!viewNotification.isSelected) return@setOnClickListener
            it.isSelected = !it.isSelected
            val setting = this.setting ?: Setting()
            setting.sound = it.isSelected
            saveSetting(setting)
            updateNotification()
        }
        viewVibrate.setOnClickListener {
            if (!viewNotification.isSelected) return@setOnClickListener
            it.isSelected = !it.isSelected
            val setting = this.setting ?: Setting()
            setting.vibrate = it.isSelected
            saveSetting(setting)
            updateNotification()
        }
        viewGift.setOnClickListener {
            it.isSelected = !it.isSelected
            val setting = this.setting ?: Setting()
            setting.giftAnimation = it.isSelected
            saveSetting(setting)
        }
        viewLocation.setOnClickListener {
            it.isSelected = !it.isSelected
            val setting = this.setting ?: Setting()
            setting.shareLocation = it.isSelected
            saveSetting(setting)
        }

        tvClearCache.setOnClickListener {
            // The size label is refreshed only when deletion reports success, and it then shows
            // whatever size remains in the cache folder.
            if (FileUtils.deleteFile(cacheDir)) {
                tvClearCache.text = Formatter.formatFileSize(this, FileUtils.getFolderSize(cacheDir))
            }

        }

        tvLogout.setOnClickListener {
            // Ends the NIM session and clears stored user and room data before the login screen is
            // opened. The intent is passed through the newTask and clearTask helpers.
            NimHelper.logout()
            clearUserInfo()
            clearRoomInfo()
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent.newTask().clearTask())
        }
    }

    override fun initData() {
        tvVersion.text = getString(R.string.version_format, AppUtils.versionName())

        setting = getSetting()
        // With no saved Setting, every toggle starts selected.
        viewNotification.isSelected = setting?.notification ?: true
        viewVoice.isSelected = setting?.sound ?: true
        viewVibrate.isSelected = setting?.vibrate ?: true
        viewGift.isSelected = setting?.giftAnimation ?: true
        viewLocation.isSelected = setting?.shareLocation ?: true
        tvClearCache.text = Formatter.formatFileSize(this, FileUtils.getFolderSize(cacheDir))
    }

    private fun updateNotification() {
        // Ring and vibrate are read from the views, so each click handler updates its view before
        // calling this.
        NIMClient.toggleNotification(viewNotification.isSelected)
        val config = StatusBarNotificationConfig()
        config.vibrate = viewVibrate.isSelected
        config.ring = viewVoice.isSelected
        NIMClient.updateStatusBarNotificationConfig(config)
    }

}
