/*
 * Shows one of three level cards for a user (charm, wealth or online), chosen by an integer index
 * and filled from a LevelInfo passed in the fragment arguments. newInstance packs the index and
 * LevelInfo into a Bundle, initUI reads them back into fields, and initData then sets the avatar,
 * background, progress bar and labels. initData reads only those fields, so until initUI has run
 * it sees index 0 and a null levelInfo.
 */
package com.lorlara.dolphin.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadCropImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.LevelInfo
import com.lorlara.dolphin.viewmodel.MineViewModel

class LevelFragment : ViewModelFragment<MineViewModel>(R.layout.fragment_level){

  // 0 = charm, 1 = wealth, 2 = online
  private var index:Int?=0

  /**
   * Stays null if the arguments carry no LevelInfo; every read below uses safe calls, so a missing
   * value becomes the text "null" through toString rather than a crash.
   */
  private var levelInfo: LevelInfo?=null

  override val viewModel: Lazy<MineViewModel> = viewModels()

  override fun initUI() {
    // getInt returns 0 when the key is absent, but a null arguments Bundle makes index null, which
    // matches no branch of the when below.
    index = arguments?.getInt("EXTRA_KEY")
    levelInfo = arguments?.getSerializable("EXTRA_KEY_PARAM") as LevelInfo?
  }

  override fun initData() {
    requireView().findViewById<ImageView>(R.id.img_level_avatar).loadCircleImage(levelInfo?.avatar.toString())
    // The explain text and the current-level icon and number show only for wealth (index 1).
    requireView().findViewById<TextView>(R.id.tv_level_explain).visibility = if (index == 1) View.VISIBLE else View.GONE
    requireView().findViewById<ImageView>(R.id.iv_level_now).visibility = if (index == 1) View.VISIBLE else View.GONE
    requireView().findViewById<TextView>(R.id.tv_level_now).visibility = if (index == 1) View.VISIBLE else View.GONE
    // Any index other than 0 or 1, including null, falls through to the online background.
    requireView().findViewById<ImageView>(R.id.img_level_bg).setImageResource(if (index == 0) R.mipmap.ic_level_charm else if (index ==1) R.mipmap.ic_level_wealth else R.mipmap.ic_level_online)
    // There is no else branch, so an index outside 0..2 leaves the progress bar and texts as the
    // layout defines them.
    when(index) {
      0->{
        requireView().findViewById<ProgressBar>(R.id.progressbar_level).progressDrawable = ContextCompat.getDrawable(requireContext(),R.drawable.bg_progressbar)
        // Charm and wealth drive the bar with total, online with percent; a null value sets
        // progress to 0.
        requireView().findViewById<ProgressBar>(R.id.progressbar_level).progress = levelInfo?.charm?.total ?: 0
        requireView().findViewById<TextView>(R.id.tv_level_left).text = getString(R.string.level_format,levelInfo?.charm?.level.toString())
        // The right label is the next level, e.g. level 4 gives "5"; a null level skips plus(1)
        // and shows "null".
        requireView().findViewById<TextView>(R.id.tv_level_right).text = getString(R.string.level_format,levelInfo?.charm?.level?.plus(1).toString())
        requireView().findViewById<TextView>(R.id.tv_level_info).text = getString(R.string.level_charm_input,levelInfo?.charm?.rank.toString(),levelInfo?.charm?.total.toString())
        requireView().findViewById<TextView>(R.id.tv_level_data).text = getString(R.string.level_next_input,levelInfo?.charm?.gap.toString())
      }
      1->{
        requireView().findViewById<ProgressBar>(R.id.progressbar_level).progressDrawable = ContextCompat.getDrawable(requireContext(),R.drawable.bg_progressbar_orange)
        requireView().findViewById<ProgressBar>(R.id.progressbar_level).progress = levelInfo?.wealth?.total ?: 0
        requireView().findViewById<TextView>(R.id.tv_level_left).text = getString(R.string.level_format,levelInfo?.wealth?.level.toString())
        requireView().findViewById<TextView>(R.id.tv_level_right).text = getString(R.string.level_format,levelInfo?.wealth?.level?.plus(1).toString())
        // Unlike charm and online, the wealth info string takes only the rank, not the total.
        requireView().findViewById<TextView>(R.id.tv_level_info).text = getString(R.string.level_wealth_input,levelInfo?.wealth?.rank.toString())
        requireView().findViewById<TextView>(R.id.tv_level_data).text = getString(R.string.level_wealth_next,levelInfo?.wealth?.gap.toString())
        // The tier image and number are filled only here, matching the visibility set for index 1
        // above.
        requireView().findViewById<ImageView>(R.id.iv_level_now).loadCropImage(levelInfo?.wealth?.image.toString())
        requireView().findViewById<TextView>(R.id.tv_level_now).text = levelInfo?.wealth?.level.toString()
      }
      2->{
        requireView().findViewById<ProgressBar>(R.id.progressbar_level).progressDrawable = ContextCompat.getDrawable(requireContext(),R.drawable.bg_progressbar_gray)
        requireView().findViewById<ProgressBar>(R.id.progressbar_level).progress = levelInfo?.level?.percent ?: 0
        requireView().findViewById<TextView>(R.id.tv_level_left).text = getString(R.string.level_format,levelInfo?.level?.level.toString())
        requireView().findViewById<TextView>(R.id.tv_level_right).text = getString(R.string.level_format,levelInfo?.level?.level?.plus(1).toString())
        requireView().findViewById<TextView>(R.id.tv_level_info).text = getString(R.string.level_online_input,levelInfo?.level?.rank.toString(),levelInfo?.level?.total.toString())
        requireView().findViewById<TextView>(R.id.tv_level_data).text = getString(R.string.level_online_next,levelInfo?.level?.gap.toString())
      }
    }
  }

  companion object{
    /**
     * The keys must match those read in initUI; index defaults to 0, the charm card.
     */
    fun newInstance(index:Int=0,level:LevelInfo) = LevelFragment().apply {
      val bundle = Bundle()
      bundle.putInt("EXTRA_KEY",index)
      bundle.putSerializable("EXTRA_KEY_PARAM",level)
      arguments = bundle
    }
  }
}
