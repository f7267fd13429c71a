/*
 * Base class for the app's full-screen views, plus shared analytics and bitmap helpers. The
 * hosting activity forwards its lifecycle and key events through the onActivity* hooks; by default
 * they do nothing and key events are reported as not consumed, so subclasses override only what
 * they need. activate and isActive keep a single active flag, and destroy clears it before
 * stopping animation. The instance tracking methods pass the view's context to static helpers,
 * which send hits to the tracker from AnalyticsUtils.getTacker and, for screen views and events,
 * also to Flurry. Any exception in tracking is printed and handed to sendException rather than
 * reaching the caller.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses must supply getScreenType and getScreenName; the screen name is what trackScreenView
 * reports.
 */
public abstract class BaseScreen extends RobustFrameLayout {

	protected final static String LOG_TAG = "BaseScreen";

	/**
	 * 33 ms is 1000 / 30 rounded down, so frames run at about 30.3 per second.
	 */
	public static final int FRAME_TIME_MS = 33; // 30 FPS

	/**
	 * Converts integer micro-units to a double amount for the purchase and product hits below.
	 */
	public static final double MICRO_TO_DOUBLE_FACTOR = 0.000001;

	public static final boolean VERBOSE_DEBUG = false;

	// //////////////////////////////////////////////////////////////////////
	// Analytics

	public final static String TRACKING_CATEGORY_CONTENT_USAGE = "content_usage";
	public final static String TRACKING_CATEGORY_USER_WAIT = "user_wait";
	// Common UI actions
	public final static String TRACKING_CATEGORY_UI_ACTION = "ui_action";

	// Common button press events
	public final static String TRACKING_NAME_BUTTON_PRESSED = "button_pressed";

	// //////////////////////////////////////////////////////////////////////
	// Members

	boolean m_fActive = false;

	public BaseScreen(Context context) {
		super(context);
	}

	/** Finalizer. */
	@Override
	protected void finalize() {
		try {
			// Object.finalize declares Throwable but this override declares nothing, so the call
			// must be wrapped and anything thrown is only printed.
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Lifecycle

	public boolean onActivityKeyBackDown(KeyEvent msg) {
		// Returning false reports the back key as not consumed; subclasses return true to claim
		// it.
		return false;
	}

	public boolean onActivityKeyFocusDown(KeyEvent msg) {
		return false;
	}

	public boolean onActivityKeyCameraDown(KeyEvent msg) {
		return false;
	}

	public void onActivityCreate(Bundle bundle) {
	}

	public void onActivityStart() {
	}

	public void onActivityRestart() {
	}

	public void onActivityResume() {
	}

	public void onActivityWindowFocusChanged(boolean fHasFocus) {
	}

	public void onActivityPause() {
	}

	public void onActivityStop() {
	}

	public void onActivityDestroy() {
	}

	public void onScreenAdded() {
	}

	/**
	 * Only sets the flag; nothing else reacts to it here, so subclasses that need side effects
	 * override this and call super.
	 */
	public void activate(boolean fVal) {
		m_fActive = fVal;
	}

	public boolean isActive() {
		return m_fActive;
	}

	// ////////////////////////////////////////////////////////////////////
	// Accessing

	public abstract int getScreenType();

	public abstract String getScreenName();

    // ////////////////////////////////////////////////////////////////////
    // Commands

	public void destroy() {
		// The flag is cleared only when set, so an override of activate is not called with false
		// on a screen that was never active.
		if (isActive()) {
			activate(false);
		}

		// Cancels any animation still attached to this view so it does not keep running after the
		// screen is torn down.
		clearAnimation();
    }

    // /////////////////////////////////////////////////////////////////////
    // Analytics

    public void trackScreenView() {
        // Reports the subclass's getScreenName value, so that name must be ready before this is
        // called.
        trackScreenView(getContext(), getScreenName());
    }

    public void trackEvent(final String category, final String action,
            final String label) {
        trackEvent(getContext(), category, action, label);
    }

    public void trackEvent(final String category, final String action,
            final String label, final int value) {
        trackEvent(getContext(), category, action, label, value);
    }

    public void trackTiming(final String category, final int value,
            final String variable, final String label) {
        trackTiming(getContext(), category, value, variable, label);
    }

    // /////////////////////////////////////////////////////////////////////
    // Utilities

	public static void trackScreenView(final Context context, String szScreenName) {
		// GA, Flurry and the breadcrumb are sent in that order inside one try, so an exception
		// from an earlier step skips the later ones.
		try {
			Tracker gaTracker = AnalyticsUtils.getTacker(context);
			// setScreenName stays on the tracker, so later hits on the same tracker that set no
			// name of their own carry this screen name.
			gaTracker.setScreenName(szScreenName);
			gaTracker.send(new HitBuilders.AppViewBuilder().build());

			FlurryAgent.onPageView();

			// FLURRY
			Map<String, String> params = new HashMap<String, String>();
			params.put("Screen_Name", szScreenName);
			FlurryAgent.logEvent("Screen_View", params);

			leaveBreadcrumb("Screen: " + szScreenName);
		} catch (Exception e) {
			e.printStackTrace();
			sendException(e);
		}
	}

	public static void trackEvent(final Context context, final String category,
			final String action, final String label) {
		// -1 is the sentinel for no value, so the four-argument form sends an event without one.
		trackEvent(context, category, action, label, -1);
	}

	public static void trackEvent(final Context context, final String category,
			final String action, final String label, final int value) {
		try {
			final Tracker gaTracker = AnalyticsUtils.getTacker(context);

			// Category and action are always set; label and value are added only when present.
			final HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category)
					.setAction(action);
			if (label != null && label.length() > 0) {
				event.setLabel(label);
			}
			// Because -1 means no value, a caller cannot send an actual value of -1.
			if (-1 != value) {
				event.setValue(value);
			}
			gaTracker.send(event.build());

			// FLURRY
			Map<String, String> params = new HashMap<String, String>();
			// Flurry receives the action as the event name and the category and label as
			// parameters; the numeric value goes only to GA. Example: ("ui_action",
			// "button_pressed", "", -1) logs Flurry event "button_pressed" with only
			// EventCategory=ui_action.
			params.put("EventCategory", category);
			if (label != null && label.length() > 0) {
				params.put("EventLabel", label);
			}
			FlurryAgent.logEvent(action, params);

		} catch (Exception e) {
			e.printStackTrace();
			sendException(e);
		}
	}

	public static void trackTiming(final Context context,
			final String category, final int value, final String variable,
			final String label) {
		try {
			final Tracker gaTracker = AnalyticsUtils.getTacker(context);

			// Unlike trackEvent there is no sentinel: the value is always sent, and timing hits go
			// to GA only.
			final HitBuilders.TimingBuilder event = new HitBuilders.TimingBuilder()
					.setCategory(category).setValue(value)
					.setVariable(variable);
			if (label != null && label.length() > 0) {
				event.setLabel(label);
			}
			gaTracker.send(event.build());

		} catch (Exception e) {
			e.printStackTrace();
			sendException(e);
		}
	}

	/**
	 * The int micro-units cap the price at 2147483647 * 0.000001 = 2147.483647 currency units.
	 */
	public static void trackPurchase(final Context context,
			final String transactionId, final String productId,
			final String productName, final String category,
			final int unitsMicros) {
		// The purchase is tracked with a screen view carrying the product

		try {
            // Prices are passed in micro-units, for example 990000 * 0.000001 = 0.99.
            final Product product = new Product().setId(productId)
                    .setName(productName).setCategory(category)
                    .setPrice( unitsMicros * MICRO_TO_DOUBLE_FACTOR ).setQuantity(1);

            // Revenue equals the single unit price because quantity is fixed at 1; tax and
            // shipping are always zero.
            final ProductAction productAction = new ProductAction(
                    ProductAction.ACTION_PURCHASE)
                    .setTransactionId(transactionId)
                    .setTransactionAffiliation("In-App Store")
                    .setTransactionRevenue( unitsMicros * MICRO_TO_DOUBLE_FACTOR )
                    .setTransactionTax(0.0)
                    .setTransactionShipping(0.0);

			final HitBuilders.ScreenViewBuilder pvb = new HitBuilders.ScreenViewBuilder()
					.addProduct(product).setProductAction(productAction);
			Tracker gaTracker = AnalyticsUtils.getTacker(context);
			// This name stays set on the tracker after the hit, so later hits that set no screen
			// name inherit it.
			gaTracker.setScreenName("_transaction");
			gaTracker.send(pvb.build());

		} catch (Exception e) {
			e.printStackTrace();
			sendException(e);
		}
	}

	public static void trackProductActionClick(final Context context,
			final String productId, final String productName,
			final String category, final int unitsMicros,
			final String actionList) {
		try {
            final Product product = new Product().setId(productId)
                    .setName(productName).setCategory(category)
                    .setPrice( unitsMicros * MICRO_TO_DOUBLE_FACTOR ).setQuantity(1);
            // The action list records where the click happened; no screen name is set, so the hit
            // carries whatever name the tracker last had.
            final ProductAction productAction = new ProductAction(
                    ProductAction.ACTION_CLICK)
                    .setProductActionList(actionList);


			final HitBuilders.ScreenViewBuilder pvb = new HitBuilders.ScreenViewBuilder()
					.addProduct(product).setProductAction(productAction);
			Tracker gaTracker = AnalyticsUtils.getTacker(context);
			gaTracker.send(pvb.build());
		} catch (Exception e) {
			e.printStackTrace();
			sendException(e);
		}
	}

	public static void trackProductActionCheckout(final Context context,
			final String productId, final String productName,
			final String category, final int unitsMicros) {
		try {
            final Product product = new Product().setId(productId)
                    .setName(productName).setCategory(category)
                    .setPrice( unitsMicros * MICRO_TO_DOUBLE_FACTOR ).setQuantity(1);

            final ProductAction productAction = new ProductAction(
                    ProductAction.ACTION_CHECKOUT);

			final HitBuilders.ScreenViewBuilder pvb = new HitBuilders.ScreenViewBuilder()
					.addProduct(product).setProductAction(productAction);
			Tracker gaTracker = AnalyticsUtils.getTacker(context);
			// Checkout is reported as a product action on a screen view named "_checkout", in the
			// same way trackPurchase uses "_transaction".
			gaTracker.setScreenName("_checkout");
			gaTracker.send(pvb.build());

		} catch (Exception e) {
			e.printStackTrace();
			sendException(e);
		}
	}

	/**
	 * Receives exceptions caught here and in CameraPreview; the body is empty, so these calls have
	 * no effect beyond reaching it.
	 */
	public static void sendException(Exception e) {
	}

	public static void leaveBreadcrumb(String szMessage) {
	}

	public static Bitmap flipBitmap(Bitmap bmp) {
		Matrix m = new Matrix();
		// Scaling x by -1 mirrors left to right; createBitmap maps the result back into the source
		// bounds, so the output keeps the source's width and height.
		m.setScale(-1, 1);

		// Returns a new filtered bitmap and leaves the source untouched, so the caller owns and
		// must recycle both.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				m, true);
	}
}
