/*
 * Turns the outcome of a Facebook dialog into named callbacks on FacebookBindings. Success sends
 * the returned bundle joined into a query string, then a plain completion event. A Facebook error
 * or a dialog error sends the failure event with the error's message, and cancelling sends the
 * not-completed event.
 */
package com.calranor.social;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.Iterator;

public class DialogListener implements Facebook.DialogListener
{

@Override
public void onComplete(Bundle values)
{
  StringBuilder builder = new StringBuilder();
  // Builds key=value pairs in keySet order, so a bundle holding a=1 and b=2 may give "a=1&b=2". An
  // empty bundle gives an empty string.
  Iterator<String> iterate = values.keySet().iterator();
  while (iterate.hasNext())
  {
    String key = iterate.next();
    String val = values.getString(key);
    builder.append(key);
    builder.append("=");
    builder.append(val);
    // The separator goes only between pairs, so the string never ends in "&".
    if (iterate.hasNext())
    {
      builder.append("&");
    }
  }
  String queryParams = builder.toString();
  Log.d("com.calranor.social.FacebookAndroid", "Dialog Succeeded! with query params: " + queryParams);

  // The event carrying the parameters is sent before the bare completion event.
  FacebookBindings.FacebookDialogCallback("facebookDialogDidCompleteWithUrl", queryParams);
  FacebookBindings.FacebookDialogCallback("facebookDialogDidComplete", "");
  
}

@Override
public void onFacebookError(FacebookError e)
{
  Log.d("com.calranor.social.FacebookAndroid", "onFacebookError : " + e.toString());
  e.printStackTrace();
  FacebookBindings.FacebookDialogCallback("facebookDialogDidFailWithError", e.getMessage());
}

@Override
public void onError(DialogError e)
{
  e.printStackTrace();
  Log.d("com.calranor.social.FacebookAndroid", "onError : " + e.toString());

  FacebookBindings.FacebookDialogCallback("facebookDialogDidFailWithError", e.getMessage());
}

@Override
public void onCancel()
{
  Log.d("Android", "===========DialogListener onCancel==========");

  Log.d("com.calranor.social.FacebookAndroid", "onCancel : ");

  FacebookBindings.FacebookDialogCallback("facebookDialogDidNotComplete", "");
  
}

private void Log(String p_log)
{
}

}
