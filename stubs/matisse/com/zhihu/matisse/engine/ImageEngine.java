// Stand-in for Matisse (com.zhihu.android:matisse), which no registry here serves: the image-loading engine type (the system picker draws its own thumbnails).
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
