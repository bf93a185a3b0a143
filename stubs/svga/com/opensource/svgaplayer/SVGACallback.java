// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android), which no registry here serves; it is a renderer, not rebuilt: playback events.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
