// Stand-in for Matisse (com.zhihu.android:matisse), which no registry here serves: engine marker; the system picker loads its own thumbnails.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
