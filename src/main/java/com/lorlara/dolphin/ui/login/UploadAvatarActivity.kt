/*
 * Runs a two-step profile setup driven by the LoginViewModel's pageLiveData: page 0 shows
 * SetUserInfoFragment under the edit-info title, and page 1 shows SelectAvatarFragment under the
 * set-avatar title. initData opens page 0. When setUserInfoLiveData emits, the stored user info is
 * marked with info = true and saved, then HomeActivity starts. Back on page 1 returns to page 0,
 * and back on page 0 clears the stored user info and leaves.
 */
package com.lorlara.dolphin.ui.login

import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import android.content.Intent
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.clearTask
import com.lorlara.common.extension.clearUserInfo
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.saveUserInfo
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.viewmodel.LoginViewModel

class UploadAvatarActivity: ViewModelActivity<LoginViewModel>(R.layout.activity_upload_avatar) {
    override val viewModel: Lazy<LoginViewModel> = viewModels()

    private val setFragment: SetUserInfoFragment by lazy { SetUserInfoFragment() }
    private val selectFragment: SelectAvatarFragment by lazy { SelectAvatarFragment() }

    override fun initViewModel() {
        super.initViewModel()
        // Any value other than 0 or 1 is ignored, so the title and the shown fragment stay as they
        // were.
        viewModel.value.pageLiveData.observe(this, { type ->
            when (type) {
                0 -> {
                    findViewById<TitleBar>(R.id.titleUpload).setTitleTextContent(getString(R.string.edit_info))
                    showFragment(0)
                }
                1 -> {
                    findViewById<TitleBar>(R.id.titleUpload).setTitleTextContent(getString(R.string.set_avatar))
                    showFragment(1)
                }
            }
        })

        viewModel.value.setUserInfoLiveData.observe(this, {
            getUserInfo()?.apply {
                info = true
                saveUserInfo(this)
            }
            // HomeActivity starts even when getUserInfo() returns null, because then only the
            // apply block is skipped.
            startActivity(Intent(this@UploadAvatarActivity, HomeActivity::class.java).newTask().clearTask())
        })
    }

    override fun initData() {
        viewModel.value.pageLiveData.value = 0
    }

    override fun onBackPressed() {
        // A null page counts as "not 1", so back then also clears the stored user info and exits.
        if (viewModel.value.pageLiveData.value != 1) {
            clearUserInfo()
            super.onBackPressed()
        } else {
            viewModel.value.pageLiveData.value = 0
        }
    }

    /**
     * Both fragments share R.id.container. Every fragment is hidden, then the target is shown or
     * added, all in one commit, so switching back reuses the earlier instance and keeps its state.
     */
    private fun showFragment(index: Int) {
        if (index > 1 || index < 0) return
        val mContent = when (index) {
            0 -> setFragment
            else -> selectFragment
        }
        // This skips an empty transaction, for example when page 0 is set twice in a row.
        if (mContent.isAdded && mContent.isVisible) return

        supportFragmentManager.beginTransaction().apply {
            supportFragmentManager.fragments.forEach {
                hide(it)
            }
            if (mContent.isAdded) {
                show(mContent)
            } else {
                add(R.id.container, mContent).setMaxLifecycle(mContent, Lifecycle.State.RESUMED)
            }
        }.commit()
    }
}
