// Stand-in for SVGAPlayer (com.github.yyued:SVGAPlayer-Android), which no registry here serves; it is a renderer, not rebuilt: an animation with no frames.
package com.opensource.svgaplayer;

/** What a parse yields. This stand-in does not decode SVGA files, so it carries no frames. */
public class SVGAVideoEntity {

    SVGAVideoEntity() {
    }

    /** Length of one loop in ms: 0, as there are no frames. */
    long getDurationMillis() {
        return 0;
    }
}
