package image.resource;

import android.graphics.BitmapFactory;

import com.squareup.picasso.Request;

/**
 * Picasso's RequestHandler with the bitmap-option helpers that Picasso keeps to itself.
 */
public abstract class RequestHandler extends com.squareup.picasso.RequestHandler {
  /**
   * A request with a target size first decodes the bounds only.
   */
  public static BitmapFactory.Options createBitmapOptions(Request request) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = request.hasSize();
    if (request.config != null) {
      options.inPreferredConfig = request.config;
    }
    return options;
  }

  public static boolean requiresInSampleSize(BitmapFactory.Options options) {
    return options != null && options.inJustDecodeBounds;
  }

  /**
   * Halves the bitmap while both sides stay at least the target size, a target of 0 setting no
   * bound: 400x200 for 100x50 gives 4. The next decode then reads pixels.
   */
  public static void calculateInSampleSize(int reqWidth, int reqHeight,
      BitmapFactory.Options options, Request request) {
    int sampleSize = 1;
    while (options.outWidth / (sampleSize * 2) >= Math.max(reqWidth, 1)
        && options.outHeight / (sampleSize * 2) >= Math.max(reqHeight, 1)) {
      sampleSize *= 2;
    }
    options.inSampleSize = sampleSize;
    options.inJustDecodeBounds = false;
  }
}
