/*
 * A form screen where a user sets up an accompany service offering: the service type, grade, unit,
 * price, a short bio and a skill-certificate image. Every choice and text edit is written into one
 * SaveOrderCertification held by the activity, and submit sends its fields to AccompanyViewModel.
 * Grade and unit options come from view-model LiveData loaded for the chosen goodsId, so a service
 * must be picked first. Picking a service or image goes through onActivityResult, and the image
 * becomes a path only once the view model reports the uploaded URL.
 */
package com.lorlara.dolphin.ui.accompany

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.contrarywind.interfaces.IPickerViewData
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCropImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.Accompany
import com.lorlara.dolphin.entity.service.ServiceChild
import com.lorlara.dolphin.ui.service.ServiceActivity
import com.lorlara.dolphin.viewmodel.AccompanyViewModel
import com.zhihu.matisse.Matisse

class AccompanySettingActivity : ViewModelActivity<AccompanyViewModel>(R.layout.activity_accompany_setting) {

    /**
     * Mutable form state; each field uses 0 or an empty string to mean not chosen yet, and the
     * submit checks rely on that.
     */
    data class SaveOrderCertification(
        var goodsId: Int = 0,
        var specsId: Int = 0,
        var profitsId: Int = 0,
        var amount: Int = 0,
        var brief: String = "",
        var qualifications: String = ""
    )

    companion object {

        private var ACCOMPANY = "accompany"

        /**
         * Passing null opens an empty form; a non-null Accompany pre-fills it for editing.
         */
        fun open(context: Context, accompany: Accompany?) {
            val intent = Intent(context, AccompanySettingActivity::class.java).singleTop()
            intent.putExtra(ACCOMPANY, accompany)
            context.startActivity(intent)
        }
    }

    private var accompany: Accompany? = null

    val saveOrderCertification = SaveOrderCertification()

    override val viewModel: Lazy<AccompanyViewModel> = viewModels()

    override fun initUI() {

        // The safe cast leaves accompany null when the extra is missing or of another type, so the
        // form then starts empty.
        accompany = intent?.getSerializableExtra(ACCOMPANY) as? Accompany

        // fillData runs before any TextWatcher below is attached, so setting the edit texts there
        // does not go through the watchers.
        accompany?.let {
            fillData(it)
        }

        findViewById<FrameLayout>(R.id.frameAccompanySettingService).setOnClickListener {
            ServiceActivity.openAccompany(this)
        }

        findViewById<TextView>(R.id.tvAccompanySettingSwitch).setOnClickListener {
            ServiceActivity.openAccompany(this)
        }

        findViewById<TextView>(R.id.tvAccompanySettingGrade).setOnClickListener {
            if (saveOrderCertification.goodsId == 0) {
                toast("请选择服务类型")
            } else {
                // Specs are fetched for the current goodsId. When none are loaded yet, this click
                // only requests them, and the picker opens on a later click once the LiveData
                // holds data.
                val specs = viewModel.value.accompanyGradeLiveData.value ?: ArrayList()

                if (specs.size != 0) {
                    gradeOption.setPicker(specs.toList())
                    gradeOption.show()
                } else {
                    viewModel.value.getGoodsSpecs(saveOrderCertification.goodsId)
                }
            }
        }

        findViewById<TextView>(R.id.tvAccompanySettingProfits).setOnClickListener {
            if (saveOrderCertification.goodsId == 0) {
                toast("请选择服务类型")
            } else {
                // Same pattern as the grade picker, using the unit list and getGoodsProfits.
                val units = viewModel.value.accompanyUnitLiveData.value ?: ArrayList()

                if (units.size != 0) {
                    unitOption.setPicker(units.toList())
                    unitOption.show()
                } else {
                    viewModel.value.getGoodsProfits(saveOrderCertification.goodsId)
                }
            }
        }

        findViewById<FrameLayout>(R.id.frameAccompanySettingSkill).setOnClickListener {
            // Storage permission gates the gallery. The result comes back to onActivityResult
            // under request code 1002.
            getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), {
                MatisseUtils.selectPicture(this, 1002, true, 1)
            }, {
                showMessage(getString(R.string.permission_deny))
            })
        }

        findViewById<EditText>(R.id.tvAccompanySettingAmount).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                try {
                    // Text that does not parse as an Int throws, so amount keeps its last value
                    // and a toast is shown instead.
                    saveOrderCertification.amount = p0?.toString()?.toInt()?:0
                }catch (e: Exception) {
                    toast("请输入正确的金额")
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        findViewById<EditText>(R.id.etAccompanySettingBrief).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                saveOrderCertification.brief = p0?.toString()?:""
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // The checks run in order and only the first failing one shows its toast. specsId is
        // passed on as it stands.
        findViewById<TextView>(R.id.tvAccompanySubmit).setOnClickListener {
            LogUtils.e(GsonUtils.toJson(saveOrderCertification))
            if (saveOrderCertification.goodsId == 0){
                toast("请选择服务")
            }else if (saveOrderCertification.profitsId == 0){
                toast("请选择规格")
            }else if (saveOrderCertification.amount == 0){
                toast("金额不能少于0")
            }else if (saveOrderCertification.brief.isEmpty()){
                toast("请输入个人简介")
            }else if (saveOrderCertification.qualifications.isEmpty()){
                toast("请选择技能资质")
            }else {
                viewModel.value.saveOrderCertification(
                    saveOrderCertification.goodsId, saveOrderCertification.specsId,
                    saveOrderCertification.profitsId, saveOrderCertification.amount, saveOrderCertification.brief,
                    saveOrderCertification.qualifications
                )
            }
        }
    }

    override fun initData() {

    }

    /**
     * Built lazily on first use. The callback reads the LiveData list at selection time and
     * indexes it with the chosen row.
     */
    private val gradeOption by lazy {
        OptionsPickerBuilder(this, {options1, _, _, _ ->
            viewModel.value.accompanyGradeLiveData.value?.let {
                saveOrderCertification.specsId = it[options1].id
                findViewById<TextView>(R.id.tvAccompanySettingGrade).text = it[options1].name
            }
        })
            .setTitleText("选择等级")
            .setTitleColor(ContextCompat.getColor(this, R.color.B1E))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .build<IPickerViewData>()
    }

    private val unitOption by lazy {
        OptionsPickerBuilder(this, {options1, _, _, _ ->
            viewModel.value.accompanyUnitLiveData.value?.let {
                saveOrderCertification.profitsId = it[options1].id
                // The price is truncated through Double, so a price of "120.5" gives amount 120.
                saveOrderCertification.amount = it[options1].price.toDouble().toInt()

                findViewById<TextView>(R.id.tvAccompanySettingProfits).text = it[options1].name
                // Setting the text fires the amount watcher, which parses "120" back into the same
                // amount.
                findViewById<EditText>(R.id.tvAccompanySettingAmount).text =
                    Editable.Factory.getInstance().newEditable(it[options1].price.toDouble().toInt().toString())
            }
        })
            .setTitleText("选择规格")
            .setTitleColor(ContextCompat.getColor(this, R.color.B1E))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .build<IPickerViewData>()
    }

    override fun initViewModel() {
        super.initViewModel()

        // The uploaded image URL is stored without the Constant.baseUrl prefix. For example,
        // baseUrl followed by "img/a.png" is saved as "img/a.png", while the full URL is still
        // used to show the image. A blank URL is ignored.
        viewModel.value.uploadAvatarLiveData.observe(this, {
            it?.let { url ->
                if (url.isBlank()) return@let
                saveOrderCertification.qualifications = url.replace(Constant.baseUrl, "")
                findViewById<ImageView>(R.id.ivAccompanySettingSkill).loadCropImage(url)
            }
        })

        // Any value emitted here closes the screen, whatever its content.
        viewModel.value.saveAccompanyLiveData.observe(this, {
            finish()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed result is dropped before the request code is checked, so neither
        // branch runs.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 1002) {
            // Only the first selected path is uploaded. The selector is opened with a limit of 1.
            val url = Matisse.obtainPathResult(data)

            if (!url.isNullOrEmpty()) {
                viewModel.value.uploadPicture(url[0])
            }
        } else if (requestCode == 1003) {
            // The chosen service arrives as a ServiceChild under ServiceActivity.SERVICE_CHILD.
            val child = data?.getSerializableExtra(ServiceActivity.SERVICE_CHILD) as? ServiceChild

            child?.let {
                saveOrderCertification.goodsId = it.id
                // Grade and unit belong to a service, so the new one's are picked again.
                saveOrderCertification.specsId = 0
                saveOrderCertification.profitsId = 0
                // Clearing the background marks the service box as filled, as fillData also does.
                findViewById<FrameLayout>(R.id.frameAccompanySettingService).setBackgroundResource(0)
                findViewById<TextView>(R.id.tvAccompanySettingService).text = "服务分类(${it.name})"
                findViewById<ImageView>(R.id.ivAccompanySettingPic).loadCropImage(it.pic)

                // Both lists are requested right away so the grade and unit pickers can open on
                // the first click.
                viewModel.value.getGoodsSpecs(it.id)

                viewModel.value.getGoodsProfits(it.id)
            }
        }
    }

    private fun fillData(accompany: Accompany) {
        // Only the views are filled here, and the form state is set in the apply block below.
        // Amount is converted through Double there, so an amount of "88.00" is stored as 88.
        findViewById<FrameLayout>(R.id.frameAccompanySettingService).setBackgroundResource(0)

        findViewById<ImageView>(R.id.ivAccompanySettingPic).loadCropImage(accompany.goods_pic)

        findViewById<TextView>(R.id.tvAccompanySettingGrade).text = accompany.specs_name

        findViewById<EditText>(R.id.tvAccompanySettingAmount).text = Editable.Factory.getInstance().newEditable(accompany.amount)

        findViewById<TextView>(R.id.tvAccompanySettingProfits).text = accompany.profits_name

        findViewById<EditText>(R.id.etAccompanySettingBrief).text = Editable.Factory.getInstance().newEditable(accompany.brief)

        findViewById<ImageView>(R.id.ivAccompanySettingSkill).loadCropImage(accompany.qualifications)

        saveOrderCertification.apply {
            goodsId = accompany.goods_id
            specsId = accompany.specs_id
            profitsId = accompany.profits_id
            amount = accompany.amount.toDouble().toInt()
            brief = accompany.brief
            qualifications = accompany.qualifications
        }
    }
}
