/*
 * Parses an object's social links from JSON into public fields with matching getters. Every key is
 * optional, so a link that is absent stays null. A "twitter" value that mentions YouTube is stored
 * as the YouTube link, and a separate "youtube" key overrides it.
 */
package com.solvavik.models;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Social implements Serializable
{
    public String mFacebook;
    public String mSite;
    public String mTwitter;
    public String mInstagram;
    public String mYoutube;
    public String mWhatsapp;

    private static final long serialVersionUID = -8078271956777452003L;
    private static final String FIELD_SITE = "site";
    private static final String FIELD_FB = "facebook";
    private static final String FIELD_TWITTER = "twitter";
    private static final String FIELD_INSTA = "instagram";
    private static final String TAG = Social.class.getSimpleName();
    private static final String FIELD_YOUTUBE = "youtube";
    private static final String FIELD_WP = "whatsapp";

    /**
     * jsonData must not be null, since has is called on it directly. Keys are read only after has
     * confirms them; a JSONException discards the object and returns null.
     */
    public static Social fromJson(JSONObject jsonData) {
        Social social = null;
        try {
            social = new Social();

            if (jsonData.has(FIELD_SITE))
                social.mSite = jsonData.getString(FIELD_SITE);
            if (jsonData.has(FIELD_FB))
                social.mFacebook = jsonData.getString(FIELD_FB);
            if (jsonData.has(FIELD_TWITTER)) {
                String twitter = jsonData.getString(FIELD_TWITTER);
                // Any Twitter value that contains "youtube", in lowercase only, goes to mYoutube,
                // and mTwitter stays null.
                if (twitter.contains("youtube")) {
                    social.mYoutube = twitter;
                } else {
                    social.mTwitter = twitter;
                }
            }
            if (jsonData.has(FIELD_INSTA))
                social.mInstagram = jsonData.getString(FIELD_INSTA);
            // Read after "twitter", so a real "youtube" key replaces a YouTube link taken from the
            // Twitter field.
            if (jsonData.has(FIELD_YOUTUBE))
                social.mYoutube = jsonData.getString(FIELD_YOUTUBE);
            if (jsonData.has(FIELD_WP))
                social.mWhatsapp = jsonData.getString(FIELD_WP);

        } catch (JSONException e)
        {
            social = null;
            Log.d(TAG, e.toString());
        }
        return social;
    }

    public String getFacebook()
    {
        return mFacebook;
    }

    public String getInstagram()
    {
        return mInstagram;
    }

    public String getSite()
    {
        return mSite;
    }

    public String getTwitter()
    {
        return mTwitter;
    }

    public String getWhatsapp()
    {
        return mWhatsapp;
    }

    public String getYoutube()
    {
        return mYoutube;
    }
}
