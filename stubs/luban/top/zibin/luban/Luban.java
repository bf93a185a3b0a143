// Stand-in for Luban (top.zibin:Luban), which no registry here serves: real JPEG compression with BitmapFactory, same sizing rule as Luban.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * {@code Luban.with(context).ignoreBy(kb).setTargetDir(dir).load(paths).get()}: each image larger
 * than ignoreBy KB (default 100) is decoded with Luban's inSampleSize rule, turned upright from
 * its EXIF orientation and written as a quality-60 JPEG into the target dir (default: the context's
 * cache dir). Smaller files, missing files and files that do not decode are returned unchanged.
 * Blocking: call off the main thread.
 */
public final class Luban {

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<String> sources = new ArrayList<>();
        private int ignoreByKb = 100;
        private String targetDir;
        private static final Random RANDOM = new Random();

        Builder(Context context) {
            this.context = context;
        }

        public Builder ignoreBy(int sizeKb) {
            this.ignoreByKb = sizeKb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder load(String path) {
            sources.add(path);
            return this;
        }

        public Builder load(List<String> paths) {
            sources.addAll(paths);
            return this;
        }

        /** Compresses every loaded source, in order. */
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            for (String source : sources) {
                results.add(compressFile(new File(source)));
            }
            return results;
        }

        /** Compresses the image at path (whatever was loaded). */
        public File get(String path) throws IOException {
            return compressFile(new File(path));
        }

        private File targetDir() throws IOException {
            // By default the output goes straight into the internal cache dir. Luban writes into a
            // luban_disk_cache folder under the external cache dir.
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            return dir;
        }

        private File compressFile(File file) throws IOException {
            if (!file.isFile() || (ignoreByKb > 0 && file.length() <= ((long) ignoreByKb << 10))) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return file;
            }
            options.inSampleSize = computeSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                return file;
            }
            int degree = orientationDegree(file);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }
            File out = new File(targetDir(), System.currentTimeMillis() + "" + (int) (RANDOM.nextDouble() * 1000) + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // The output here is always JPEG. Luban can keep alpha by writing PNG when
                // focusAlpha is set, and this builder has no such option.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)) {
                    throw new IOException("JPEG encoding failed for " + file);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }

        private static int orientationDegree(File file) {
            try {
                int orientation = new ExifInterface(file.getPath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }

        /** Luban's sample size rule (by the ratio and length of the image's sides). */
        static int computeSize(int srcWidth, int srcHeight) {
            srcWidth = srcWidth % 2 == 1 ? srcWidth + 1 : srcWidth;
            srcHeight = srcHeight % 2 == 1 ? srcHeight + 1 : srcHeight;
            int longSide = Math.max(srcWidth, srcHeight);
            int shortSide = Math.min(srcWidth, srcHeight);
            float scale = (float) shortSide / longSide;
            if (scale <= 1 && scale > 0.5625) {
                if (longSide < 1664) {
                    return 1;
                } else if (longSide < 4990) {
                    return 2;
                } else if (longSide > 4990 && longSide < 10240) {
                    return 4;
                } else {
                    return longSide / 1280 == 0 ? 1 : longSide / 1280;
                }
            } else if (scale <= 0.5625 && scale > 0.5) {
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            } else {
                return (int) Math.ceil(longSide / (1280.0 / scale));
            }
        }
    }
}
