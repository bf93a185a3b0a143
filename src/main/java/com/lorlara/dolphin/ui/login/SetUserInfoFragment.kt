/*
 * Collects a new user's avatar, nickname, birthday and gender, using a LoginViewModel shared with
 * the host activity. The start button's enabled state is recomputed by canStart after nickname
 * edits, birthday picks and avatar upload results. Gender is kept only as the visibility of two
 * check icons, and is read back when the button is tapped. Tapping the avatar only writes 1 to
 * pageLiveData, and the uploaded avatar comes back through uploadAvatarLiveData.
 */
package com.lorlara.dolphin.ui.login

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.LoginViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import razerdp.util.KeyboardUtils

class SetUserInfoFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_set_info) {

    private val datePattern = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * The picker is built lazily on first use, when requireContext is valid, and shows only year,
     * month and day wheels. The callback can refer to the picker itself because it runs only after
     * the lazy value exists. A pick of 5 March 1990 shows "1990-03-05".
     */
    private val birthdayPicker: TimePickerView by lazy {
        TimePickerBuilder(requireContext()) { date: Date, _: View? ->
            birthdayPicker.dismiss()
            requireView().findViewById<TextView>(R.id.tvBirthday).apply {
                text = datePattern.format(date)
            }
            requireView().findViewById<Button>(R.id.btnLogin).apply {
                isEnabled = canStart()
            }
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleText(getString(R.string.birthday))
            .build()
    }

    /**
     * activityViewModels gives this fragment the same LoginViewModel instance as its activity, so
     * page and avatar state are shared across the login screens.
     */
    override val viewModel: Lazy<LoginViewModel> = activityViewModels()

    override fun initUI() {
        requireView().findViewById<EditText>(R.id.etNickname).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                requireView().findViewById<Button>(R.id.btnLogin).apply {
                    isEnabled = canStart()
                }
            }

        })
        // The hint is cleared while the field has focus and restored when focus leaves.
        requireView().findViewById<EditText>(R.id.etNickname).setOnFocusChangeListener { _, hasFocus ->
            requireView().findViewById<EditText>(R.id.etNickname).hint = if (hasFocus) null else getString(R.string.input_nickname)
        }
        // No image is chosen here; this only signals the page change through pageLiveData.
        requireView().findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            viewModel.value.pageLiveData.value = 1
        }
        // The soft keyboard is closed first so the picker is not shown behind it.
        requireView().findViewById<TextView>(R.id.tvBirthday).setOnClickListener {
            if (KeyboardUtils.isOpen()) {
                KeyboardUtils.close(requireView().findViewById<EditText>(R.id.etNickname))
            }
            birthdayPicker.show()
        }
        // The two handlers keep exactly one check icon visible once either is tapped; this
        // visibility is the only record of the chosen gender.
        requireView().findViewById<FrameLayout>(R.id.viewGenderMale).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivGenderMale).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivGenderFemale).visibility = View.GONE
        }
        requireView().findViewById<FrameLayout>(R.id.viewGenderFemale).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivGenderMale).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivGenderFemale).visibility = View.VISIBLE
        }
        // The arguments are sent in the order birthday text, nickname, then gender code. The code
        // is 1 when the male icon is visible and 2 in every other case.
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            viewModel.value.setUserInfo(
                requireView().findViewById<TextView>(R.id.tvBirthday).text.toString(),
                requireView().findViewById<EditText>(R.id.etNickname).text.toString(),
                if (requireView().findViewById<ImageView>(R.id.ivGenderMale).visibility == View.VISIBLE) 1 else 2
            )
        }
    }

    override fun initViewModel() {
        // Null or blank upload results are ignored, so the avatar and button state stay as they
        // were.
        viewModel.value.uploadAvatarLiveData.observe(viewLifecycleOwner) {
            if (!it.isNullOrBlank()) {
                requireView().findViewById<ImageView>(R.id.ivAvatar).setBackgroundColor(Color.WHITE)
                requireView().findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(it)
                requireView().findViewById<Button>(R.id.btnLogin).apply {
                    isEnabled = canStart()
                }
            }
        }
    }

    /**
     * The method reads the current widget text and LiveData value on each call, so any listener
     * can call it without cached state. It is true only when the nickname and birthday are
     * non-empty and an avatar value is set.
     */
    private fun canStart(): Boolean {
        return requireView().findViewById<EditText>(R.id.etNickname).text.isNullOrEmpty().not() &&
                requireView().findViewById<TextView>(R.id.tvBirthday).text.isNullOrEmpty().not() &&
                viewModel.value.uploadAvatarLiveData.value != null
    }
}
