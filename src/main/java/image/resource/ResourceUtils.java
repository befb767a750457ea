/*
 * Resolves a request to an Android resource in two steps. getResources picks this app's Resources
 * or another package's, and getResourceId turns the request into an id within the Resources it is
 * given. Both throw FileNotFoundException when nothing matches.
 */
package image.resource;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.squareup.picasso.Request;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Finds the Resources and the id that a request names, by resourceId or by an
 * android.resource://package/type/name or android.resource://package/id URI.
 */
public final class ResourceUtils {
  public static Resources getResources(Context context, Request request)
      throws FileNotFoundException {
    // A set resourceId, or a URI with no authority, means this app's own resources.
    if (request.resourceId != 0 || request.uri.getAuthority() == null) {
      return context.getResources();
    }
    try {
      return context.getPackageManager().getResourcesForApplication(request.uri.getAuthority());
    } catch (PackageManager.NameNotFoundException e) {
      // An unknown package is reported as a missing file, like every other failed lookup here.
      throw new FileNotFoundException("No package for " + request.uri);
    }
  }

  public static int getResourceId(Resources resources, Request request)
      throws FileNotFoundException {
    if (request.resourceId != 0) {
      return request.resourceId;
    }
    List<String> segments = request.uri.getPathSegments();
    int id = 0;
    if (segments.size() == 1) {
      try {
        id = Integer.parseInt(segments.get(0));
      } catch (NumberFormatException e) {
      }
    } else if (segments.size() == 2) {
      id = resources.getIdentifier(segments.get(1), segments.get(0), request.uri.getAuthority());
    }
    // A non-numeric single segment, a failed getIdentifier, and zero or three or more segments all
    // leave id at 0 and end here.
    if (id == 0) {
      throw new FileNotFoundException("No resource for " + request.uri);
    }
    return id;
  }
}
