/*
 * Shows a room music player and reports each button press to onClick as a string plus an action
 * code: 0 to close, 1 with a track path, 2 with a seek bar position, and 3 when the control is
 * already selected. The two updateUI overloads feed in the track list and the playback times. The
 * control's selected state works as the playing flag: updateUI sets it from the progress, and
 * every tap toggles it. Back, next and narrow only dismiss.
 */
package com.lorlara.dolphin.popup.room

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.lorlara.common.utils.TimeUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.LocalMusic
import razerdp.basepopup.BasePopupWindow

class RoomPlayerPopupWindow(context: Context , val onClick:(String, Int)->Unit) : BasePopupWindow(context) {

    var last = 0
    var next = 0
    private var tvMusicName: TextView? = null
    private var tvSinger: TextView? = null
    private var tvProgress: TextView? = null
    private var tvDuration: TextView? = null
    private var sbProgress: SeekBar? = null
    private var ivControl: ImageView?= null
    /**
     * updateUI stores the caller's list itself, so changes the caller later makes to that list are
     * seen here.
     */
    private var musicList: MutableList<LocalMusic> = mutableListOf()

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_room_player)
    }


    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        ivControl = contentView.findViewById(R.id.ivControl)

        contentView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onClick("",0)
            dismiss()
        }

        contentView.findViewById<ImageView>(R.id.ivNarrow).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<ImageView>(R.id.ivControl).setOnClickListener {
            if(it.isSelected){
                onClick("",3)
            }else{
                // With the control unselected, a seek bar position of 42 sends "42" with code 2.
                // At position 0 it sends the path at index 1 if the list has two or more entries,
                // otherwise the path at index 0. An empty list sends nothing, yet the button still
                // toggles.
                when{
                    sbProgress?.progress!! > 0 ->{
                        onClick(sbProgress?.progress.toString(),2)
                    }
                    musicList.size > 1 -> {
                        onClick(musicList[1].path.toString(),1)
                    }
                    musicList.size > 0 -> {
                        onClick(musicList[0].path.toString(),1)
                    }
                }
            }
            it.isSelected = !it.isSelected
        }

        contentView.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<ImageView>(R.id.ivNext).setOnClickListener {
            dismiss()
        }

        sbProgress = contentView.findViewById(R.id.sbProgress)
        tvMusicName = contentView.findViewById(R.id.tvMusicName)
        tvSinger = contentView.findViewById(R.id.tvSinger)
        tvProgress = contentView.findViewById(R.id.tvProgress)
        tvDuration = contentView.findViewById(R.id.tvDuration)
    }

    fun updateUI(music: MutableList<LocalMusic>){
        musicList = music
        // Only lists with at least two entries update the labels, and they read entry 1. With one
        // entry, the labels keep their old text.
        if(music.size > 1){
            tvMusicName?.text = musicList[1].name
            tvSinger?.text = musicList[1].singer
        }
    }

    /**
     * Both times are in milliseconds, but the seek bar counts whole seconds. For example, 90500 of
     * 180000 ms gives progress 90 of max 180. Any progress below 1000 ms leaves the control
     * unselected.
     */
    fun updateUI(progressMs: Long, durationMs: Long){
        sbProgress?.max = (durationMs / 1000).toInt()
        sbProgress?.progress = (progressMs / 1000).toInt()
        tvProgress?.text = TimeUtils.msConversion(progressMs)
        tvDuration?.text = TimeUtils.msConversion(durationMs)
        ivControl?.isSelected = (progressMs / 1000).toInt() > 0
    }
    init {
        setContentView(onCreateContentView())
    }
}
