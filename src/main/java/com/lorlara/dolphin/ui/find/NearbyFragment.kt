/*
 * Shows users near the device in a list, fed by a single location fix. Once the permissions are
 * granted, a location client takes one fix and passes its longitude and latitude to the view
 * model's nearby request. The list result fills the adapter. Tapping a row's follow button calls
 * follow with the user id and the row position. The position then comes back through
 * followLiveData, so only that row is marked as followed and redrawn. Tapping an avatar loads that
 * user into a popup and shows it.
 */
package com.lorlara.dolphin.ui.find

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.setSex
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.NearbyInfo
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.FindOtherViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class NearbyFragment : com.lorlara.common.base.ViewModelFragment<FindOtherViewModel>(R.layout.fragment_recycler_view) {

    private var mLocationClient: AMapLocationClient? = null

    companion object {
        fun newInstance() = NearbyFragment()
    }

    override val viewModel: Lazy<FindOtherViewModel> = viewModels<FindOtherViewModel>()

    override fun initUI() {
        // Pull-to-refresh is turned off because the list comes from a single location fix, not
        // from repeated reloads.
        getView()!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)

        initRecyclerView()
        getLocation()
    }

    private fun getLocation() {
        // Location only starts when all of these are granted. If any is refused, only a toast is
        // shown and the list stays empty.
        getPermission(arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,),{
            setLocation()
        },{
            toast("请开启权限,否则无法正常使用")
        })
    }

    //声明定位回调监听器
    private var mLocationListener: AMapLocationListener = AMapLocationListener { amapLocation ->
        // A failed fix (error code other than 0) has no place, so nothing is asked for.
        if (amapLocation.errorCode == 0) {
            // Longitude is passed first and latitude second, both as decimal strings.
            viewModel.value.nearby(amapLocation.longitude.toString(),amapLocation.latitude.toString())
        }
    }

    private fun setLocation() {
        // A new client is built each time, and onDestroyView releases it.
        mLocationClient = AMapLocationClient(requireContext())
        mLocationClient?.setLocationListener(mLocationListener)

        //声明AMapLocationClientOption对象
        val mLocationOption = AMapLocationClientOption()
        //设置是否只定位一次
        mLocationOption.isOnceLocation = true

        mLocationClient?.setLocationOption(mLocationOption)

        // Any request already running is stopped before the one-shot request starts.
        mLocationClient?.stopLocation()

        mLocationClient?.startLocation()
    }

    // The client is made with each view (initUI), so it is released with it.
    override fun onDestroyView() {
        super.onDestroyView()
        mLocationClient?.onDestroy()
    }

    private var mAdapter = object :
        BaseQuickAdapter<NearbyInfo, BaseViewHolder>(R.layout.item_find_nearby) {
        override fun convert(holder: BaseViewHolder, item: NearbyInfo) {
            holder.setText(R.id.tvNickname, item.user_info?.name)
                .setText(R.id.tv_desc,item.user_info?.sign)
                .setText(R.id.tvDistance,"${item.km}km")
                .getView<ImageView>(R.id.ivAvatar).run {
                    // The avatar is only loaded when the user has one. Otherwise the image view is
                    // left as it was.
                    item.user_info?.avatar?.let { loadCircleImage(it) }
                }
            holder.getView<TextView>(R.id.tvSex).setSex(item.user_info?.sex,item.user_info?.age)
            holder.getView<TextView>(R.id.tvFollow).apply {
                // Only an is_follow of 0 enables the button and shows "关注". Any other value
                // disables it and shows "已关注".
                this.isEnabled = item.is_follow == 0
                text = if(item.is_follow == 0){
                    "关注"
                }else{
                    "已关注"
                }
            }

            // The listener is set again on every bind, so a recycled view opens the user of its
            // current row.
            holder.getView<ImageView>(R.id.ivAvatar).setOnClickListener{
                userPopup.getUserInfo(item.user_id.toString())
                userPopup.showPopupWindow()
            }
        }
    }

    private fun initRecyclerView(){
        val rv = getView()!!.findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.apply {
            // Registering tvFollow is what lets taps on it reach the item child click listener
            // below.
            addChildClickViewIds(R.id.tvFollow)

            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Rows with no user_id do nothing. The position is passed along so the reply
                    // can name the row to update.
                    data[position].user_id?.let { viewModel.value.follow(it, position) }
                }
            })
        }
        rv.apply {
            adapter = mAdapter
        }
    }


    override fun initData(){
    }

    override fun initViewModel() {
        super.initViewModel()

        viewModel.value.listLiveData.observe(this){
            mAdapter.setNewInstance(it?.toMutableList())
        }

        viewModel.value.followLiveData.observe(this){
            // The value is the row position given to follow. The item is marked as followed in
            // place, without reloading the list.
            mAdapter.data[it].apply {
                is_follow = 1
            }
            mAdapter.notifyItemChanged(it)
        }
    }

    /**
     * The popup is built lazily, on the first avatar tap, when the context is available. Its
     * callback ignores the values it receives.
     */
    private val userPopup:UserInfoWindow by lazy {
        UserInfoWindow(requireContext()){
            userId,uid,mikeNo ->
        }
    }


}
