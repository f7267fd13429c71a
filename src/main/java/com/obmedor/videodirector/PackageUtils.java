/*
 * Resolves this application's own resources and assets by name at run time, and builds a
 * LabeledIntent from an intent. Each id lookup searches only the calling context's package.
 * GetBitmap and GetDrawable build on GetDrawableId and return null when that lookup yields 0.
 * GetBitmapAsset and parseURL rewrite URL-style strings into forms that the asset manager or the
 * resource scheme accepts. Every method is static and no state is kept.
 */
package com.obmedor.videodirector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class PackageUtils
{
    protected final static String   LOG_TAG                           = "PackageUtils";

    public static final String      KEY_FLURRY_API_KEY                = "flurry_api_key";
    public static final String      KEY_CRITTERCISM_API_KEY           = "crittercism_api_key";
    public static final String      KEY_BUGSENSE_API_KEY              = "bugsense_api_key";
    public static final String      KEY_HOCKEYAPP_API_KEY             = "hockeyapp_api_key";

    /**
     * parseURL swaps every occurrence of this prefix, not only a leading one, for the
     * android.resource scheme followed by the package name.
     */
    public static final String      CUSTOM_URL_RESOURCE_PREFIX        = "custom-resource://";
    public static final String      FILE_ASSET_URL_PREFIX             = "file:///android_asset/";

    public static final String      ANIM_CLASS_NAME                   = "anim";
    public static final String      DRAWABLE_CLASS_NAME               = "drawable";
    public static final String      LAYOUT_CLASS_NAME                 = "layout";
    public static final String      RAW_CLASS_NAME                    = "raw";
    public static final String      STRING_CLASS_NAME                 = "string";
    public static final String      XML_CLASS_NAME                    = "xml";

    public static final String      ID_CLASS_NAME                     = "id";


    public static String parseURL(Context context, String strURL)
    {
        if (strURL.startsWith("custom-resource://"))
        {
            strURL = strURL.replace(CUSTOM_URL_RESOURCE_PREFIX, "android.resource://" + context.getPackageName());
        }

        return strURL;
    }

    /**
     * Each Get*Id method asks Resources.getIdentifier for the name in one resource type of the
     * context's own package. A result of 0 means there is no such resource, and the callers below
     * test for it.
     */
    public static int GetAnimId(Context context, String strName)
    {
        return context.getResources().getIdentifier(strName, ANIM_CLASS_NAME, context.getPackageName());
    }

    public static int GetDrawableId(Context context, String strName)
    {
        return context.getResources().getIdentifier(strName, DRAWABLE_CLASS_NAME, context.getPackageName());
    }

    public static int GetLayoutId(Context context, String strName)
    {
        return context.getResources().getIdentifier(strName, LAYOUT_CLASS_NAME, context.getPackageName());
    }

    public static int GetRawId(Context context, String strName)
    {
        return context.getResources().getIdentifier(strName, RAW_CLASS_NAME, context.getPackageName());
    }

    public static int GetResourceId(Context context, String strName)
    {
        return context.getResources().getIdentifier(strName, ID_CLASS_NAME, context.getPackageName());
    }

    public static int GetStringId(Context context, String strName)
    {
        return context.getResources().getIdentifier(strName, STRING_CLASS_NAME, context.getPackageName());
    }

    public static int GetXmlId(Context context, String strName)
    {
        return context.getResources().getIdentifier(strName, XML_CLASS_NAME, context.getPackageName());
    }

    /**
     * Returns null when the drawable name is unknown. BitmapFactory can also return null when the
     * resource is not a decodable image, such as an XML drawable.
     */
    public static Bitmap GetBitmap(Context context, String strName)
    {
        Bitmap  oBitmap         = null;
        int     iResourceId     = GetDrawableId(context, strName);

        if (0 != iResourceId)
        {
            BitmapFactory.Options oBitmapOptions = new BitmapFactory.Options();

            // Asks for 32-bit ARGB pixels without dithering, instead of letting the decoder choose
            // a lower-precision format.
            oBitmapOptions.inDither = false;
            oBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            oBitmap = BitmapFactory.decodeResource(context.getResources(), iResourceId, oBitmapOptions);
        }

        return oBitmap;
    }

    public static Drawable GetDrawable(Context context, String strName)
    {
        Drawable oDrawable     = null;
        int      iResourceId   = GetDrawableId(context, strName);

        if (0 != iResourceId)
        {
            oDrawable = context.getResources().getDrawable(iResourceId);
        }

        return oDrawable;
    }

    public static Bitmap GetBitmapAsset(Context context, String strFileAssetURL)
    {
        Bitmap oCover = null;

        try
        {
            String strAssetPath = strFileAssetURL.replace(FILE_ASSET_URL_PREFIX, "");
            InputStream is = context.getAssets().open(strAssetPath);

            oCover = BitmapFactory.decodeStream(is);

            is.close();
        }
        catch (IOException e)
        {
            // Missing assets and any other failure, even a null URL, end up in one of these
            // handlers, and the method then returns null instead of throwing.
            Log.d(LOG_TAG, "IOException setting cover: " + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "Exception setting cover: " + e.getMessage());
            e.printStackTrace();
        }

        return oCover;
    }

    /**
     * Returns null when no installed activity resolves oSourceIntent. Otherwise it wraps an
     * explicit intent with the given source package, label and icon resource.
     */
    public static LabeledIntent GetLabeledIntent(Context context, Intent oSourceIntent, String strPackageName, String strLabel, int iIconId)
    {
        LabeledIntent oLabeledIntent = null;

        ComponentName oComponentName    = oSourceIntent.resolveActivity(context.getPackageManager());

        if (null != oComponentName)
        {
            // The new intent carries only the resolved component and the data URI. The source
            // intent's action, type, extras and flags are not set on it, so the target activity
            // sees just those two.
            Intent oIntent = new Intent();

            oIntent.setComponent(oComponentName);
            oIntent.setData(oSourceIntent.getData());

            oLabeledIntent = new LabeledIntent(oIntent, strPackageName, strLabel, iIconId);
        }

        return oLabeledIntent;
    }
}
