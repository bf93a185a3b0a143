/*
 * Hosts four tab fragments in homeContainer. It switches between them by hiding every fragment the
 * manager holds and then showing or adding the chosen one, all in one transaction. Tab clicks pass
 * the tab's index, which must match the order of the fragments list. The first tab shows at start,
 * and initData asks the shared view model for the home navigation.
 */
package com.lorlara.dolphin.ui.home

import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.find.FindFragment
import com.lorlara.dolphin.ui.message.MessageFragment
import com.lorlara.dolphin.ui.mine.MineFragment
import com.lorlara.dolphin.viewmodel.HomeViewModel

/**
 * The main screen: home, find, message and mine as four tabs, shown and hidden in one container.
 * Its HomeViewModel is shared with HomeFragment, which lists the first navigation entry's rooms.
 */
class HomeActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_home) {

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    /**
     * Created lazily once. The same four instances serve every switch, so each keeps its state
     * while hidden.
     */
    private val fragments: List<Fragment> by lazy {
        listOf(HomeFragment(), FindFragment(), MessageFragment(), MineFragment())
    }

    private val tabs: List<TextView> by lazy {
        listOf(R.id.tabHome, R.id.tabFind, R.id.tabMessage, R.id.tabMine).map { findViewById<TextView>(it) }
    }

    override fun initUI() {
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { showFragment(index) }
        }
        showFragment(0)
    }

    override fun initData() {
        viewModel.value.homeNavigation()
    }

    private fun showFragment(index: Int) {
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        val content = fragments[index]
        // A tap on the tab already on screen only updates the selected state and skips the
        // transaction.
        if (content.isAdded && content.isVisible) return
        supportFragmentManager.beginTransaction().apply {
            supportFragmentManager.fragments.forEach {
                hide(it)
            }
            if (content.isAdded) {
                show(content)
            } else {
                add(R.id.homeContainer, content).setMaxLifecycle(content, Lifecycle.State.RESUMED)
            }
        }.commit()
    }
}
