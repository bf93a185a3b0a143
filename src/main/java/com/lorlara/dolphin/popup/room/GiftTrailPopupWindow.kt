/*
 * Flies a gift image across the popup from a sender point to a receiver point, then closes the
 * popup. locusGift adds a 40px image to giftLayout, found in onViewCreated, and chains two
 * animator sets. The first moves the image to the center while scaling it. The second starts from
 * the first one's end and moves it on to the receiver. When it ends, the popup is dismissed and
 * that call's image is removed.
 */
package com.lorlara.dolphin.popup.room

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.px
import com.lorlara.dolphin.R
import razerdp.basepopup.BasePopupWindow

class GiftTrailPopupWindow(context: Context) : BasePopupWindow(context) {

    /**
     * Not an override; the init block passes its result to setContentView.
     */
    fun onCreateContentView() = createPopupById(R.layout.popup_gift_trail)

    var giftLayout: ConstraintLayout? = null

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        giftLayout = findViewById(R.id.gift_layout)
    }

    /**
     * 设置礼物轨迹
     */
    fun locusGift(
        sendX: Int,
        sendY: Int,
        receiverX: Int,
        receiverY: Int,
        centerX: Int,
        centerY: Int,
        url: String
    ) {
        // The bundled gift drawable shows until loadRoundImage replaces it with the image at url.
        val photo = ImageView(context)
        photo.setImageResource(R.mipmap.room_gift)
        photo.layoutParams = ViewGroup.LayoutParams(40.px, 40.px)
        giftLayout?.addView(photo)
        photo.loadRoundImage(url, 10)

        val toReceiver = AnimatorSet()

        val translationY = ObjectAnimator.ofFloat(photo, "translationY", sendY.toFloat(), centerY.toFloat())
        val translationX = ObjectAnimator.ofFloat(photo, "translationX", sendX.toFloat(), centerX.toFloat())
        // Scale runs 0.3 to 1.2, holds, then settles at 0.8. Its 3000 ms duration outlasts the
        // 1000 ms move, so the image reaches the center after one second and keeps scaling there
        // for two more.
        val scaleX = ObjectAnimator.ofFloat(photo, "scaleX", 0.3f, 1.2f, 1.2f, 0.8f)
        val scaleY = ObjectAnimator.ofFloat(photo, "scaleY", 0.3f, 1.2f, 1.2f, 0.8f)

        val toCenter = AnimatorSet()
        translationY.duration = 1000
        translationX.duration = 1000
        toCenter.play(translationX).with(translationY)

        scaleY.duration = 3000
        scaleX.duration = 3000
        toCenter.play(scaleX).with(scaleY)
        toCenter.start()

        toCenter.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // The set ends only when its longest child, the 3000 ms scale, ends. The 500 ms flight
            // then starts from the center and stops 30px up and left of the receiver point.
            override fun onAnimationEnd(animation: Animator) {
                val receiverTranslationY =
                    ObjectAnimator.ofFloat(photo, "translationY", centerY.toFloat(), receiverY.toFloat() - 30.px)
                val receiverTranslationX =
                    ObjectAnimator.ofFloat(photo, "translationX", centerX.toFloat(), receiverX.toFloat() - 30.px)
                receiverTranslationY.duration = 500
                receiverTranslationX.duration = 500

                toReceiver.play(receiverTranslationX).with(receiverTranslationY)
                toReceiver.start()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        toReceiver.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                photo.setImageBitmap(null)
                dismiss()
                giftLayout?.removeView(photo)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }
    /**
     * Sits after the fields so giftLayout's null initializer has already run when the content view
     * is set.
     */
    init {
        setContentView(onCreateContentView())
    }
}
