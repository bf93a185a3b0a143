/*
 * Shows the user's position on an AMap map and marks nearby users with round avatar icons. Once
 * the map view exists, initMap styles the map and starts a location client, and the first good fix
 * moves the camera and asks the view model for nearby users. The view model's list LiveData then
 * feeds addMarker, which loads each avatar with Glide and adds a marker that carries its
 * NearbyInfo. Tapping such a marker opens the user popup, and the fragment lifecycle callbacks are
 * passed on to the map view and the location client.
 */
package com.lorlara.dolphin.ui.find

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.getPx
import com.lorlara.common.transform.CropCircleWithBorderTransformation
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.NearbyInfo
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.FindOtherViewModel
import kotlinx.android.synthetic.main.fragment_map.*
import kotlinx.android.synthetic.main.fragment_map.view.*

class MapFragment : ViewModelFragment<FindOtherViewModel>(R.layout.fragment_map) {
    // Stays null until initMap runs, so the map calls below do nothing before the view is set up.
    private var aMap: AMap? = null

    override val viewModel: Lazy<FindOtherViewModel> = viewModels()

    private var locationClient: AMapLocationClient? = null

    // A failed fix (error code other than 0) has no place: the camera stays and nothing is asked for.
    var mLocationListener = AMapLocationListener { location ->
        location?.takeIf { it.errorCode == 0 }?.let {
            // Centres on the fix at zoom 16 with no tilt or rotation.
            val cameraUpdate =
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        LatLng(
                            location.latitude, location.longitude
                        ), 16f, 0f, 0f
                    )
                )
            // Longitude is sent before latitude, as strings: a fix at latitude 31.2, longitude
            // 121.5 calls nearby("121.5", "31.2").
            changeCamera(cameraUpdate)
            //参数依次是：视角调整区域的中心点坐标、希望调整到的缩放级别、俯仰角0°~45°（垂直与地图时为0）、偏航角 0~360° (正北方为0)
            viewModel.value.nearby(location.longitude.toString(), location.latitude.toString())
        }
    }

    companion object {
        fun newInstance(): MapFragment {
            return MapFragment()
        }
    }

    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(requireContext()) { _, _, _ ->

        }
    }

    override fun initData() {
    }

    override fun initUI() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The map view gets the saved state before initMap reads its map, and the overrides below
        // keep it in step with the fragment.
        requireView().mapView.onCreate(savedInstanceState)
        initMap()
    }

    private fun initMap() {
        //初始化地图控制器对象
        if (aMap == null) {
            val mapView = requireView().mapView
            aMap = mapView.map
            setUpMap()
            getLocation()
            // Only markers added by addMarker carry a NearbyInfo, so other markers are ignored.
            aMap?.setOnMarkerClickListener { marker ->
                val options: MarkerOptions = marker.options
                if (marker.`object` != null) {
                    val userInfo = marker.`object` as NearbyInfo
                    // If user_info or its id is null, the id passed is the text "null".
                    userPopup.getUserInfo((userInfo.user_info?.id).toString())
                    userPopup.showPopupWindow()
                }
                // Returning true marks the click as handled, so the map's own marker behaviour
                // does not run.
                true
            }
        }
        // Runs on every call, so markers and overlays already on the map are removed.
        aMap?.clear()

    }

    private fun getLocation() {
        val mlocationClient = AMapLocationClient(requireContext()).also { locationClient = it }
        //设置定位回调监听
        mlocationClient.setLocationListener(mLocationListener)

        //初始化AMapLocationClientOption对象
        val mLocationOption = AMapLocationClientOption()

        mLocationOption.isMockEnable = false
        mLocationOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn

        mlocationClient.setLocationOption(mLocationOption)
        mlocationClient.stopLocation()
        mlocationClient.startLocation()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mlocationClient.setLocationOption(mLocationOption)

        mlocationClient.startLocation()
    }


    private fun setUpMap() {
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(1)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point))
        // A transparent stroke and fill hide the accuracy circle, so only the gps_point icon marks
        // the user.
        myLocationStyle.strokeColor(
            ContextCompat.getColor(requireContext(), R.color.transparent)
        )
        myLocationStyle.strokeWidth(1f)
        myLocationStyle.radiusFillColor(
            ContextCompat.getColor(requireContext(), R.color.transparent)
        )
        aMap?.myLocationStyle = myLocationStyle
        aMap?.uiSettings?.isMyLocationButtonEnabled = false //设置默认定位按钮是否显示，非必需设置。
        // Turned on after the style is set, so the location layer draws with that style.
        aMap?.isMyLocationEnabled = true

    }

    //更新地图定位
    private fun changeCamera(update: CameraUpdate) {
        aMap?.moveCamera(update)
    }

    //根据用户经纬度添加marker
    fun getMarkerOption(item: NearbyInfo): MarkerOptions {
        // The latitude goes first and the longitude second, the order LatLng takes.
        val x = item.lat
        val y = item.lon
        val markerOptions =
            MarkerOptions().position(LatLng(x, y))
        return markerOptions
    }


    override fun initViewModel() {
        super.initViewModel()

        // Every list that is posted adds its markers on top of the ones already shown.
        viewModel.value.listLiveData.observe(this, Observer {
            addMarker(it.toMutableList())
        })
    }

    private fun addMarker(mutableList: MutableList<NearbyInfo>) {
        for (item in mutableList) {
            // Each avatar loads on its own, so markers appear as images finish, not in list order.
            // A failed load never reaches onResourceReady and leaves that user without a marker.
            Glide.with(requireContext())
                .asBitmap()
                .load(item.user_info?.avatar)
                .transform(CropCircleWithBorderTransformation())
                .into(object : CustomTarget<Bitmap>(getPx(20), getPx(20)) {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        // A sex value of 1 picks the man badge. Any other value, null included,
                        // picks the woman badge.
                        val userSex = item.user_info?.sex
                        // The round avatar is drawn onto the badge at offset getPx(4), getPx(4)
                        // with alpha 255, fully opaque.
                        val watermarkImage = ImageUtils.addImageWatermark(
                            ImageUtils.getBitmap(if (userSex == 1) R.mipmap.map_man else R.mipmap.map_woman),
                            resource,
                            getPx(4),
                            getPx(4),
                            255
                        )
                        val markerOption = getMarkerOption(item)
                            .icon(BitmapDescriptorFactory.fromBitmap(watermarkImage))
                        aMap?.addMarker(markerOption)?.apply {
                            // This attached item is what the marker click listener reads back.
                            `object` = item
                        }

                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                })
        }
    }

    /**
     * 方法必须重写
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    /**
     * 方法必须重写
     */
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    /**
     * 方法必须重写
     */
    override fun onDestroyView() {
        // Here, while the map view can still be looked up: by onDestroy the view is gone.
        mapView?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the client made in getLocation.
        locationClient?.onDestroy()
    }

}
