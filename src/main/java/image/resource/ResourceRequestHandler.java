/*
 * Decodes bitmaps for Picasso requests that point at an Android resource, either by a numeric
 * resource id or by an android.resource URI. load resolves the Resources object and the id,
 * decodes the bitmap, and reports the result as coming from disk.
 */
package image.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.FileNotFoundException;

public class ResourceRequestHandler extends RequestHandler {
  public final Context context;

  public ResourceRequestHandler(Context context) {
    this.context = context;
  }

  /**
   * A nonzero resourceId is enough, whatever the URI. Otherwise only the android.resource scheme
   * is accepted.
   */
  @Override public boolean canHandleRequest(Request request) {
    if (request.resourceId != 0) {
      return true;
    }
    return "android.resource".equals(request.uri.getScheme());
  }

  @Override public Result load(Request request, int networkPolicy) throws FileNotFoundException {
    Resources res = ResourceUtils.getResources(context, request);
    int id = ResourceUtils.getResourceId(res, request);
    return new Result(decodeResource(res, id, request), Picasso.LoadedFrom.DISK);
  }

  /**
   * When requiresInSampleSize is true, the resource is decoded twice with the same options. The
   * first result is dropped; calculateInSampleSize then sets the options from the target width and
   * height, and the second decode uses them.
   */
  public static Bitmap decodeResource(Resources resources, int id, Request request) {
    BitmapFactory.Options options = createBitmapOptions(request);
    if (requiresInSampleSize(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      calculateInSampleSize(request.targetWidth, request.targetHeight, options, request);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}
