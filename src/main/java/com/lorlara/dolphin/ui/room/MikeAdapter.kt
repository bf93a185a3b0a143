/*
 * Binds each MikeStatus to one seat item in a list. The status code decides whether the close
 * icon, the speaking indicator and a banned or sofa image appear. The love value is shortened once
 * it is larger than 9999, and seats with no user hide their love-heart block.
 */
package com.lorlara.dolphin.ui.room

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.widget.SpreadView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.MikeStatus
import java.text.DecimalFormat

class MikeAdapter internal constructor(
        layoutResId: Int
) : BaseQuickAdapter<MikeStatus, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: MikeStatus) {
        val speakView = helper.getView<SpreadView>(R.id.wz_speakingView)
        val closeView = helper.getView<ImageView>(R.id.ivClose)
        // Status 4 or 5 shows the close icon, and every other status hides it.
        closeView.visibility = if (item.status == 4 || item.status == 5) View.VISIBLE else View.GONE
        // Values above 9999 are divided by 10000 and shown with one decimal and a w suffix: 12345
        // gives 1.2345, shown as 1.2w, 10000 gives 1.0w, and 9999 stays 9999.
        helper.setText(R.id.tvLoveHeart,
                if (item.love_value > 9999)
                    "${DecimalFormat("#.0").format(item.love_value.toDouble() / 10000)}w"
                else item.love_value.toString())
        if (item.user != null) {
            helper.setText(R.id.tvNickname, item.user?.name)
            helper.getView<ImageView>(R.id.ivSofa).loadCircleImage(item.user?.avatar.toString())
            // The speaking animation shows only for an occupied seat with status 2.
            speakView.visibility = if (item.status == 2) View.VISIBLE else View.GONE
            helper.getView<FrameLayout>(R.id.flLoveHeart).visibility = View.VISIBLE
        } else {
            speakView.visibility = View.GONE
            helper.setText(R.id.tvNickname, "")
            // On an empty seat, status 3 shows the banned image and any other status shows the
            // sofa.
            if (item.status == 3) {
                helper.getView<ImageView>(R.id.ivSofa).loadCircleImage(R.mipmap.banned_mike)
            } else {
                helper.getView<ImageView>(R.id.ivSofa).loadCircleImage(R.mipmap.room_sofa)
            }
            // INVISIBLE keeps the block's space in the layout, unlike GONE.
            helper.getView<FrameLayout>(R.id.flLoveHeart).visibility = View.INVISIBLE
        }
    }

}
