/*
 * A SurfaceView that displays a Camera preview and registers itself for its own surface events.
 * When the surface is created or changed it points the camera at the holder, starts the preview
 * and arms the optional one-shot preview callback. onMeasure fits the view to the aspect ratio
 * given through setVideoSize. surfaceDestroyed and freeCamera only drop the camera reference;
 * stopping and releasing the camera remain with whoever opened it.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

// ----------------------------------------------------------------------

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	protected static final String LOG_TAG = "CameraPreview";

	protected SurfaceHolder m_oHolder;
	protected Camera m_oCamera;
	protected int       m_iVideoWidth    =  0;
	protected int       m_iVideoHeight   =  0;

	protected Camera.PreviewCallback m_oPreviewCallback;

	// ////////////////////////////////////////////////////////////////////
	// Lifecycle

	public CameraPreview(Context context, Camera camera) {
		super(context);
		initialize(camera, null, null);
	}

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
		super(context);
		initialize(camera, previewCallback, null);
	}

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback, ViewGroup parentView) {
		super(context);
		initialize(camera, previewCallback, parentView);
	}

	private void initialize(Camera camera, Camera.PreviewCallback previewCallback, ViewGroup parentView){
		m_oCamera = camera;
		m_oPreviewCallback = previewCallback;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		m_oHolder = getHolder();
		m_oHolder.addCallback(this);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Before Honeycomb, a camera preview surface must be of push-buffer type.
			m_oHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Places this surface above other media surfaces, though still beneath the window.
		this.setZOrderMediaOverlay(true);
		
		if ( parentView != null ){
			// Adding to the parent triggers surface creation, so the camera and callback are
			// assigned before this point.
			parentView.addView(this);
		}
	}

	@Override
	protected void onMeasure(int widthMs, int heightMs) {

		// getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the video size only
		// when the spec is UNSPECIFIED.
		int w = getDefaultSize(m_iVideoWidth,  widthMs);
		int h = getDefaultSize(m_iVideoHeight, heightMs);
		if (m_iVideoWidth > 0 && m_iVideoHeight > 0) {
			// Cross-multiplying compares the aspect ratios without floating point. Example:
			// 640x480 video in 1080x1920 gives 1228800 > 518400, so h = 1080 * 480 / 640 = 810.
			if (m_iVideoWidth * h > w * m_iVideoHeight) { // coerce in the height
				h = w * m_iVideoHeight / m_iVideoWidth;
			} else if (m_iVideoWidth * h < m_iVideoHeight * w) { // coerce in the width
				// Example: 1920x1080 video in 1000x400 gives 768000 < 1080000, so w = 400 * 1920 /
				// 1080 = 711.
				w = h * m_iVideoWidth / m_iVideoHeight;
			}
		}

		int oldw = getMeasuredWidth();
		int oldh = getMeasuredHeight();

		setMeasuredDimension(w, h);

		// The hook fires only on a real change; the first measure compares against 0x0.
		if (oldw != w || oldh != h) {
			onMeasuredSizeChanged(w, h, oldw, oldh);
		}
	}

	protected void onMeasuredSizeChanged(final int w, final int h, final int oldw, final int oldh) {
	}

	/**
	 * Update the video size and request a layout.
	 * @param width
	 * @param height
	 */
	public void setVideoSize(int width, int height) {

		// Skips the layout pass when the size is unchanged.
		if (m_iVideoWidth != width || m_iVideoHeight != height) {
			m_iVideoWidth = width;
			m_iVideoHeight = height;

			requestLayout();
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// Commands

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the preview.
		if ( m_oCamera != null ){
			try {
				m_oCamera.setPreviewDisplay(holder);
				// Starting the preview before arming the callback means the callback fires for a
				// single frame and is then cleared, so it is re-armed on every start.
				m_oCamera.startPreview();
				if ( m_oPreviewCallback != null ){
					m_oCamera.setOneShotPreviewCallback(m_oPreviewCallback);
				}
	        } catch (IOException e) {
	        	BaseScreen.sendException(e);

	            Log.d(LOG_TAG, "Error starting camera preview: " + e.getMessage());
	        }  catch (Exception e) {
	        	BaseScreen.sendException(e);

	            Log.e(LOG_TAG, "Error starting camera preview: " + e.getMessage());
	        }
		}
	}

	/**
	 * Once cleared, later surfaceCreated or surfaceChanged calls find no camera and start nothing.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

    	m_oCamera = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		if ( m_oCamera != null && m_oHolder.getSurface() != null ){
			try {
				// The preview is stopped before the display is reset; a failure to stop is only
				// logged, so the restart is still attempted.
				m_oCamera.stopPreview();
			} catch (Exception e){
				Log.d(LOG_TAG, "Error stoping camera preview: " + e.getMessage());
			}
			try {
				m_oCamera.setPreviewDisplay(m_oHolder);
				m_oCamera.startPreview();
				if ( m_oPreviewCallback != null ){
					m_oCamera.setOneShotPreviewCallback(m_oPreviewCallback);
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Error starting camera preview: " + e.getMessage());
			}
		}
	}

	protected Camera getCamera(){
		return m_oCamera;
	}

	public void freeCamera(){
		m_oCamera = null;

		// Make absolutely sure there are no more callbacks called
		if (m_oHolder != null) {
			// After this no further surface callbacks arrive, so the null holder is never used by
			// surfaceChanged.
			m_oHolder.removeCallback(this);
			m_oHolder = null;
		}
		m_oPreviewCallback = null;
	}
}
