/*
 * Keeps the stored LocalMusic table in step with the device's music and lets the user mark tracks
 * as added. initData inserts each scanned track not yet stored, matched by name and path, with
 * isAdd "0", then shows every stored row. Tapping a row's add icon writes isAdd "1" to the
 * matching rows and reloads the whole table, which hides that icon.
 */
package com.lorlara.dolphin.ui.room

import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.utils.LocalMusicUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.LocalMusic
import com.lorlara.dolphin.viewmodel.RoomViewModel
import org.litepal.LitePal

class LocalAddFragment : ViewModelFragment<RoomViewModel>(R.layout.fragment_local_add) {

    override val viewModel: Lazy<RoomViewModel> = activityViewModels()

    /**
     * The add icon shows only when isAdd is exactly "0"; rows holding "1" or any other value get
     * no icon.
     */
    private val mAdapter by lazy {
        object : BaseQuickAdapter<LocalMusic, BaseViewHolder>(R.layout.item_music_add){
            init {
                addChildClickViewIds(R.id.ivMusicAdd)
            }
            override fun convert(holder: BaseViewHolder, item: LocalMusic) {
                holder.setText(R.id.tvMusicName,item.name)
                    .setText(R.id.tvSinger,item.singer)
                val view=holder.getView<ImageView>(R.id.ivMusicAdd)
                if(item.isAdd=="0") {
                    view.visibility=View.VISIBLE
                }else{
                    view.visibility=View.GONE
                }
            }
        }
    }

    override fun initUI() {
        view!!.findViewById<RecyclerView>(R.id.rvMusic).apply {
            adapter=mAdapter
            layoutManager= LinearLayoutManager(requireContext())
        }

        mAdapter.apply {
            setOnItemChildClickListener { _, view, position ->
                when(view.id){
                    R.id.ivMusicAdd->{
                        //赋值数据
                        val musics=LocalMusic()
                        musics.isAdd="1"
                        musics.updateAll("name = ? and path = ?",data[position].name,data[position].path)
                        // Reloads the full table rather than editing one row, so after each tap
                        // the list contents and order follow the database.
                        val music=LitePal.findAll(LocalMusic::class.java)
                        mAdapter.setNewInstance(music)
                    }
                }
            }
        }

    }

    override fun initData() {
        LocalMusicUtils.getMusic(requireContext()).forEach{
            // Name plus path is the identity check: a track already stored, added or not, is
            // skipped and keeps its isAdd value, so a rescan never resets it to "0".
            val query=LitePal.where("name = ? and path = ?",it.name,it.path)
            val findList=query.find(LocalMusic::class.java)
            if(findList.isEmpty()){
                val music=LocalMusic()
                music.name=it.name
                music.path=it.path
                music.singer=it.singer
                music.duration=it.duration
                music.size=it.size
                music.albumId=it.albumId.toString()
                music.isAdd="0"
                music.save()
            }
        }

        val music=LitePal.findAll(LocalMusic::class.java)
        mAdapter.setNewInstance(music)

        Log.e("音乐数量",music.size.toString())

    }
}
