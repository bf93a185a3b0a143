package com.lorlara.dolphin.ui.room

import android.app.Activity
import android.widget.ImageView
import com.lorlara.common.base.BaseActivity
import com.lorlara.dolphin.R

/**
 * The local music list (LocalAddFragment), opened from the room's music panel for a result; tracks
 * marked there are stored for the room's music player.
 */
class PlayerActivity : BaseActivity(R.layout.activity_player) {

    override fun initUI() {
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            supportFragmentManager.beginTransaction().add(R.id.flContainer, LocalAddFragment()).commit()
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
    }

    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }
}
