/*
 * Lists the current user's codes and lets a caller pick one. initData asks MineViewModel to load
 * them, and the observer set in initViewModel fills the adapter. A row's send button opens
 * SendIdActivity with that code, and the title bar's right action opens SendRecordActivity.
 */
package com.lorlara.dolphin.ui.mine

import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.mine.MineIdAdapter
import com.lorlara.dolphin.viewmodel.MineViewModel

class MineIdActivity : ViewModelActivity<MineViewModel>(R.layout.activity_mine_id) {
    /**
     * Child clicks only fire for views registered through addChildClickViewIds, so tv_send_send
     * must be listed for the branch below to run.
     */
    private val mAdapter: MineIdAdapter = MineIdAdapter().apply {
        addChildClickViewIds(R.id.tv_send_send)
        setOnItemChildClickListener { _, view, position ->
            val codeByUser = data[position]
            when (view.id) {
                R.id.tv_send_send -> {
                    SendIdActivity.startActivity(this@MineIdActivity, codeByUser.code)
                }
            }
        }
        // Picking an item returns its code and id to the caller
        setOnItemClickListener { _, _, position ->
            val codeByUser = data[position]
            val intent = Intent().apply {
                putExtra(ID_CODE, codeByUser.code)
                // The id goes out as a String, so callers must read it with getStringExtra.
                putExtra(ID_ID, codeByUser.id.toString())
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override val viewModel: Lazy<MineViewModel> = viewModels<MineViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        // A null list is skipped and leaves the current rows shown; a non-null one replaces them
        // all.
        viewModel.value.codeListByUserData.observe(this, Observer { list ->
            list?.let {
                mAdapter.setNewInstance(it.toMutableList())
            }
        })
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
            startActivity(Intent(this, SendRecordActivity::class.java).singleTop())
        }
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.value.getCodeListByUser()
    }

    companion object {
        /**
         * Extra keys for the result Intent built when an item is picked.
         */
        val ID_CODE = "id_code"
        val ID_ID = "id_id"
        val ID_REQUEST = 100
    }
}
