package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Stand-in for the glide-transformations library's BlurTransformation (Glide 3 line), written
 * from this app's calls: blurs the image with a box blur of the given radius, in px, run along
 * the rows and then along the columns.
 */
public class BlurTransformation extends BitmapTransformation {

    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows and writes them as columns, so two passes blur both ways and
        // bring the pixels back to their own places.
        blurRowsTransposed(pixels, transposed, width, height, mRadius);
        blurRowsTransposed(transposed, pixels, height, width, mRadius);

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of every row of in (width x height) with the radius pixels on each
     * side, edges repeated, and writes the row as a column of out (height x width).
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int added = in[row + Math.min(x + radius + 1, width - 1)];
                int removed = in[row + Math.max(x - radius, 0)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                b += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + mRadius + ")";
    }
}
