// Stand-in for the one BasePopup 2.x helper the popups call, which the served BasePopup 3.1.8 no
// longer has: a vertical slide by fractions of the popup's own height.
package razerdp.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SimpleAnimationUtils {
    public static Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        return animation;
    }
}
