// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android), which no registry here serves; it is a renderer, not rebuilt: an ImageView that plays nothing.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps the SVGA player's API. startAnimation() plays the entity's frames only in time: with
 * loops > 0 the callback gets onRepeat between loops and onFinished after the last one (at once
 * for an entity without frames); loops <= 0 repeats until stopAnimation().
 */
public class SVGAImageView extends ImageView {

    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private boolean animating;
    private int playedLoops;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            playedLoops++;
            if (loops > 0 && playedLoops >= loops) {
                stopAnimation(clearsAfterStop);
                if (callback != null) {
                    callback.onFinished();
                }
            } else {
                if (callback != null) {
                    callback.onRepeat();
                }
                postDelayed(this, Math.max(16, loopMillis()));
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setImageDrawable(videoItem != null ? new SVGADrawable(videoItem) : null);
    }

    private long loopMillis() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? ((SVGADrawable) drawable).getVideoItem().getDurationMillis() : 0;
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        removeCallbacks(loopEnd);
        ((SVGADrawable) drawable).setCleared(false);
        animating = true;
        playedLoops = 0;
        postDelayed(loopEnd, loopMillis());
    }

    public void pauseAnimation() {
        stopAnimation(false);
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        removeCallbacks(loopEnd);
        animating = false;
        Drawable drawable = getDrawable();
        if (clear && drawable instanceof SVGADrawable) {
            ((SVGADrawable) drawable).setCleared(true);
        }
    }

    public void stepToFrame(int frame, boolean andPlay) {
        Drawable drawable = getDrawable();
        if (drawable instanceof SVGADrawable) {
            ((SVGADrawable) drawable).setCurrentFrame(frame);
        }
        if (andPlay) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(clearsAfterStop);
    }
}
