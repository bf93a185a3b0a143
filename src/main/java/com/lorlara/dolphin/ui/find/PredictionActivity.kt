/*
 * Shows a rating prediction screen with two lists, the current entries and the next ones, plus a
 * rating label and description text. initData asks the view model for the data with roomRating,
 * and the result comes back through predictionLiveData, which initViewModel observes. Each result
 * fills both adapters and the text views. initUI attaches each adapter to its own RecyclerView
 * with its own header.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.Prediction
import com.lorlara.dolphin.entity.find.PredictionResult
import com.lorlara.dolphin.viewmodel.FindOtherViewModel

class PredictionActivity : ViewModelActivity<FindOtherViewModel>(R.layout.activity_find_prediction) {

    /**
     * Binds each Prediction from the current list to a row. The avatar is loaded as a circle only
     * when both user and avatar are non-null.
     */
    private val mAdapter = object : BaseQuickAdapter<Prediction, BaseViewHolder>(R.layout.item_find_prediction) {
        override fun convert(holder: BaseViewHolder, item: Prediction) {
            holder.setText(R.id.tvId, item.wy_room_id)
                .setText(R.id.tvName, item.name)
                .setText(R.id.tvLevel, item.rating)
                .getView<ImageView>(R.id.ivAvatar)
                .apply { item.user?.avatar?.let { loadCircleImage(it) } }

        }
    }

    /**
     * Uses the same row layout and binding as mAdapter, but is fed from the result's next list.
     */
    private val mAdapterNext = object : BaseQuickAdapter<Prediction, BaseViewHolder>(R.layout.item_find_prediction) {
        override fun convert(holder: BaseViewHolder, item: Prediction) {
            holder.setText(R.id.tvId, item.wy_room_id)
                .setText(R.id.tvName, item.name)
                .setText(R.id.tvLevel, item.rating)
                .getView<ImageView>(R.id.ivAvatar)
                .apply { item.user?.avatar?.let { loadCircleImage(it) } }

        }
    }

    override val viewModel: Lazy<FindOtherViewModel> = viewModels()

    override fun initData() {
        // Only starts the request; the data arrives later through predictionLiveData.
        viewModel.value.roomRating()
    }

    override fun initViewModel() {
        super.initViewModel()
        // Each emission replaces both lists completely through setNewInstance rather than
        // appending, then refreshes the text views.
        viewModel.value.predictionLiveData.observe(this) { item ->
            mAdapter.setNewInstance(item.list)
            mAdapterNext.setNewInstance(item.next)
            fillUI(item)
        }
    }

    private fun fillUI(item: PredictionResult) {
        // The rating is placed inside a fixed label, so a rating of 3 shows as "下周评级：3级".
        findViewById<TextView>(R.id.tvLevel).text = "下周评级：${item.rating}级"
        findViewById<TextView>(R.id.tvDesc).text = item.text
    }

    override fun initUI() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Each adapter inflates its own header, because one view instance cannot sit in two
            // lists at once.
            mAdapter.setHeaderView(layoutInflater.inflate(R.layout.item_find_prediction_header, null))
            adapter = mAdapter
        }
        findViewById<RecyclerView>(R.id.recyclerViewNext).apply {
            mAdapterNext.setHeaderView(layoutInflater.inflate(R.layout.item_find_prediction_header, null))
            adapter = mAdapterNext
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PredictionActivity::class.java).singleTop())
        }
    }
}
