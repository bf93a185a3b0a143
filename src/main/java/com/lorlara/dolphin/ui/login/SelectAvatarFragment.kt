/*
 * Lets the user pick an avatar from six bundled images, a camera shot or a gallery picture, and
 * passes the choice to LoginViewModel for upload. Preset images upload at once, after closing the
 * soft keyboard if it is open. Camera and gallery picks first go through getPermission and finish
 * in onActivityResult, routed by request codes 1001 and 1002. The camera path stores its target
 * file in captureFile before launching, and the result handler reads it back.
 */
package com.lorlara.dolphin.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.activityViewModels
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.utils.CaptureUtils
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.LoginViewModel
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.fragment_select_avatar.*
import razerdp.util.KeyboardUtils
import java.io.File

class SelectAvatarFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_select_avatar) {

    /**
     * Scoped to the host activity, so the same LoginViewModel instance is shared with the activity
     * and any other fragment that asks for it this way.
     */
    override val viewModel: Lazy<LoginViewModel> = activityViewModels()

    override fun initUI() {
        ivFemale1.setOnClickListener {
            if (KeyboardUtils.isOpen()) KeyboardUtils.close(requireActivity())
            // Presets pass a drawable resource id plus a context, while camera and gallery results
            // use the path overload.
            viewModel.value.uploadPicture(requireContext(), R.mipmap.avatar_female_1_pressed)
        }
        ivFemale2.setOnClickListener {
            if (KeyboardUtils.isOpen()) KeyboardUtils.close(requireActivity())
            viewModel.value.uploadPicture(requireContext(), R.mipmap.avatar_female_2_pressed)
        }
        ivFemale3.setOnClickListener {
            if (KeyboardUtils.isOpen()) KeyboardUtils.close(requireActivity())
            viewModel.value.uploadPicture(requireContext(), R.mipmap.avatar_female_3_pressed)
        }
        ivMale1.setOnClickListener {
            if (KeyboardUtils.isOpen()) KeyboardUtils.close(requireActivity())
            viewModel.value.uploadPicture(requireContext(), R.mipmap.avatar_male_1_pressed)
        }
        ivMale2.setOnClickListener {
            if (KeyboardUtils.isOpen()) KeyboardUtils.close(requireActivity())
            viewModel.value.uploadPicture(requireContext(), R.mipmap.avatar_male_2_pressed)
        }
        ivMale3.setOnClickListener {
            if (KeyboardUtils.isOpen()) KeyboardUtils.close(requireActivity())
            viewModel.value.uploadPicture(requireContext(), R.mipmap.avatar_male_3_pressed)
        }
        ivCapture.setOnClickListener {
            getPermission(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), {
                    // Kept so the result handler knows which file to upload.
                    captureFile = CaptureUtils.capture(this, requestCodeCapture)
                }, {
                    showMessage(getString(R.string.permission_deny))
                })
        }
        ivGallery.setOnClickListener {
            getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), {
                MatisseUtils.selectPicture(this, requestCodeGallery, false, 1)
            }, {
                showMessage(getString(R.string.permission_deny))
            })
        }
    }

    // Target file of the pending camera capture, uploaded once the camera returns
    private var captureFile: File? = null

    private val requestCodeCapture = 1001
    private val requestCodeGallery = 1002

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored and leave captureFile unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            requestCodeCapture ->
                captureFile?.run { viewModel.value.uploadPicture(this.path) }
            requestCodeGallery ->
                Matisse.obtainPathResult(data)?.takeIf { it.isNotEmpty() }
                    ?.run {
                        viewModel.value.uploadPicture(this[0])
                    }
        }
    }
}
