/*
 * Collects a name, an ID number and three identity photos, then submits them through
 * AccompanyViewModel. Tapping a photo frame records its slot in pickingSlot, asks for storage
 * permission and opens the Matisse picker with request code 1002. When the pick returns,
 * onActivityResult copies that slot into uploadingSlot and uploads the first path. The upload
 * observer stores the returned path in mapImageUrl under uploadingSlot and shows the image in the
 * matching ImageView. onClickSubmit sends the data only once every field and slot is filled, and
 * the activity finishes when identityLiveData emits.
 */
package com.lorlara.dolphin.ui.accompany

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.viewModels
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCropImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.AccompanyViewModel
import com.zhihu.matisse.Matisse

class IdentityActivity : ViewModelActivity<AccompanyViewModel>(R.layout.activity_identity_authe) {

    companion object {

        fun open(context: Context) {
            context.startActivity(
                Intent(context, IdentityActivity::class.java).singleTop()
            )
        }
    }

    // Photo slot being picked: 1 front, 2 back, 3 hand-held, 0 none
    private var pickingSlot: Int = 0
    // Slot of the photo being uploaded, set when its pick comes back
    private var uploadingSlot: Int = 0
    /**
     * Each slot stays null until an upload result arrives for it; onClickSubmit checks these keys
     * to decide whether a photo is still missing.
     */
    private val mapImageUrl = mutableMapOf<Int, String?>(1 to null, 2 to null, 3 to null)
    override val viewModel = viewModels<AccompanyViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.uploadAvatarLiveData.observe(this) {
            // A null or blank upload result is ignored, so the slot keeps its old value and a
            // still-empty slot keeps blocking submit.
            if (it.isNullOrBlank()) return@observe
            // Stores the path without the base URL, under the slot whose pick started the upload.
            mapImageUrl[uploadingSlot] = it.replace(Constant.baseUrl, "")
            val view = when(uploadingSlot) {
                1 -> findViewById<ImageView>(R.id.ivIdentityCardFront)
                2 -> findViewById<ImageView>(R.id.ivIdentityCardBack)
                3 -> findViewById<ImageView>(R.id.ivIdentityCardHold)
                else -> null
            }
            view?.loadCropImage(it)
        }
        viewModel.value.identityLiveData.observe(this) {
            finish()
        }
    }

    override fun initUI() {

    }

    override fun initData() {

    }

    fun onClickImage(view: View) {
        // For example, tapping frameIdentityCardBack sets slot 2, and the uploaded result later
        // lands in ivIdentityCardBack.
        pickingSlot = when(view.id) {
            R.id.frameIdentityCardFront -> 1
            R.id.frameIdentityCardBack -> 2
            R.id.frameIdentityCardHold -> 3
            else -> 0
        }
        // Clicks from views other than the three frames are ignored and never open the picker.
        if (pickingSlot == 0) {
            return
        }
        // The picker opens only after the permission is granted; a denial shows a message and
        // leaves all slots unchanged.
        getPermission(arrayOf(permission.READ_EXTERNAL_STORAGE), onGrant = {
            MatisseUtils.selectPicture(this@IdentityActivity, requestCode = 1002, needCapture = true, count = 1)
        },  onDeny = {
            showMessage(getString(R.string.permission_deny))
        })
    }

    fun onClickSubmit(view: View) {
        if (view.id == R.id.tvIdentitySubmit) {
            val name = findViewById<EditText>(R.id.etIdentityName).text
            if (name.isEmpty()) {
                toast("请输入姓名")
                return
            }
            val code = findViewById<EditText>(R.id.etIdentityCard).text
            if (code.isEmpty()) {
                toast("请输入身份证号")
                return
            }
            // The checks run in field order, so only the first missing item gets its toast.
            if (mapImageUrl[1] == null) {
                toast("请选择正面照片")
                return
            }
            if (mapImageUrl[2] == null) {
                toast("请选择反面照片")
                return
            }
            if (mapImageUrl[3] == null) {
                toast("请选择手持正面照")
                return
            }
            LogUtils.e("=====${GsonUtils.toJson(mapImageUrl)}")
            // The text is read again from the EditTexts, and the elvis fallbacks never apply
            // because all three slots were checked non-null above.
            viewModel.value.saveAccountCertification(
                "1",
                findViewById<EditText>(R.id.etIdentityCard).text.toString(),
                findViewById<EditText>(R.id.etIdentityName).text.toString(),
                mapImageUrl[1] ?: "",
                mapImageUrl[2] ?: "",
                mapImageUrl[3] ?: ""
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns here, so neither slot variable changes.
        if (resultCode != Activity.RESULT_OK) return
        when(requestCode) {
            1002 -> {
                // Only the first path is used, matching the count of 1 passed to the picker.
                val list = Matisse.obtainPathResult(data)
                if (list.isNullOrEmpty()) {
                    return
                }
                uploadingSlot = pickingSlot
                viewModel.value.uploadPicture(list[0])
            }
        }
    }

}
