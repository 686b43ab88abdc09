/*
 * Downloads an image over HTTP on an AsyncTask worker and decodes it into a Bitmap. On the main
 * thread it then hands the bitmap to onSuccess, or an exception to onFailure.
 */
package com.zalnenor.android.min;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.net.URI;
import java.util.Map;

public final class BitmapLoader
  extends AsyncTask<URI, Void, Bitmap>
{
  public final EventConsumer onSuccess;
  public final EventConsumer onFailure;
  public final Map headers;
  /**
   * Set on the worker thread and read in onPostExecute, which AsyncTask runs after doInBackground
   * finishes.
   */
  public Exception error;
  
  public BitmapLoader(EventConsumer onSuccess, EventConsumer onFailure, Map headers)
  {
    this.onSuccess = onSuccess;
    this.onFailure = onFailure;
    this.headers = headers;
  }
  
  public final Bitmap doInBackground(URI... uris)
  {
    // Only the first URI is used, and it is read outside the try block, so a call with no URI
    // throws instead of reaching onFailure.
    HttpRequest request = HttpRequest.create(uris[0], this.headers);
    try
    {
      byte[] body = request.send(null).body;
      return BitmapFactory.decodeByteArray(body, 0, body.length);
    }
    catch (Exception e)
    {
      this.error = e;
    }
    return null;
  }
  
  public final void onPostExecute(Bitmap bitmap)
  {
    if (bitmap == null)
    {
      // decodeByteArray returns null for undecodable data without throwing, so a generic exception
      // stands in for that case.
      if (this.error == null) {
        this.error = new Exception("could not decode bitmap");
      }
      this.onFailure.accept(this.error);
      return;
    }
    this.onSuccess.accept(bitmap);
  }
}
