/*
 * Fragment base class whose layout is inflated through the Fragment constructor. doBeforeUI and
 * initUI run each time the view is created, while initData runs only on the first resume. Toast
 * messages and the permission helper work as in the activity base, and the pending request is
 * disposed in onDestroy.
 */
package com.lorlara.common.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.lorlara.common.extension.toast
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.Disposable

abstract class BaseFragment(private val layoutRes: Int) : Fragment(layoutRes), UI {

    /**
     * Set to true after the first onResume, so initData is not repeated when the fragment resumes
     * again or its view is recreated.
     */
    protected var hasLoaded = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        doBeforeUI()
        initUI()
    }

    open fun doBeforeUI() {}

    open fun initData() {}

    override fun initUI() {}

    override fun onResume() {
        super.onResume()
        if (!hasLoaded) {
            initData()
            hasLoaded = true
        }
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun onDestroy() {
        super.onDestroy()
        if (permissionSubscribe != null && !permissionSubscribe!!.isDisposed) {
            permissionSubscribe!!.dispose()
        }
    }

    private var permissionSubscribe: Disposable? = null

    override fun showMessage(message: String) {
        toast(message)
    }

    override fun showMessage(resId: Int) {
        toast(resId)
    }

    override fun getPermission(permissions: Array<String>, onGrant: () -> Unit, onDeny: () -> Unit) {
        val rxPermissions = RxPermissions(this)
        val denyPermissions = mutableListOf<String>()
        permissions.forEach {
            if (!rxPermissions.isGranted(it)) {
                denyPermissions.add(it)
            }
        }
        // Permissions that are already granted skip the request, so onGrant runs immediately.
        // Otherwise one Boolean from the request chooses between onGrant and onDeny.
        if (denyPermissions.isNotEmpty()) {
            permissionSubscribe = rxPermissions.request(*denyPermissions.toTypedArray())
                .subscribe {
                    if (it) {
                        onGrant()
                    } else {
                        onDeny()
                    }
                }
        } else {
            onGrant()
        }
    }
}
