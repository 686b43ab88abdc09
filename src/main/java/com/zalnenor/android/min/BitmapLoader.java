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
  public Exception error;
  
  public BitmapLoader(EventConsumer paramEventConsumer1, EventConsumer paramEventConsumer2, Map paramMap)
  {
    this.onSuccess = paramEventConsumer1;
    this.onFailure = paramEventConsumer2;
    this.headers = paramMap;
  }
  
  /**
   * Runs on the background executor. Any exception from the request or the decode is stored and
   * yields null.
   */
  public final Bitmap doInBackground(URI... paramVarArgs)
  {
    // Only the first URI is fetched; further arguments are ignored.
    HttpRequest request = HttpRequest.create(paramVarArgs[0], this.headers);
    try
    {
      byte[] arrayOfByte = request.send(null).body;
      return BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
    }
    catch (Exception localException)
    {
      this.error = localException;
    }
    return null;
  }
  
  public final void onPostExecute(Bitmap paramBitmap)
  {
    // decodeByteArray returns null for undecodable data without throwing, so a generic error is
    // supplied when nothing was caught.
    if (paramBitmap == null)
    {
      if (this.error == null) {
        this.error = new Exception("could not decode bitmap");
      }
      this.onFailure.accept(this.error);
      return;
    }
    this.onSuccess.accept(paramBitmap);
  }
}
