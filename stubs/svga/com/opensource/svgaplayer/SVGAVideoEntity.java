// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android), which no registry here serves; it is a renderer, not rebuilt: an animation with no frames.
package com.opensource.svgaplayer;

import java.net.URL;

/** What a parse yields. This stand-in does not decode SVGA files, so it carries no frames. */
public class SVGAVideoEntity {
    private final String source;
    private int fps = 20;
    private int frames;

    public SVGAVideoEntity(String source) {
        this.source = source;
    }

    public SVGAVideoEntity(URL url) {
        this(url != null ? url.toString() : null);
    }

    /** The URL or asset name it was parsed from. */
    public String getSource() {
        return source;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }

    /** Length of one loop in ms (0 frames: 0). */
    public long getDurationMillis() {
        return fps > 0 ? frames * 1000L / fps : 0;
    }
}
