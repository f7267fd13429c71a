/*
 * Looks up the calling app's resources by name at run time and loads bitmaps and drawables from
 * its resources or assets. Each lookup asks the context's Resources for the identifier of one
 * resource type in the context's own package, so names are bare entry names without a type prefix.
 * The bitmap and drawable loaders use the same drawable lookup and return null when no such
 * resource exists. The asset loader turns an asset URL into a path inside the assets folder.
 */
package obmedor.com.facebook.ext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class PackageUtils {
	protected static final String LOG_TAG = "PackageUtils";
	
	public static final String KEY_BUGSENSE_API_KEY = "bugsense_api_key";
	public static final String KEY_CRITTERCISM_API_KEY = "crittercism_api_key";
	public static final String KEY_FLURRY_API_KEY = "flurry_api_key";
	public static final String KEY_HOCKEYAPP_API_KEY = "hockeyapp_api_key";
	public static final String STRING_CLASS_NAME = "string";
	public static final String ID_CLASS_NAME = "id";
	public static final String DIMENSION_CLASS_NAME = "dimen";
	public static final String ANIM_CLASS_NAME = "anim";
	public static final String LAYOUT_CLASS_NAME = "layout";
	public static final String DRAWABLE_CLASS_NAME = "drawable";
	public static final String RAW_CLASS_NAME = "raw";
	public static final String COLOR_CLASS_NAME = "color";
	public static final String CUSTOM_URL_RESOURCE_PREFIX = "custom-resource://";
	public static final String FILE_ASSET_URL_PREFIX = "file:///android_asset/";
	
	/**
	 * Returns 0 when no string resource of that name exists in the context's package, as
	 * getIdentifier does for any unknown name, so callers must check for 0 before using the id.
	 */
	public static int GetStringId(Context context, String name) {		 
		return context.getResources().getIdentifier(name, STRING_CLASS_NAME,
				context.getPackageName());
	}
	
	public static int GetRawId(Context context, String name) {		 
		return context.getResources().getIdentifier(name, RAW_CLASS_NAME,
				context.getPackageName());
	}
	
	public static int GetResourceId(Context context, String name) {		 
		return context.getResources().getIdentifier(name, ID_CLASS_NAME,
				context.getPackageName());
	}
	
	public static int GetDimensionId(Context context, String name) {		 
		return context.getResources().getIdentifier(name, DIMENSION_CLASS_NAME,
				context.getPackageName());
	}
	
	public static int GetAnimId(Context context, String name) {		 
		return context.getResources().getIdentifier(name, ANIM_CLASS_NAME,
				context.getPackageName());
	}
	
	public static int GetColorId(Context context, String name) {		 
		return context.getResources().getIdentifier(name, COLOR_CLASS_NAME,
				context.getPackageName());
	}
	
	public static int GetDrawableId(Context context, String name) {		 
		return context.getResources().getIdentifier(name, DRAWABLE_CLASS_NAME,
				context.getPackageName());
	}
	
	public static Bitmap GetBitmapAsset(Context c, String url)
	{		
		Bitmap bitmap = null;
		try {
		    String path = url.replace(FILE_ASSET_URL_PREFIX, "");
		    InputStream is = c.getAssets().open(path);
		    bitmap = BitmapFactory.decodeStream(is);
		    is.close();
		}
		catch (IOException e) {
		    Log.d(LOG_TAG,"IOException setting cover: " + e.getMessage());
		    e.printStackTrace(); }
		catch (Exception e) {
		    Log.d(LOG_TAG, "Exception setting cover: " + e.getMessage());
		    e.printStackTrace(); 
		}
		
		return bitmap;
	}
	
	
	public static int GetLayoutId(Context context, String name) {		 
		return context.getResources().getIdentifier(name, LAYOUT_CLASS_NAME,
				context.getPackageName());
	}
	
	public static Bitmap GetBitmap(Context context, String name) {		 
		int resId = context.getResources().getIdentifier(name, DRAWABLE_CLASS_NAME,
				context.getPackageName());
		// A zero id means no drawable of that name exists, so null is returned without decoding.
		if(resId==0)
		return null;
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			// Asks for full 32-bit ARGB pixels with dithering off, so the decoded bitmap keeps
			// alpha and full colour depth.
			options.inPreferredConfig=Bitmap.Config.ARGB_8888;
			return BitmapFactory.decodeResource(context.getResources(), resId,options);
		}
	}
	
	public static Drawable GetDrawable(Context context, String name) {		 
		int resId = context.getResources().getIdentifier(name, DRAWABLE_CLASS_NAME,
				context.getPackageName());
		
		if(resId==0)
		return null;
		else
			return context.getResources().getDrawable(resId) ;
	}
	
	
}
