/*
 * Lets the user create a family from a name, an invitation text and an uploaded avatar. Tapping
 * the avatar row asks for storage permission, opens the picker with request code 1002, and the
 * picked path is uploaded through the view model. The upload result fills createAvatar, and each
 * text edit or upload re-runs canSend to enable the send button. Sending calls familyCreate, and
 * any emission of familyCreateData returns RESULT_OK to the caller and closes the screen.
 */
package com.lorlara.dolphin.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_family_create.*

/**
 * 家庭创建
 * */
class FamilyCreateActivity : ViewModelActivity<MineViewModel>(R.layout.activity_family_create) {

    // Stays empty until an upload reports a non-blank value, so sending is blocked until then.
    private var createAvatar = ""
    override fun initViewModel() {
        super.initViewModel()
        // Blank or null upload results are ignored, so an earlier avatar is kept.
        viewModel.value.uploadAvatarLiveData.observe(this) {
            if (!it.isNullOrBlank()) {
                img_create_avatar.setBackgroundColor(Color.WHITE)
                img_create_avatar.loadCircleImage(it)
                createAvatar = it
                btn_send.isEnabled = canSend()
            }
        }
        // The emitted value is not read: any emission ends the screen with success.
        viewModel.value.familyCreateData.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun initUI() {
        // Each edit re-checks all three inputs, not just this field.
        et_family_name.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btn_send.isEnabled = canSend()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        et_family_invitation.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btn_send.isEnabled = canSend()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        rl_family_avatar.setOnClickListener {
            // The picker opens only after permission is granted; 1002 must match the check in
            // onActivityResult.
            getPermission(permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), onGrant = {
                MatisseUtils.selectPicture(this, 1002, true, 1)
            }, onDeny = {
                showMessage(getString(R.string.permission_deny))
            })
        }

        btn_send.setOnClickListener {
            // Field text is sent untrimmed.
            viewModel.value.familyCreate(
                et_family_name.text.toString(),
                createAvatar,
                et_family_invitation.text.toString()
            )
        }
    }

    private fun canSend(): Boolean {
        val familyName = et_family_name.text
        val familyInvitation = et_family_invitation.text
        // Whitespace-only text counts as filled, because only emptiness is tested.
        return !familyName.isNullOrEmpty() && !familyInvitation.isNullOrEmpty() && createAvatar.isNotEmpty()
    }

    override val viewModel = viewModels<MineViewModel>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns here before the request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 1002) {
            val results = Matisse.obtainPathResult(data)
            if (results.isNullOrEmpty()) return
            // Only the first picked path is uploaded.
            viewModel.value.uploadPicture(results[0])
        }
    }

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, FamilyCreateActivity::class.java)
            // The caller gets this screen's result under request code 666.
            context.startActivityForResult(intent.singleTop(), 666)
        }
    }
}
