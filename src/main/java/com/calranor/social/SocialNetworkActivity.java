/*
 * Logs the user into Facebook and reports the result to FacebookBindings through named callbacks.
 * onCreate reads the app id, request id, auto-connect flag and permissions from the launching
 * intent, and restores a saved token and expiry from private preferences. It then reuses a valid
 * session, reports failure, or starts authorization. The authorization result returns through
 * onActivityResult to the Facebook object, whose listener saves the new token and reports the
 * outcome. The activity is published in FacebookBindings.mActivity while it runs, and finish
 * clears it.
 */
package com.calranor.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class SocialNetworkActivity extends Activity
{
  private Facebook            m_Facebook;
  private SharedPreferences   m_Prefs;
  private static final String TAG = "com.calranor.social.FacebookAndroid";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
		
	Log.d("Android","===========SocialNetworkAcitivity onCreate==========");

    // Publishes this activity to FacebookBindings. It is cleared when the activity finishes.
    FacebookBindings.mActivity = this;

    // Get passed values
    Intent intent = getIntent();
    String appID = intent.getStringExtra("AppID");
    // A missing RequestID reads as -1. A missing AutoConnect reads as true, so such a launch never
    // shows login UI unless a saved session is still valid.
    byte RequestID = intent.getByteExtra("RequestID", (byte) -1);
    boolean AutoConnect = intent.getBooleanExtra("AutoConnect", true);
    Log.i(TAG,"AppID = " + appID);
    Log.i(TAG,"RequestID = " + RequestID);
    Log.i(TAG,"AutoConnect = " + AutoConnect);

    m_Facebook = new Facebook(appID);
    String[] fbPermissions = intent.getStringArrayExtra("FbPermissions");

    // Private preferences file whose keys are all prefixed "FacebookAndroid:".
    m_Prefs = getSharedPreferences("SocialNetworkActivity", MODE_PRIVATE);

    //Save the Facebook AppID
    SharedPreferences.Editor editor = m_Prefs.edit();
    // The app id is written on every launch and replaces the one from the previous launch.
    editor.putString("FacebookAndroid:facebook_app_id", appID);
    editor.commit();


    String access_token = m_Prefs.getString("FacebookAndroid:facebook_access_token", "");
    // An expiry of 0 means none was stored, and it is then left unset on the Facebook object.
    long expires = m_Prefs.getLong("FacebookAndroid:facebook_access_expires", 0);
    if (access_token != "")
    {
      m_Facebook.setAccessToken(access_token);
    }
    if (expires != 0)
    {
      m_Facebook.setAccessExpires(expires);
    }

    // The restored token and expiry decide this check, so a saved, unexpired token skips login
    // entirely.
    if (!m_Facebook.isSessionValid())
    {
      // With AutoConnect set and no valid session, failure is reported without showing any login
      // UI, and the activity closes.
      if (!AutoConnect)
      {
        if(fbPermissions != null)
        {
        	Log.d("Android","===========SocialNetworkAcitivity if (fbPermissions != null)==========");

          // Requests the permissions passed in the intent. The branch below asks for the library's
          // default set.
          m_Facebook.authorize(this, fbPermissions, new FacebookConnectListener(RequestID, appID));
        }
        else
        {
        	Log.d("Android","===========SocialNetworkAcitivity if (fbPermissions != null) else==========");

          m_Facebook.authorize(this, new FacebookConnectListener(RequestID, appID));
        }
      }
      else
      {
          Log.d("Android","===========SocialNetworkAcitivity facebookLoginDidFail==========");

        FacebookBindings.FacebookCallback("facebookLoginDidFail", "");
        finish();
      }
    }
    else
    {
      Log.i(TAG,"Reuse Facebook access token");
      // The Facebook object is handed over before the success callback, so the receiver already
      // holds the session when it is told about it.
      FacebookBindings.SetFacebook(m_Facebook);
      FacebookBindings.FacebookCallback("facebookLoginSucceeded", m_Facebook.getAccessToken());
      Log.i(TAG,"onCreate exiting the activty");

      finish();
    }

  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i(TAG,"Enter onActivityResult");
    FacebookBindings.SetFacebook(m_Facebook);
    // Completes the authorization started in onCreate and triggers FacebookConnectListener, which
    // calls finish itself. This method then calls finish again.
    m_Facebook.authorizeCallback(requestCode, resultCode, data);
    Log.i(TAG,"Leave onActivityResult exiting the activity");

    Log.d("Android","=========onActivityResult Finish========");

    FacebookBindings.mActivity = null;

    finish();
  }

  @Override
  public void finish()
  {
    FacebookBindings.mActivity = null;
    super.finish();
  }

  /**
   * Receives the authorization result. Every path reports to FacebookBindings and closes the
   * activity.
   */
  private class FacebookConnectListener implements Facebook.DialogListener
  {
  	byte m_requestID;
  	String m_appID;

  	public FacebookConnectListener(byte p_requestID, String p_appID)
  	{
  		m_requestID = p_requestID;
  		m_appID = p_appID;
  	} 	
	@Override
    public void onComplete(Bundle values)
    {

  	  Log.d("Android","===========SocialNetworkAcitivity onComplete==========");

      FacebookBindings.SetFacebook(m_Facebook);

      // The token and expiry are stored so the next onCreate can restore them and reuse the
      // session.
      SharedPreferences.Editor editor = m_Prefs.edit();
      editor.putString("FacebookAndroid:facebook_access_token", m_Facebook.getAccessToken());
      editor.putLong("FacebookAndroid:facebook_access_expires", m_Facebook.getAccessExpires());
      editor.commit();

      Log.v(TAG,"New Facebook access token received");
      FacebookBindings.FacebookCallback("facebookLoginSucceeded", m_Facebook.getAccessToken());
      finish();
    }

    @Override
    public void onFacebookError(FacebookError error)
    {
    	Log.d("Android","===========SocialNetworkAcitivity onFacebookError==========");

      Log.e(TAG,"FacebookError : " + error.getMessage());
      // All three failure paths send the same event with an empty payload, so the error message
      // reaches only the log.
      FacebookBindings.FacebookCallback("facebookLoginDidFail", "");
      finish();
    }

    @Override
    public void onError(DialogError e)
    {
    	Log.d("Android","===========SocialNetworkAcitivity onError==========");

      Log.e(TAG,"DialogError : " + e.getMessage());
      FacebookBindings.FacebookCallback("facebookLoginDidFail", "");
      finish();
    }

    @Override
    public void onCancel()
    {
    	Log.d("Android","===========SocialNetworkAcitivity onCancel==========");

      Log.e(TAG,"onCancel called");

      // A user cancel is reported as a login failure, with no separate event.
      FacebookBindings.FacebookCallback("facebookLoginDidFail", "");
      finish();
    }
  }

}
