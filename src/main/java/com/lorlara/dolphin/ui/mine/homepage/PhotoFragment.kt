/*
 * Shows a user's photos in a grid, and on the viewer's own page also adds photos through a picker
 * and deletes them by long press in a full-screen viewer. Loaded photos replace the contents of
 * photoList, which the adapter displays, with an add-photo placeholder kept last for the owner.
 * Picked files go to FindViewModel for upload, and its result is passed to
 * MineViewModel.updatePhoto. A user-info update then closes the viewer and reloads the list.
 */
package com.lorlara.dolphin.ui.mine.homepage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.utils.IMAGES_PICKER_CODE
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.common.widget.imagewatcher.GlideImageWatcherLoader
import com.lorlara.common.widget.imagewatcher.ImageWatcher
import com.lorlara.common.widget.imagewatcher.ImageWatcherHelper
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.MineInfo
import com.lorlara.dolphin.entity.mine.Photo
import com.lorlara.dolphin.popup.PopupFindDelete
import com.lorlara.dolphin.ui.room.RoomRankFragment
import com.lorlara.dolphin.viewmodel.FindViewModel
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.zhihu.matisse.Matisse

const val IMAGE_COUNT_PHOTO = 9

class PhotoFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_mine_photo) {

    companion object {

        private const val USER_ID = "user_id"
        /**
         * index is stored under RoomRankFragment's key and userId under USER_ID; initUI reads only
         * the user id back.
         */
        fun newInstance(index: Int = 0, userId: String): PhotoFragment {
            return PhotoFragment().apply {
                arguments = Bundle().apply {
                    putInt(RoomRankFragment.EXTRA_KEY, index)
                    putString(USER_ID, userId)
                }
            }
        }
    }

    //当前登录用户的 id，与 userId 相同时为自己的主页
    var myUserId: String? = null
    var userId: String? = null
    private var imageHelper: ImageWatcherHelper? = null

    override val viewModel = activityViewModels<MineViewModel>()
    private val findViewModel = viewModels<FindViewModel>()

    private var mAdapter = PhotoAdapter(this, R.layout.item_mine_photo)
    private var urlList: MutableList<Uri>? = mutableListOf()

    /**
     * Starts with one empty Photo so the grid has a cell before loading; the adapter is given this
     * list once, and later updates mutate it in place.
     */
    private val photoList = mutableListOf(Photo())

    /**
     * Created on first long press; its callback passes the photo id back as a string to
     * delPhotoByPk.
     */
    private val popupFindDelete by lazy {
        PopupFindDelete(requireContext()) {
            viewModel.value.delPhotoByPk(it.toString())
        }
    }

    private var mineInfo: MineInfo? = null
    override fun initUI() {
        myUserId = getUserInfo(Application.instance)?.user?.id
        userId = arguments?.getString(USER_ID)
        initRecyclerView()
    }

    override fun initData() {
        userId?.let {
            viewModel.value.getPhotoByUserId(it)
        }
    }

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.apply {
            setOnItemClickListener { _, view, position ->
                val isMine = myUserId == userId
                // Only the trailing placeholder on the own page opens the picker, and only while
                // the list is at most IMAGE_COUNT_PHOTO long, which is when the adapter shows it.
                if (isMine && data.size <= IMAGE_COUNT_PHOTO && position == itemCount - 1) {
                    // The picker limit fills the grid: with 3 photos plus the placeholder,
                    // data.size is 4, so 9 + 1 - 4 = 6 more may be chosen.
                    getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        onGrant = {
                            MatisseUtils.selectPicture(
                                this@PhotoFragment,
                                IMAGES_PICKER_CODE,
                                true,
                                IMAGE_COUNT_PHOTO + 1 - mAdapter.data.size
                            )
                        }, onDeny = {
                            showMessage(getString(R.string.permission_deny))
                        }
                    )
                } else {

                    // The viewer gets only real photos: on the own page the placeholder is cut
                    // off; otherwise at most 9 items are taken, so 9 own photos (size 10) give the
                    // first 9.
                    showImages(
                        data.subList(
                            0,
                            if (isMine && data.size <= IMAGE_COUNT_PHOTO) data.size - 1 else minOf(data.size, IMAGE_COUNT_PHOTO)
                        ), position, view.findViewById(R.id.ivPhoto)
                    )
                }

            }
        }
        recyclerView.adapter = mAdapter
        mAdapter.setNewInstance(photoList)
    }

    private fun showImages(images: List<Photo>?, index: Int, imageView: ImageView) {

        if (imageHelper == null) {
            imageHelper = ImageWatcherHelper.with(requireActivity(), GlideImageWatcherLoader())
        }

        // Set on every call so the listener uses the current images list; pos indexes that list,
        // which holds no placeholder.
        imageHelper?.setOnPictureLongPressListener(object : ImageWatcher.OnPictureLongPressListener {
            override fun onPictureLongPress(pictureImageView: ImageView, uri: Uri, pos: Int) {
                if (myUserId == userId) {
                    images?.get(pos)?.id?.let {
                        popupFindDelete.setData(it.toInt(), "确定删除这张照片")
                        popupFindDelete.showPopupWindow()
                    }
                }
            }
        })

        urlList?.clear()
        // An entry without an address (the placeholder before the photos load) shows empty.
        images?.forEach {
            urlList?.add(Uri.parse(it.photo.orEmpty()))
        }
        // Only the tapped cell's view is registered, under its position; other positions have no
        // view.
        imageHelper?.show(
            imageView,
            SparseArray<ImageView>(images?.size ?: 0).apply {
                put(
                    index,
                    imageView
                )
            },
            urlList
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // IMAGES_PICKER_CODE must match the request code passed to selectPicture.
        if (Activity.RESULT_OK == resultCode && IMAGES_PICKER_CODE == requestCode) {
            // Picked file paths go to FindViewModel, whose imagesLiveData is observed in
            // initViewModel.
            findViewModel.value.uploadPictures(Matisse.obtainPathResult(data))
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun initViewModel() {
        viewModel.value.photoLiveData.observe(this, {
            photoList.clear()
            // 自己的主页在末尾保留一个添加照片的占位项
            if (myUserId == userId) {
                photoList.add(Photo())
            }
            // Inserting at index 0 puts the loaded photos ahead of the placeholder, so it stays
            // last, where the adapter and click handler expect it.
            photoList.addAll(0, it)
            mAdapter.notifyDataSetChanged()
        })
        viewModel.value.mineInfoLiveData.observe(this, {
            mineInfo = it
        })

        findViewModel.value.imagesLiveData.observe(this, {
            // Passes each emitted upload result on to MineViewModel.updatePhoto.
            viewModel.value.updatePhoto(it)
        })
        viewModel.value.updateUserInfoData.observe(this, {
            // Closes the image viewer through its back handling, then fetches the photo list again
            // for userId.
            imageHelper?.handleBackPressed()
            initData()
        })
    }

}
