/*
 * Lets the user write a text post, attach up to eight pictures and a one-shot location, then hands
 * all three to FindViewModel. mutableList backs the image grid: its last entry stays as the add
 * slot, and strings delivered by imagesLiveData are inserted at its front. Picked image paths go
 * to uploadPictures from onActivityResult. Once permissions are granted, an AMap client fills
 * tvLocation, whose text publish reads back. A value on publishLiveData ends the screen with a
 * toast.
 */
package com.lorlara.dolphin.ui.find

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.FindViewModel
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_publish.*

const val IMAGE_COUNT = 8

class PublishActivity : ViewModelActivity<FindViewModel>(R.layout.activity_publish) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PublishActivity::class.java).singleTop())
        }
    }

    /**
     * Created only in setLocation, after permissions are granted; it stays null if they are
     * denied.
     */
    private var mLocationClient: AMapLocationClient? = null

    private val mLocationListener = object : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            location?.let {
                // Joins province, city and POI name with no separators; a null location leaves the
                // label unchanged and hidden.
                tvLocation.text = "${it.province}${it.city}${it.poiName}"
                tvLocation.visibility = View.VISIBLE
            }
        }
    }

    private var mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_add) {
        override fun convert(holder: BaseViewHolder, item: String) {
            // The add icon is drawn only on the last cell while the list holds at most eight
            // entries; e.g. two images plus the slot give size 3, so position 2 shows the add icon
            // with its delete button hidden.
            if (holder.layoutPosition == itemCount - 1 && data.size <= IMAGE_COUNT) {
                holder.getView<ImageView>(R.id.ivPublish).loadRoundImage(R.mipmap.publish_default, 8)
                holder.setGone(R.id.ivDelete, true)
            } else {
                holder.getView<ImageView>(R.id.ivPublish).loadRoundImage(item, 8)
                holder.setGone(R.id.ivDelete, false)
            }
        }

        override fun getItemCount(): Int {
            // Caps the grid at eight cells, so eight images plus the slot (size 9) show only the
            // images and the add slot drops out.
            return if (data.size > IMAGE_COUNT) IMAGE_COUNT else super.getItemCount()
        }
    }

    // The last entry is the "add picture" slot; picked images are inserted before it
    val mutableList = mutableListOf("添加")

    override val viewModel: Lazy<FindViewModel> = viewModels()

    override fun initUI() {
        initRecyclerView()
        getLocation()
        tvPublish.setOnClickListener {
            publish()
        }
    }

    private fun initRecyclerView() {
        recyclerView.adapter = mAdapter?.apply {
            addChildClickViewIds(R.id.ivDelete)
            setOnItemChildClickListener { _, v, position ->
                if (v.id == R.id.ivDelete) {
                    // Removes by adapter position, which matches the mutableList index; the slot
                    // hides its delete button, so only picked images are removed this way.
                    mutableList.removeAt(position)
                    notifyDataSetChanged()
                }
            }
            setOnItemClickListener { _, _, position ->
                if (position == itemCount - 1 && data.size <= IMAGE_COUNT) {
                    getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), {
                        // Allows picking 9 minus the current size, e.g. only the slot (size 1)
                        // allows 8 and three entries allow 6; request code 101 must match the
                        // check in onActivityResult.
                        MatisseUtils.selectPicture(this@PublishActivity, 101, true, 9 - mutableList.size)
                    }, {
                        showMessage(getString(R.string.permission_deny))
                    })

                }
            }
        }
    }

    override fun initData() {
        mAdapter.setNewInstance(mutableList)
    }

    private fun getLocation() {
        getPermission(arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), {
            setLocation()
        }, {
            toast("请开启权限,否则无法正常使用")
        })
    }

    private fun setLocation() {
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient?.setLocationListener(mLocationListener)
        val mOption = AMapLocationClientOption()
        // Asks for a single fix, so the listener fires once per start.
        mOption.isOnceLocation = true
        mLocationClient?.setLocationOption(mOption)
        // Stops any running request before starting a new one.
        mLocationClient?.stopLocation()
        mLocationClient?.startLocation()
    }

    private fun publish() {
        val content = etPublish.text.toString().trim()
        if (content.isEmpty()) {
            toast("请填写心情")
            return
        }
        var picList = emptyList<String>()
        // Drops the trailing slot, e.g. size 4 gives three pictures; at size 9 the first eight are
        // the pictures and the slot at index 8 is excluded.
        if (mutableList.size <= IMAGE_COUNT) {
            picList = mutableList.subList(0, mutableList.size - 1)
        } else if (mutableList.size > IMAGE_COUNT) {
            picList = mutableList.subList(0, IMAGE_COUNT)
        }
        // Is empty if no location fix has arrived yet.
        val location = tvLocation.text.toString()
        viewModel.value.publish(content, picList, location)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.imagesLiveData.observe(this, {
            // Inserting at index 0 keeps the add slot last, which the adapter and publish both
            // rely on.
            mutableList.addAll(0, it)
            mAdapter.notifyDataSetChanged()
        })
        viewModel.value.publishLiveData.observe(this, {
            toast("发布成功")
            finish()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request 101 triggers an upload; cancelled picks are
        // ignored.
        if (RESULT_OK == resultCode && requestCode == 101) {
            val path = Matisse.obtainPathResult(data)
            viewModel.value.uploadPictures(path)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
