// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android), which no registry here serves; it is a renderer, not rebuilt: "parses" to an empty animation.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Does not download or decode SVGA files: every decode answers onComplete, on the main thread,
 * with an SVGAVideoEntity that has no frames, so a player shows nothing and finishes at once.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final SVGAParser SHARED = new SVGAParser(null);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public SVGAParser(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public static SVGAParser shareParser() {
        return SHARED;
    }

    public void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public Context getContext() {
        return context;
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        complete(new SVGAVideoEntity(url), callback);
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        complete(new SVGAVideoEntity(name), callback);
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        if (closeInputStream && inputStream != null) {
            try {
                inputStream.close();
            } catch (java.io.IOException ignored) {
                // Nothing was read from it.
            }
        }
        complete(new SVGAVideoEntity(cacheKey), callback);
    }

    private void complete(SVGAVideoEntity entity, ParseCompletion callback) {
        if (callback != null) {
            mainHandler.post(() -> callback.onComplete(entity));
        }
    }
}
