/*
 * There are two entry points. openHome browses the services; openAccompany starts this screen for
 * a result with the PICK flag. The click listener reads that flag to either return the tapped
 * child or open its list. initData requests the groups, and each answer on serviceGroupListDate
 * replaces the adapter's data.
 */
package com.lorlara.dolphin.ui.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.ServiceGroupAdapter
import com.lorlara.dolphin.viewmodel.ServiceViewModel

/**
 * All service categories, grouped (getHomeGoods). Opened from home ("更多"), a tapped service opens
 * its list; opened from the companion settings, the tapped service is returned as the result
 * (extra SERVICE_CHILD, request code 1003).
 */
class ServiceActivity : ViewModelActivity<ServiceViewModel>(R.layout.activity_service) {

    companion object {
        /**
         * The extra key under which the picked child is returned to the caller of openAccompany,
         * with request code 1003.
         */
        const val SERVICE_CHILD = "SERVICE_CHILD"

        private const val PICK = "PICK"

        fun openHome(context: Context) {
            // singleTop reuses this screen when it is already on top, instead of stacking a second
            // copy.
            context.startActivity(Intent(context, ServiceActivity::class.java).singleTop())
        }

        fun openAccompany(activity: Activity) {
            val intent = Intent(activity, ServiceActivity::class.java).singleTop().putExtra(PICK, true)
            activity.startActivityForResult(intent, 1003)
        }
    }

    override val viewModel: Lazy<ServiceViewModel> = viewModels()

    private val groupAdapter = ServiceGroupAdapter()

    override fun initUI() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ServiceActivity)
            adapter = groupAdapter
        }
        groupAdapter.setOnItemClickServiceChildListener { _, _, child ->
            if (intent.getBooleanExtra(PICK, false)) {
                setResult(RESULT_OK, Intent().putExtra(SERVICE_CHILD, child))
                finish()
            } else {
                ServiceListActivity.open(this, child)
            }
        }
    }

    override fun initData() {
        viewModel.value.getHomeGoods()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.serviceGroupListDate.observe(this) {
            // The answer is copied, so the adapter owns its own list. A null answer gives
            // setNewInstance null, which leaves the adapter with an empty list.
            groupAdapter.setNewInstance(it?.toMutableList())
        }
    }
}
