// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android), which no registry here serves; it is a renderer, not rebuilt: replacement images/texts, only remembered.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    public final Map<String, Bitmap> dynamicImages = new HashMap<>();
    public final Map<String, String> dynamicImageUrls = new HashMap<>();
    public final Map<String, String> dynamicTexts = new HashMap<>();
    public final Map<String, TextPaint> dynamicTextPaints = new HashMap<>();
    public final Map<String, Boolean> dynamicHidden = new HashMap<>();

    public void setHidden(boolean value, String forKey) {
        dynamicHidden.put(forKey, value);
    }

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }

    public void setDynamicImage(String url, String forKey) {
        dynamicImageUrls.put(forKey, url);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        dynamicTexts.put(forKey, text);
        dynamicTextPaints.put(forKey, textPaint);
    }

    public void clearDynamicObjects() {
        dynamicImages.clear();
        dynamicImageUrls.clear();
        dynamicTexts.clear();
        dynamicTextPaints.clear();
        dynamicHidden.clear();
    }
}
