/*
 * Lets the user edit a family's name and avatar, with a code sent to a phone number confirming the
 * change. A caller starts it for a result, passing the current FamilyInfoData, and the name and
 * avatar are prefilled from it. Text watchers on the phone, code and name fields keep the send
 * button's state in line with canSend. A picked picture is uploaded through the view model, and
 * its returned address replaces familyAvatar. Sending calls updateFamilyInfo, and the next
 * familyStateData emission returns RESULT_OK to the caller and closes the screen.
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
import com.lorlara.dolphin.entity.mine.FamilyInfoData
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.zhihu.matisse.Matisse
import kotlin.Lazy
import kotlinx.android.synthetic.main.activity_family_edit.*
import razerdp.util.KeyboardUtils

class FamilyEditActivity : ViewModelActivity<MineViewModel>(R.layout.activity_family_edit) {
    companion object {
        /**
         * Uses request code 666, so the caller's onActivityResult gets RESULT_OK after a
         * successful update; a null familyInfo leaves the name field empty.
         */
        fun startActivity(context: Activity, familyInfo: FamilyInfoData?) {
            val intent = Intent(context, FamilyEditActivity::class.java).singleTop()
            intent.putExtra("common_info", familyInfo)
            context.startActivityForResult(intent, 666)
        }
    }

    private var familyInfo: FamilyInfoData? = null
    /**
     * Mirrors whether countdownLiveData is above zero, so the phone watcher cannot re-enable the
     * get-code button during a countdown.
     */
    private var isCountdown: Boolean = false
    /**
     * Avatar value sent with the update; initData seeds it from familyInfo, and each non-blank
     * upload result replaces it.
     */
    private var familyAvatar: String? = ""
    override val viewModel: Lazy<MineViewModel> = viewModels()
    override fun initViewModel() {
        super.initViewModel()
        // Any emission counts as success, whatever its value; the result is set before finish so
        // the caller receives RESULT_OK.
        viewModel.value.familyStateData.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }

        viewModel.value.countdownLiveData.observe(this) {
            // A value of 5 shows the resend text with 5 and keeps the button disabled, while null
            // or 0 restores the get-code text and enables it.
            if (it != null && it > 0) {
                isCountdown = true
                tvGetCode.text = getString(R.string.resend_code_format, it)
                tvGetCode.isEnabled = false
            } else {
                isCountdown = false
                tvGetCode.text = getString(R.string.get_code)
                tvGetCode.isEnabled = true
            }
        }

        viewModel.value.uploadAvatarLiveData.observe(this) {
            // A blank result is ignored, so the current avatar and familyAvatar stay as they were.
            if (!it.isNullOrBlank()) {
                img_edit_avatar.setBackgroundColor(Color.WHITE)
                img_edit_avatar.loadCircleImage(it)
                familyAvatar = it
            }
        }
    }

    override fun initUI() {
        familyInfo = intent.getSerializableExtra("common_info") as FamilyInfoData?
        et_edit_phone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The phone watcher also refreshes the send button, because canSend depends on the
                // phone length.
                btn_send.isEnabled = canSend()
                // A 10-character number keeps the button disabled; 11 or more enables it unless a
                // countdown is running.
                tvGetCode.isEnabled = when {
                    isCountdown -> false
                    s.isNullOrEmpty() -> false
                    s.length < 11 -> false
                    else -> true
                }

            }
        })
        et_edit_code.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                btn_send.isEnabled = canSend()
            }
        })
        et_edit_name.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                btn_send.isEnabled = canSend()
            }
        })
        tvGetCode.setOnClickListener {
            viewModel.value.sendCode(et_edit_phone.text.toString())
        }
        rl_family_avatar.setOnClickListener {
            // The picker opens only after read-storage permission is granted, and its result comes
            // back to onActivityResult under request code 1002.
            getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), {
                MatisseUtils.selectPicture(this, 1002, true, 1)
            }, { showMessage(getString(R.string.permission_deny)) })
        }
        btn_send.setOnClickListener {
            KeyboardUtils.close(this)
            val code = et_edit_code.text.toString()
            val name = et_edit_name.text.toString()
            // familyAvatar holds the family's existing image unless a newer upload replaced it.
            viewModel.value.updateFamilyInfo(code, name, familyAvatar.toString())
        }
    }

    override fun initData() {
        // Prefills from the passed family; the name falls back to an empty string when familyInfo
        // or its family is null.
        familyAvatar = familyInfo?.family?.image
        img_edit_avatar.loadCircleImage(familyAvatar.toString())
        et_edit_name.setText(familyInfo?.family?.name ?: "")
    }

    private fun canSend(): Boolean {
        // For example, an 11-digit phone with code "1" and a blank name gives false; all three
        // conditions must hold.
        return et_edit_phone.text.length >= 11 && !et_edit_phone.text.isNullOrEmpty() && !et_edit_code.text.isNullOrEmpty() && !et_edit_name.text.isNullOrEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns early, so no upload starts.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 1002) {
            // A null or empty path list skips the upload; otherwise only the first path is
            // uploaded.
            Matisse.obtainPathResult(data)?.run {
                if (isNullOrEmpty()) null else this
            }?.let {
                viewModel.value.uploadPicture(it[0])
            }
        }
    }
}
