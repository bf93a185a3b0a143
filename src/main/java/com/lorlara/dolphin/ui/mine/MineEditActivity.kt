/*
 * Lets the user edit their profile: it asks the view model for province data and the current
 * profile, and fills the form from the profile it gets back. Birthday, city, id and avatar are
 * chosen through a date picker, a three-level area picker, a separate id screen and an image
 * picker. The avatar is uploaded right away and its returned URL is written into the held
 * MineInfo. Saving checks the fields, copies them into that same MineInfo and sends it to the view
 * model, and the update result closes the screen.
 */
package com.lorlara.dolphin.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.contrarywind.interfaces.IPickerViewData
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.MineInfo
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.zhihu.matisse.Matisse
import razerdp.util.KeyboardUtils
import java.text.SimpleDateFormat
import java.util.Locale

class MineEditActivity : ViewModelActivity<MineViewModel>(R.layout.activity_mine_edit),
        View.OnClickListener {
    /**
     * Set only by the profile observer. Saving does nothing while it is null, and the avatar
     * upload result is written into it, so the next save sends the new avatar.
     */
    private var mineInfo: MineInfo? = null
    override val viewModel: Lazy<MineViewModel> = viewModels<MineViewModel>()

    /**
     * Turns a picked date such as 5 March 2001 into "2001-03-05", and saving sends this text as
     * the birthday.
     */
    private val datePattern = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * The flags show only year, month and day. The lambda refers to the picker itself, which works
     * because it runs on confirm, after the lazy value exists.
     */
    private val birthdayPicker: TimePickerView by lazy {
        TimePickerBuilder(this) { date, _ ->
            birthdayPicker.dismiss()
            findViewById<TextView>(R.id.tv_mine_birth).text = datePattern.format(date)
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleText(getString(R.string.birthday))
            .build()
    }

    /**
     * The three indexes choose a province, then a city inside it, then an area inside that city,
     * all from provinceList. They must line up with the lists passed in onClick. If provinceList
     * is null, the field stays as it was.
     */
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        OptionsPickerBuilder(this) { options1, options2, options3, v ->
            val provinceList = viewModel.value.provinceList
            if (provinceList != null) {
                val city = provinceList[options1].cityList[options2]
                val area = city.areaList[options3]
                findViewById<TextView>(R.id.tv_mine_city).text = city.cityName
            }
        }.setTitleText(getString(R.string.input_mine_city))
            .setTitleColor(ContextCompat.getColor(this, R.color.B1E))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .build()
    }

    override fun initViewModel() {
        super.initViewModel()
        // Null emissions are skipped. Every field is refilled on each emission, so a late profile
        // load overwrites anything the user has typed.
        viewModel.value.mineInfoLiveData.observe(this) {
            if (it != null) {
                mineInfo = it
                val avatar = it.avatar
                if (avatar != null) {
                    findViewById<ImageView>(R.id.img_mine_avatar).loadCircleImage(avatar)
                }
                findViewById<EditText>(R.id.et_mine_nickname).setText(it.name)
                findViewById<TextView>(R.id.tv_mine_id).text = it.code?.code
                // Only "1" shows the man label, and any other value, null included, shows the
                // woman label.
                findViewById<TextView>(R.id.tv_mine_sex).text =
                    if (it.sex == "1") {
                        getString(R.string.mine_sex_man)
                    } else {
                        getString(R.string.mine_sex_woman)
                    }
                findViewById<TextView>(R.id.tv_mine_birth).text = it.birthday
                findViewById<TextView>(R.id.tv_mine_city).text = it.city
                findViewById<EditText>(R.id.et_mine_sign).setText(it.sign)
            }
        }

        // Any emission closes the screen, whatever the value is.
        viewModel.value.updateUserInfoData.observe(this) {
            finish()
        }

        viewModel.value.uploadAvatarLiveData.observe(this) {
            // Null or blank URLs are ignored. Otherwise the image is redrawn and the URL is kept
            // for the next save.
            if (it.isNullOrBlank().not()) {
                findViewById<ImageView>(R.id.img_mine_avatar).setBackgroundColor(Color.WHITE)
                findViewById<ImageView>(R.id.img_mine_avatar).loadCircleImage(it)
                mineInfo?.avatar = it
            }
        }
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).apply {
            // Checks the fields in a fixed order and stops at the first empty one. Trimming makes
            // whitespace count as empty, so a nickname of "  " becomes "" and shows the nickname
            // hint, and nothing is sent.
            setRightClickListener {
                val activity = this@MineEditActivity
                val nicknameField = activity.findViewById<EditText>(R.id.et_mine_nickname)
                val nickname = nicknameField.text.trim().toString()
                if (nickname.isEmpty()) {
                    val et = activity.findViewById<EditText>(R.id.et_mine_nickname)
                    toast(et.hint.toString())
                    return@setRightClickListener
                }

                val birthdayField = activity.findViewById<TextView>(R.id.tv_mine_birth)
                val birth = birthdayField.text.trim().toString()
                if (birth.isEmpty()) {
                    // The birthday field shows a fixed message here, while the other fields show
                    // their own hint.
                    toast("请选择生日")
                    return@setRightClickListener
                }

                val cityField = activity.findViewById<TextView>(R.id.tv_mine_city)
                val city = cityField.text.trim().toString()
                if (city.isEmpty()) {
                    val tv = activity.findViewById<TextView>(R.id.tv_mine_city)
                    toast(tv.hint.toString())
                    return@setRightClickListener
                }

                val signField = activity.findViewById<EditText>(R.id.et_mine_sign)
                val sign = signField.text.trim().toString()
                if (sign.isEmpty()) {
                    val et = activity.findViewById<EditText>(R.id.et_mine_sign)
                    toast(et.hint.toString())
                    return@setRightClickListener
                }
                // If the profile has not loaded yet, tapping save does nothing at all.
                if (mineInfo != null) {
                    mineInfo?.apply {
                        name = nickname
                        birthday = birth
                        this.city = city
                        this.sign = sign
                        // the tag holds the id picked in MineIdActivity; without a pick the
                        // current one stays
                        code_id = activity.findViewById<TextView>(R.id.tv_mine_id).tag?.toString() ?: code_id
                    }
                    viewModel.value.updateUserInfo(mineInfo)
                }
            }
        }
        // These four views send their clicks to onClick below.
        findViewById<ImageView>(R.id.img_mine_avatar).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mine_id).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mine_birth).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mine_city).setOnClickListener(this)
    }

    override fun initData() {
        // Province data is requested before the profile, and the city picker in onClick reads it
        // from the view model.
        viewModel.value.getProvinceFromAssets()
        viewModel.value.mineInfo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_mine_avatar -> {
                // Asks for storage read permission. Once granted it opens the picker with request
                // code 1002, which onActivityResult matches; if denied it shows a message.
                getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), {
                        MatisseUtils.selectPicture(this, 1002, true, 1)
                    }) {
                    showMessage(getString(R.string.permission_deny))
                }
            }
            R.id.tv_mine_id -> {
                // The chosen id comes back in onActivityResult under ID_REQUEST.
                startActivityForResult(
                    Intent(this, MineIdActivity::class.java).singleTop(),
                    MineIdActivity.ID_REQUEST
                )
            }
            R.id.tv_mine_birth -> {
                // Closes the keyboard so the picker is not hidden behind it.
                KeyboardUtils.close(this)
                birthdayPicker.show()
            }
            R.id.tv_mine_city -> {
                KeyboardUtils.close(this)
                // The lists are passed again on each open, so the picker shows whatever province
                // data has loaded by then; before that they are null.
                areaOption.setPicker(
                    viewModel.value.provinceUIData?.provinceUIList,
                    viewModel.value.provinceUIData?.cityUIList,
                    viewModel.value.provinceUIData?.areaUIList
                )
                areaOption.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        //打开图片选择
        if (requestCode == 1002) {
            // Only the first path is uploaded, and the new URL arrives through
            // uploadAvatarLiveData.
            val result = Matisse.obtainPathResult(data)
            if (result.isNullOrEmpty().not()) {
                viewModel.value.uploadPicture(result[0])
            }
        }

        if (requestCode == MineIdActivity.ID_REQUEST) {
            // The visible text is the code, and the tag keeps the id that save copies into
            // code_id.
            findViewById<TextView>(R.id.tv_mine_id).text = data?.getStringExtra(MineIdActivity.ID_CODE)
            findViewById<TextView>(R.id.tv_mine_id).tag = data?.getStringExtra(MineIdActivity.ID_ID)
        }
    }
}
