/*
 * Passes the body of a successful asynchronous Graph API request to FacebookBindings, tagged with
 * the byte id given at construction so the receiver can tell which request answered. The failure
 * callbacks only log, so a failed request sends nothing to FacebookBindings.
 */
package com.calranor.social;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class RequestListenerGraphAPI implements AsyncFacebookRunner.RequestListener
{
    private static final String TAG = "FacebookAndroid";
    /**
     * Set once in the constructor and sent back with each successful response.
     */
    private byte                m_RequestID;
    @Override
    public void onComplete(final String response, final Object state)
    {
        Log.v(TAG,"Request successfull");
        // The response string is passed on as received, without parsing.
        FacebookBindings.GraphAPICallback(response, m_RequestID);
    }

    @Override
    public void onIOException(final IOException e, final Object state)
    {
        Log.e(TAG,"onIOException");
    }

    @Override
    public void onFileNotFoundException(final FileNotFoundException e, final Object state)
    {
        Log.e(TAG,"onFileNotFoundException");
    }

    @Override
    public void onMalformedURLException(final MalformedURLException e, final Object state)
    {
        Log.e(TAG,"onMalformedURLException");
    }
    
    public RequestListenerGraphAPI(byte p_RequestID)
    {
        m_RequestID = p_RequestID;
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {
        Log.e(TAG,"onFacebookError");
    }
}
