/*
 * Static methods pass Facebook outcomes to the Unity game through UnitySendMessage and run the
 * game's dialogs and Graph API requests on the session that SetFacebook keeps in shared static
 * state, so SetFacebook has to be called before ShowDialog or RequestGraphAPI.
 */
package com.calranor.social;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.unity3d.player.UnityPlayer;

/**
 * Bridge between the Unity game and Facebook: sends the outcomes to the game object
 * "FacebookAndroid" and runs the game's dialog and Graph API requests on the kept session.
 */
public class FacebookBindings
{
  private static final String GAME_OBJECT = "FacebookAndroid";
  public static Activity mActivity;
  private static Facebook m_Facebook;

  public static void SetFacebook(Facebook p_Facebook)
  {
    m_Facebook = p_Facebook;
  }

  public static void FacebookCallback(String p_event, String p_param)
  {
    UnityPlayer.UnitySendMessage(GAME_OBJECT, p_event, p_param);
  }

  public static void FacebookDialogCallback(String p_event, String p_param)
  {
    UnityPlayer.UnitySendMessage(GAME_OBJECT, p_event, p_param);
  }

  public static void GraphAPICallback(String p_response, byte p_requestID)
  {
    // The request id goes in front of the response with a bar between them, so id 5 and
    // {"id":"42"} arrive as 5|{"id":"42"}.
    UnityPlayer.UnitySendMessage(GAME_OBJECT, "facebookGraphRequestDidComplete", p_requestID + "|" + p_response);
  }

  public static void ShowDialog(final String p_action, final Bundle p_params)
  {
    final Activity activity = UnityPlayer.currentActivity;
    // The dialog is built on the UI thread because ShowDialog may be called from another thread.
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        m_Facebook.dialog(activity, p_action, p_params, new DialogListener());
      }
    });
  }

  public static void RequestGraphAPI(String p_graphPath, byte p_requestID)
  {
    new AsyncFacebookRunner(m_Facebook).request(p_graphPath, new RequestListenerGraphAPI(p_requestID));
  }
}
