/*
 * Activity base class that sets up the status bar, sets the layout given to the constructor, and
 * then calls doBeforeUI, initUI and initData in that order. Subclasses change its behaviour by
 * overriding these hooks and the two status-bar methods. Messages are shown as short toasts.
 * getPermission requests only the permissions not yet granted, and its pending subscription is
 * disposed on ON_DESTROY through the lifecycle observer the activity registers on itself.
 */
package com.lorlara.common.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.blankj.utilcode.util.ToastUtils
import com.lorlara.common.utils.StatusBarUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.Disposable
import razerdp.widget.QuickPopup

abstract class BaseActivity(private val layoutResId: Int) : AppCompatActivity(), UI, LifecycleObserver {

    private var loginHintPopup: QuickPopup? = null

    private var companyAuthPopupWindow: QuickPopup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A return of 0 means "no colour": the bar becomes immersive and only the font colour is
        // set. Any other value is applied as the bar colour.
        if (setStatusBarColor() == 0) {
            StatusBarUtils.setImmersion(this)
            StatusBarUtils.setStatusBarFontColor(this, setStatusBarFontDarkInImmersion())
        } else {
            StatusBarUtils.setStatusColor(this, setStatusBarColor())
        }
        setContentView(layoutResId)
        // Registering itself as an observer lets the annotated dispose method run when the
        // lifecycle reaches ON_DESTROY.
        lifecycle.addObserver(this)
        doBeforeUI()
        initUI()
        initData()
    }

    open fun setStatusBarColor(): Int {
        return 0
    }

    open fun setStatusBarFontDarkInImmersion(): Boolean {
        return true
    }

    open fun doBeforeUI() {}

    open fun initData() {}

    override fun initUI() {}

    override fun showLoading() {}

    override fun hideLoading() {}

    private var permissionSubscribe: Disposable? = null

    override fun showMessage(message: String) {
        ToastUtils.showShort(message)
    }

    override fun showMessage(resId: Int) {
        ToastUtils.showShort(resId)
    }

    override fun getPermission(permissions: Array<String>, onGrant: () -> Unit, onDeny: () -> Unit) {
        val rxPermissions = RxPermissions(this)
        val denyPermissions = mutableListOf<String>()
        permissions.forEach {
            if (!rxPermissions.isGranted(it)) {
                denyPermissions.add(it)
            }
        }
        // If every permission is already granted, onGrant runs at once and no request is made.
        // Otherwise only the missing permissions are requested, and the single Boolean emitted
        // picks onGrant or onDeny.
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

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun dispose() {
        permissionSubscribe?.dispose()
    }
}
