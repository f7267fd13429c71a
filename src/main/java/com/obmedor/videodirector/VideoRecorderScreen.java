/*
 * Runs a camera recording screen. It inflates a layout, finds its views by resource name, opens a
 * back-facing camera shortly after activation, fits preview and video sizes to what the camera
 * supports, and records an MP4 through MediaRecorder with a bitrate cap and duration and size
 * limits. Lifecycle calls and activate() drive startRecorder and stopRecorder, while the record
 * button, camera key and recorder info events drive toggleRecording, which lends the camera to
 * MediaRecorder and takes it back. The shared fields m_oCamera, m_oMediaRecorder, m_oPreview,
 * m_fStarted and m_fRecording tie these paths together. A chronometer measures elapsed time
 * against an optional minimum, and decal overlays are offset in percent of the measured preview.
 */
package com.obmedor.videodirector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The screen is its own MediaRecorder info listener, so hitting a limit stops the recording. It is
 * also the tick listener for the chronometer view, which drives the minimum-time progress, and the
 * camera-mode screen for the add-on manager, which hides and restores the overlays around the mode
 * selector.
 */
public class VideoRecorderScreen extends VideoDecalScreen implements MediaRecorder.OnInfoListener, Chronometer.OnChronometerTickListener, BaseChronometer.OnBaseChronometerTickListener, SonyCameraManager.CameraModeScreen {
    /**
     * getCameraInstance reads this flag. While it is false only a back-facing camera qualifies;
     * when true, camera 0 is taken whatever way it faces.
     */
    public static final boolean ENABLE_ANY_CAMERA = false;
    /**
     * Passed to showCameraStatusText during initialization, so the status view stays invisible
     * while this is false. verifyCameraPreviewSize still writes its diagnostics into the view.
     */
    public static final boolean VERBOSE_SHOW_STATUS_TEXT = false;

    /**
     * 60 000 ms, handed to setMaxDuration. When it is reached, onInfo fires and stops the
     * recording through the normal stop path.
     */
    protected static final int VIDEO_MAX_DURATION_MS = (1000 * 60);
    /**
     * 134 217 728 bytes, handed to setMaxFileSize. It ends the recording through onInfo in the
     * same way as the duration limit.
     */
    protected static final int VIDEO_MAX_FILESIZE_BYTES = (128 * 1024 * 1024);
    /**
     * 8 388 608 bits per second. A profile with a higher bitrate is lowered to this value, and a
     * lower bitrate is kept as it is.
     */
    protected static final int VIDEO_MAX_BITRATE = (8 * 1024 * 1024);

    /**
     * Defaults used by the protected constructor: 720x480 at 24 fps.
     */
    public static final int VIDEO_FRAME_HEIGHT_DEFAULT = 480;
    public static final int VIDEO_FRAME_WIDTH_DEFAULT = 720;
    public static final int VIDEO_FRAME_RATE_DEFAULT = 24;
    /**
     * The front camera cap is compared by pixel area, 640*480 = 307 200. A front-camera request
     * for 720x480 (345 600) is replaced by 640x480, while a 600x400 request (240 000) is kept.
     */
    public static final int VIDEO_FRAME_WIDTH_FRONT_MAX = 640;
    public static final int VIDEO_FRAME_HEIGHT_FRONT_MAX = 480;

    /**
     * Name used only by the internal-storage fallback in getOutputMediaFile, giving
     * "video_recorded.mp4". That fallback path is the same for every recording.
     */
    protected static final String VIDEO_FILE_NAME_DEFAULT = "video_recorded";
    /**
     * REGULAR shows the provider's decal bitmap as it is. FLIP passes it through flipBitmap before
     * display, in both setCameraDecalProvider and toggleEffectOrientation.
     */
    public class EffectOrientationType { public static final int REGULAR = 0, FLIP = 1; }

    /**
     * Every view getter resolves one of these names through PackageUtils.GetResourceId on each
     * call. An id of 0 makes the getter return null, so a layout may leave out any of these views.
     */
    protected static final String ID_NAME_BORDER_LEFT = "border_left";
    protected static final String ID_NAME_BORDER_RIGHT = "border_right";
    protected static final String ID_NAME_CAMERA_DECAL = "camera_overlay_decal";
    protected static final String ID_NAME_CAMERA_OVERLAYS = "camera_overlay_wrapper";
    protected static final String ID_NAME_CAMERA_TARGET = "camera_overlay_target";
    protected static final String ID_NAME_CAMERA_COVER = "camera_cover";
    protected static final String ID_NAME_CAMERA_COVER_SPINNER = "camera_cover_spinner";
    protected static final String ID_NAME_CAMERA_CHRONOMETER = "camera_chronometer";
    protected static final String ID_NAME_CAMERA_PREVIEW = "camera_preview";
    protected static final String ID_NAME_CAMERA_ASPECT_WRAPPER = "camera_aspect_wrapper";
    protected static final String ID_NAME_BUTTON_RECORD = "button_record";
    protected static final String ID_NAME_BUTTON_FLASH = "button_flash";
    protected static final String ID_NAME_BUTTON_TARGET = "button_target";
    protected static final String ID_NAME_BUTTON_ORIENTATION = "button_orientation";
    protected static final String ID_NAME_BUTTON_CANCEL = "button_cancel";
    protected static final String ID_NAME_BUTTON_CAMERA_MODE_SELECTOR = "button_camera_mode_selector";
    protected static final String ID_NAME_CONTROLS_WRAPPER = "controls_wrapper";
    protected static final String ID_NAME_SETTINGS_BUTTONS_WRAPPER= "settings_buttons_wrapper";
    protected static final String ID_NAME_CAMERA_STATUS_TEXT = "camera_status_text";

    protected static final String LOG_TAG = "VideoRecorderScreen";
    protected static final String SCREEN_NAME = "Video Recorder";

    /**
     * Kept for camera orientation work: display orientation in verifyCameraFeatures and the
     * recorder's orientation hint in prepareVideoRecorder.
     */
    protected Activity m_oActivity;

    /**
     * Open from startRecorder until releaseCamera. It is locked to this process except while
     * prepareVideoRecorder has unlocked it for MediaRecorder.
     */
    protected Camera m_oCamera;
    protected CameraPreview m_oPreview;
    protected ProgressDialog m_oLoadingSpinner;
    protected File m_fileOutput;
    /**
     * Non-null only between prepareVideoRecorder and releaseMediaRecorder. toggleRecording uses it
     * to decide whether there is a recording to stop.
     */
    protected MediaRecorder m_oMediaRecorder;
    /**
     * Decal offsets are percentages of the measured preview size, not pixels;
     * updateDecalsPositions converts them.
     */
    protected int m_iEffectOffsetY;
    protected int m_iEffectOffsetX;
    protected int m_iEffectOrientationType = EffectOrientationType.REGULAR;
    /**
     * The requested size may be shrunk for the front camera. The preview fields hold the size
     * actually applied to the camera, which can differ when the request is unsupported.
     */
    protected int m_iVideoRequestedWidth;
    protected int m_iVideoRequestedHeight;
    protected int m_iVideoPreviewWidth;
    protected int m_iVideoPreviewHeight;
    protected int m_iVideoFrameRate;
    /**
     * Guards startRecorder against opening the camera twice. Only stopRecorder clears it, so a
     * failed camera open is not retried until the screen is deactivated.
     */
    protected boolean m_fStarted;
    /**
     * True only after MediaRecorder.start succeeded. releaseMediaRecorder and the stop path clear
     * it, and it blocks flash and flip changes while a recording runs.
     */
    protected boolean m_fRecording;

    /**
     * Stays -1 until getCameraInstance finds a matching camera. getCameraOrientation returns 0 for
     * a negative id.
     */
    protected int m_iCameraId = -1;
    protected boolean m_fIsBackCamera = true;

    protected boolean m_fHasFlash = false;
    protected boolean m_fFlashIsOn = false;

    protected boolean m_fTargetIsOn = true;

    /**
     * When true, prepareVideoRecorder keeps the constructor's file. Otherwise it builds a new
     * timestamped file for each recording.
     */
    protected boolean m_fFileOutputSpecified;

    protected int m_idLayout;

    /**
     * -1 means no minimum, which updateElapsedTime skips. setMinimumRecordingTime always stores at
     * least 1, so the progress division never sees zero.
     */
    protected long m_lMinimumRecordingTime = -1;
    /**
     * Latched once elapsed time passes the minimum, so the decal tint and chronometer colour
     * change happen once per recording. toggleRecording resets it on each successful start.
     */
    protected boolean m_fMinimumRecordingMatched = false;
    /**
     * Both values are SystemClock.elapsedRealtime stamps. They are written only by
     * startChronometer and stopChronometer, and only when the chronometer view exists.
     */
    protected long m_lRecordingStartTime = 0;
    protected long m_lRecordingStopTime = 0;

    /**
     * Null unless the manager given to setCameraAddonManager reported support, so every later use
     * is guarded by a null check.
     */
    protected SonyCameraManager m_oCameraAddonManager;

    /**
     * The best supported video size at or under the requested pixel area. When it is set,
     * prepareVideoRecorder uses it instead of the preview size.
     */
    protected Camera.Size m_sizeSupportedVideo;


    /**
     * Uses the default frame rate and frame size, zero effect offsets and regular orientation, and
     * writes to a new timestamped file for each recording.
     */
    protected VideoRecorderScreen(Activity a, int idLayout) {
        super(a);
        this.initialize(a, idLayout, VIDEO_FRAME_RATE_DEFAULT, VIDEO_FRAME_WIDTH_DEFAULT, VIDEO_FRAME_HEIGHT_DEFAULT, 0, 0, EffectOrientationType.REGULAR);
    }

    public VideoRecorderScreen(Activity a, int idLayout, int iVideoFrameRate, int iVideoRequestedWidth, int iVideoRequestedHeight){
        super(a);
        this.initialize(a, idLayout, iVideoFrameRate, iVideoRequestedWidth, iVideoRequestedHeight, 0, 0, EffectOrientationType.REGULAR);
    }

    /**
     * Records to the given file instead of generating one per recording.
     */
    public VideoRecorderScreen(Activity a, int idLayout, File fileOutput, int iVideoFrameRate, int iVideoRequestedWidth, int iVideoRequestedHeight){
        super(a);
        this.initialize(a, fileOutput, idLayout, iVideoFrameRate, iVideoRequestedWidth, iVideoRequestedHeight, 0, 0, EffectOrientationType.REGULAR);
    }

    public VideoRecorderScreen(Activity a, int idLayout, File fileOutput, int iVideoFrameRate, int iVideoRequestedWidth, int iVideoRequestedHeight,  int iEffectOffsetX, int iEffectOffsetY, int iEffectOrientationType){
        super(a);
        this.initialize(a, fileOutput, idLayout, iVideoFrameRate, iVideoRequestedWidth, iVideoRequestedHeight, iEffectOffsetX, iEffectOffsetY, iEffectOrientationType);
    }

    /**
     * Order matters: the inner initialize resets m_fFileOutputSpecified to false, so the flag is
     * set only after that call returns.
     */
    private void initialize(Activity a, File fileOutput, int idLayout, int iVideoFrameRate, int iVideoRequestedWidth, int iVideoRequestedHeight, int iEffectOffsetX, int iEffectOffsetY, int iEffectOrientationType) {
        m_fileOutput = fileOutput;
        this.initialize(a, idLayout, iVideoFrameRate, iVideoRequestedWidth, iVideoRequestedHeight, iEffectOffsetX, iEffectOffsetY, iEffectOrientationType);
        m_fFileOutputSpecified = true;
    }

    @Override
    public String getScreenName() {
        return VideoRecorderScreen.SCREEN_NAME;
    }

    @Override
    public int getScreenType() {
        return ScreenType.VIDEO_RECORDER;
    }

    /**
     * Resets state, stores the video settings, attaches the layout, sizes the aspect layouts to
     * the requested ratio, wires whichever buttons the layout provides, and hooks the chronometer.
     */
    private void initialize(Activity a, int idLayout, int iVideoFrameRate, int iVideoRequestedWidth, int iVideoRequestedHeight, int iEffectOffsetX, int iEffectOffsetY, int iEffectOrientationType) {
        m_oActivity = a;
        m_idLayout = idLayout;
        m_fStarted = false;
        m_fRecording = false;
        m_fHasFlash = false;
        m_fFlashIsOn = false;
        m_fFileOutputSpecified = false;
        // setVideoFrameSize ignores a zero width or height, so the requested-size fields then keep
        // their defaults of 0.
        this.setVideoFrameRate(iVideoFrameRate);
        this.setVideoFrameSize(iVideoRequestedWidth, iVideoRequestedHeight);
        // No preview exists yet, so this only stores the offsets; updateDecalsPositions returns at
        // once for a null preview.
        this.setEffectOffsets(iEffectOffsetX, iEffectOffsetY);
        m_iEffectOrientationType = iEffectOrientationType;

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflating with this as the root attaches the layout to the screen and returns the screen
        // itself.
        View v = inflater.inflate(m_idLayout, this);

        if(v == null){
            Log.e(LOG_TAG, "View layout could not be found!");
        }

        // The requested size sets the aspect ratio until the preview's measured size replaces it
        // in updateDecalsPositions.
        getCameraAspectWrapper().setAspectRatio(iVideoRequestedWidth, iVideoRequestedHeight);
        getCameraBorderLeft().setAspectRatio(iVideoRequestedWidth, iVideoRequestedHeight);
        getCameraBorderRight().setAspectRatio(iVideoRequestedWidth, iVideoRequestedHeight);

        // Each add* method returns false and wires nothing when its view is missing from the
        // layout.
        this.addRecordButton();
        this.addFlashButton();
        this.addTargetButton();
        this.addOrientationButton();
        this.addCancelButton();

        this.showCameraStatusText(VERBOSE_SHOW_STATUS_TEXT);
        getChronometer().setOnBaseChronometerTickListener(this);
    }

    @Override
    public void activate(boolean isActive) {
        super.activate(isActive);
        if(isActive){
            // The start is posted 33 ms later while the stop runs at once. m_fStarted keeps
            // repeated activations from opening the camera twice, and a deactivation within the
            // delay cancels the start.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(VideoRecorderScreen.this.isActive())
                        VideoRecorderScreen.this.startRecorder();
                }
            }, 33);
            if(m_oCameraDecalProvider != null) {
                trackEvent("content_usage", "recorder_opened", m_oCameraDecalProvider.getIdName());
            }
        }else{
            // Deactivation tears down at once: the cover is shown, the recorder is released, then
            // the camera, and m_fStarted is cleared for the next activation.
            this.stopRecorder();
        }
    }

    /**
     * Dismantles the views in order: preview container children, decal and target bitmaps, loading
     * dialog, chronometer listener, then the add-on manager. Only after that does it call the
     * parent's destroy and remove every child view.
     */
    @Override
    public void destroy() {
        if(getCameraPreviewContainer() != null){
            getCameraPreviewContainer().removeAllViews();
        }

        if(getCameraDecal() != null) {
            getCameraDecal().setImageBitmap(null);
        }
        if(getCameraTarget() != null) {
            getCameraTarget().setImageBitmap(null);
        }

        this.stopCameraSpinnerAnimation();
        if(getCameraCoverSpinner() != null) {
            getCameraCoverSpinner().setImageDrawable(null);
        }

        if(getChronometer() != null){
            getChronometer().setOnBaseChronometerTickListener(null);
        }

        if(m_oCameraAddonManager != null){
            m_oCameraAddonManager.release();
            m_oCameraAddonManager = null;
        }

        super.destroy();
        this.removeAllViews();
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
    }

    /**
     * Resuming reactivates the screen, which posts the delayed camera open; the add-on manager is
     * told after that.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        this.activate(true);
        if(m_oCameraAddonManager != null) {
            m_oCameraAddonManager.onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Pausing deactivates first, so the camera and recorder are released before the add-on
        // manager hears of the pause.
        this.activate(false);
        if(m_oCameraAddonManager != null) {
            m_oCameraAddonManager.onActivityPause();
        }
    }

    @Override
    public void onScreenAdded() {
        super.onScreenAdded();
        // startCameraSpinnerAnimation has an empty body in this class, so this adds nothing unless
        // a subclass overrides it.
        this.startCameraSpinnerAnimation();
    }

    @Override
    public boolean onActivityKeyBackDown(KeyEvent event) {
        boolean handled = false;

        // Let the camera add-on manager handle the event first
        if(m_oCameraAddonManager != null) {
            handled = m_oCameraAddonManager.onKeyBackDown(event);
        }

        // Treat as "cancel recording" if event not handled and activity currently active
        if(!handled && this.isActive()) {
            this.onDoCancel();
            handled = true;
        }

        // Returns false only when the add-on manager did not take the key and the screen is
        // inactive.
        return handled;
    }

    /**
     * The camera key always reports the event as handled. It flips the record button's checked
     * state and then goes through the same path as a tap, which still ignores the press while
     * inactive or while the cover is up.
     */
    @Override
    public boolean onActivityKeyCameraDown(KeyEvent event) {
        boolean handled = true;
        ToggleButton button = this.getRecordButton();
        if(button != null) {
            button.toggle();
            this.onRecordButtonPressedFromButton();
        }
        return handled;
    }

    @Override
    public boolean onActivityKeyFocusDown(KeyEvent event) {
        // Not handled
        return false;
    }

    /**
     * Shows the provider's current decal, flipped when the orientation is FLIP, and applies the
     * provider's offsets. Those offsets reposition the decal at once if a preview is already
     * measured.
     */
    @Override
    public void setCameraDecalProvider(CameraDecalProvider oDecalProvider) {
        super.setCameraDecalProvider(oDecalProvider);
        if(oDecalProvider != null) {
            ImageView decal = getCameraDecal();
            Bitmap bmp = oDecalProvider.getCurrent();
            if (EffectOrientationType.FLIP == m_iEffectOrientationType) {
                // The view's bitmap is cleared before the flipped copy is built and set.
                decal.setImageBitmap(null);
                bmp = flipBitmap(bmp);
            }
            decal.setImageBitmap(bmp);
            Point offsets = oDecalProvider.getEffectOffset();
            this.setEffectOffsets(offsets.x, offsets.y);
        }
    }

    /**
     * Elapsed time is the current elapsedRealtime minus the chronometer's base. For example, a
     * base of 10 000 read at 13 500 gives 3 500 ms.
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        if(chronometer != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            this.updateElapsedTime(elapsedRealtime - chronometer.getBase());
        }
    }

    /**
     * Same computation as onChronometerTick, for the BaseChronometer view that initialize
     * registers this screen with.
     */
    @Override
    public void onBaseChronometerTick(BaseChronometer chronometer) {
        if(chronometer != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            this.updateElapsedTime(elapsedRealtime - chronometer.getBase());
        }
    }

    /**
     * Does nothing without a minimum (-1) or after the minimum was reached. Otherwise it sets the
     * record button background's level to the percentage reached and, once elapsed passes the
     * minimum, tints the decal and changes the chronometer's colours.
     */
    protected void updateElapsedTime(long elapsed){
        if(!m_fMinimumRecordingMatched && m_lMinimumRecordingTime >= 0) {
            // Computed in long before the cast. With a 5 000 ms minimum, 2 500 ms elapsed gives
            // level 50. The last call before latching can exceed 100, for example 5 050 ms gives
            // 101.
            int progressLevel = (int) (100 * elapsed / m_lMinimumRecordingTime);
            if (this.getRecordButton() != null) {
                this.getRecordButton().getBackground().setLevel(progressLevel);
            }

            // Strictly greater, so exactly reaching the minimum does not latch; the next tick past
            // it does.
            if(elapsed > m_lMinimumRecordingTime){
                // Set flag so this code runs only once
                m_fMinimumRecordingMatched = true;

                // Swap the decal's red and blue channels to indicate minimum recording time reached
                if(getCameraDecal() != null) {
                    getCameraDecal().setColorFilter(new ColorMatrixColorFilter(EffectType.COLOR_MATRIX_SWAP_RB));
                }

                // If something like a countdown timer is shown, change colors to indicate success
                if(this.getChronometer() instanceof BidirectionalChronometer){
                    BidirectionalChronometer chronometer = ((BidirectionalChronometer)this.getChronometer());
                    chronometer.setTextColor(chronometer.getTextColorAlt());
                    chronometer.setShadowColor(chronometer.getShadowColorAlt());
                    chronometer.continueCounter();
                }
            }
        }
    }

    /**
     * Either limit is handled as a press of the record button, so the stop is tracked and
     * completion is posted as for a user stop. Other info codes are ignored.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Maximum duration or maximum file size reached
        if(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what || MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
            this.onRecordButtonPressed();
        }
    }

    public SonyCameraManager getCameraAddonManager() {
        return m_oCameraAddonManager;
    }


    @Override
    public void setCameraAddonManager(SonyCameraManager oCameraAddonManager) {
        // An unsupported or null manager is stored as null, so no screen code ever calls into it.
        if(oCameraAddonManager == null || !oCameraAddonManager.isSupported()){
            m_oCameraAddonManager = null;
        }else {
            m_oCameraAddonManager = oCameraAddonManager;
        }
    }

    public void setMinimumRecordingTime(long duration){
        // Values below 1 become 1; for example, 0 or -500 both store 1 ms.
        m_lMinimumRecordingTime = Math.max(1, duration);
    }

    /**
     * Compares the last recording's span with the minimum. Without a chronometer view it always
     * returns true, because the stamps are never written then.
     */
    public boolean hasRecordedMoreThanRequired(){
        boolean hasRecordedMoreThanRequired;

        if(this.getChronometer() == null) {
            hasRecordedMoreThanRequired = true;
        }else{
            // Strict comparison. For example, start 10 000 and stop 16 000 with a 5 000 ms minimum
            // gives 6 000 > 5 000, true. With no minimum (-1), any recorded span qualifies.
            hasRecordedMoreThanRequired = ((m_lRecordingStopTime - m_lRecordingStartTime) > m_lMinimumRecordingTime);
        }

        return hasRecordedMoreThanRequired;
    }

    /**
     * Opens the camera once per activation. It checks features and preview size first, then builds
     * a preview view sized to the chosen preview dimensions. If no camera opens, m_fStarted still
     * stays true until stopRecorder.
     */
    protected void startRecorder(){
        if(!m_fStarted) {
            m_fStarted = true;

            if(m_oCamera == null) {
                // get a camera instance
                Object[] cameraDeets = getCameraInstance();
                m_oCamera = (Camera) cameraDeets[0];
                m_fIsBackCamera = (Boolean) cameraDeets[1];
                m_iCameraId = (Integer) cameraDeets[2];

                if (m_oCamera != null) {
                    m_oCamera.lock();
                    // Runs before the preview view is created, so m_iVideoPreviewWidth and
                    // m_iVideoPreviewHeight already hold the applied size when setVideoSize is
                    // called below.
                    this.verifyCameraFeatures();
                    ViewGroup previewContainer = getCameraPreviewContainer();
                    // Drops any preview view left from an earlier open so only one view is
                    // attached to the container.
                    if(m_oPreview != null){
                        previewContainer.removeView(m_oPreview);
                        m_oPreview = null;
                    }
                    // The first preview frame hides the cover after 33 ms, which also lets record
                    // taps through in onRecordButtonPressedFromButton. Frames arriving after the
                    // cover is hidden post nothing.
                    Camera.PreviewCallback callback = new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] bytes, Camera camera) {
                            // as soon as we get a preview frame from the camera, hide the cover
                            if(isCameraCoverVisible()) {
                                VideoRecorderScreen.this.showCameraCover(false, 33);
                            }
                        }
                    };
                    // custom view to contain the camera preview
                    m_oPreview = new CameraPreview(this.getContext(), m_oCamera, callback, previewContainer) {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            super.surfaceCreated(holder);
                        }

                        @Override
                        protected void onMeasuredSizeChanged(int iWidth, int iHeight, int iOldWidth, int iOldHeight) {
                            // Each new measured size re-applies the percentage offsets and resizes
                            // the overlays and aspect layouts to match the preview.
                            VideoRecorderScreen.this.updateDecalsPositions(this);
                        }
                    };
                    m_oPreview.setVideoSize(m_iVideoPreviewWidth, m_iVideoPreviewHeight);

                }
            }
        }
    }

    /**
     * Marks flash support only when the camera offers torch mode, and shows or hides the flash
     * button to match. Then it fits the preview size and sets the display orientation. m_fHasFlash
     * is only ever set to true here.
     */
    protected void verifyCameraFeatures(){
        // Verify camera flash support
        Camera.Parameters params = m_oCamera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            m_fHasFlash = true;
        }

        // Show the flash button only if the camera has a flash
        ToggleButton button = this.getFlashButton();
        if(button != null){
            if(m_fHasFlash){
                button.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the button's space, so the rest of the controls
                // do not shift.
                button.setVisibility(View.INVISIBLE);
            }
        }

        this.verifyCameraPreviewSize();
        if(m_oActivity != null) {
            // setCameraDisplayOrientation changes nothing below API 23, so older devices keep the
            // camera's default preview orientation.
            this.setCameraDisplayOrientation(m_oActivity, m_iCameraId, m_oCamera);
        }
    }

    /**
     * Caps a front-camera request, tries the requested preview size directly, falls back to the
     * closest supported size with both sides divisible by 8, then picks a video size at or under
     * the requested area. It writes diagnostics to the status text view.
     */
    protected void verifyCameraPreviewSize(){
        Camera.Parameters params = m_oCamera.getParameters();
        if(params != null) {
            if(!m_fIsBackCamera && (m_iVideoRequestedWidth * m_iVideoRequestedHeight > VIDEO_FRAME_WIDTH_FRONT_MAX * VIDEO_FRAME_HEIGHT_FRONT_MAX)){
                // Limit the front camera to its maximum size
                m_iVideoRequestedWidth = VIDEO_FRAME_WIDTH_FRONT_MAX;
                m_iVideoRequestedHeight = VIDEO_FRAME_HEIGHT_FRONT_MAX;
            }
            boolean isPreviewSizeSet = false;
            String cameraStatus = "";

            // Try the requested preview size first
            Camera.Parameters testParams = m_oCamera.getParameters();
            try {
                testParams.setPreviewSize(m_iVideoRequestedWidth, m_iVideoRequestedHeight);
                m_oCamera.setParameters(testParams);
                isPreviewSizeSet = true;
            }catch(RuntimeException e){
                Log.e(LOG_TAG, "Error: " + e.getMessage());
                e.printStackTrace();
                isPreviewSizeSet = false;
                // Failure messages pile up in cameraStatus, which ends up in the status text view.
                cameraStatus += e.getLocalizedMessage() + " | ";
            }

            if(isPreviewSizeSet){
                m_iVideoPreviewWidth = m_iVideoRequestedWidth;
                m_iVideoPreviewHeight = m_iVideoRequestedHeight;
            }else {
                cameraStatus += "Supported Preview Sizes: ";
                // Find the closest supported preview resolution
                List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
                Camera.Size bestSize = null;
                int bestSizeWeight = 0;
                if (previewSizes != null) {
                    for (Camera.Size size : previewSizes) {
                        // Sizes whose width or height is not a multiple of 8 are logged as invalid
                        // and never chosen. For example, 1080 % 8 == 0 passes, while 1366 % 8 == 6
                        // fails.
                        boolean validWidth = (0 == (size.width % 8));
                        boolean validHeight = (0 == (size.height % 8));
                        boolean validSize = validWidth && validHeight;
                        Log.i("Camera Parameters", "Supported Preview Size: " + size.width + "x" + size.height + (validSize ? "" : " [Invalid]"));
                        cameraStatus += size.width + "x" + size.height + ", ";
                        if (validSize) {

                            int sizeDifWidth = m_iVideoRequestedWidth - size.width;
                            int sizeDifHeight = m_iVideoRequestedHeight - size.height;
                            // Squared distance from the request. For 720x480, 640x480 weighs 80*80
                            // = 6 400 and 800x600 weighs 6 400 + 14 400 = 20 800, so 640x480 wins.
                            int sizeWeight = sizeDifWidth * sizeDifWidth + sizeDifHeight * sizeDifHeight;

                            // The strict comparison keeps the earliest listed size on a tie. If no
                            // size qualifies, the preview fields keep their previous values.
                            if (null == bestSize || sizeWeight < bestSizeWeight) {
                                bestSize = size;
                                bestSizeWeight = sizeWeight;
                            }
                        }
                    }
                }
                if (null != bestSize) {
                    m_iVideoPreviewWidth = bestSize.width;
                    m_iVideoPreviewHeight = bestSize.height;

                    // The chosen size is stored in the preview fields before this call; a failure
                    // here is reported but does not undo them.
                    try {
                        Camera.Parameters tempParams = m_oCamera.getParameters();
                        tempParams.setPreviewSize(m_iVideoPreviewWidth, m_iVideoPreviewHeight);
                        m_oCamera.setParameters(tempParams);
                    } catch (Exception e) {
                        BaseScreen.sendException(e);
                    }
                }
            }

            // These Parameters methods are reached by reflection. The supported video sizes are
            // read only when the preferred preview size for video is non-null, and that preferred
            // size is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                List<Camera.Size> videoSizes = null;
                try {
                    Method method = params.getClass().getMethod("getPreferredPreviewSizeForVideo");
                    if(method != null) {
                        Camera.Size size = (Camera.Size)method.invoke(params);
                        if(size != null) {
                            cameraStatus += "\n ++++ Preferred Video Sizes: ";
                            cameraStatus += (size.width + "x" + size.height + ", ");
                            Log.i("Camera Parameters", "Preferred Video Size: " + size.width + "x" + size.height);
                            method = params.getClass().getMethod("getSupportedVideoSizes");
                            if(method != null) {
                                videoSizes = (List<Camera.Size>) method.invoke(params);
                            }
                        }
                    }
                } catch (SecurityException e) {
                    Log.d(LOG_TAG, "SecurityException retrieving video sizes: " + e.getMessage());
                    e.printStackTrace();
                }catch (NoSuchMethodException e){
                    Log.d(LOG_TAG, "NoSuchMethodException retrieving video sizes: " + e.getMessage());
                    e.printStackTrace();
                }catch (IllegalArgumentException e){
                    Log.d(LOG_TAG, "IllegalArgumentException retrieving video sizes: " + e.getMessage());
                    e.printStackTrace();
                }catch (IllegalAccessException e){
                    Log.d(LOG_TAG, "IllegalAccessException retrieving video sizes: " + e.getMessage());
                    e.printStackTrace();
                }catch (InvocationTargetException e){
                    Log.d(LOG_TAG, "InvocationTargetException retrieving video sizes: " + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    BaseScreen.sendException(e);
                    Log.d(LOG_TAG, "Exception retrieving video sizes: " + e.getMessage());
                    e.printStackTrace();
                }

                if(videoSizes != null) {
                    cameraStatus += "\n ++++ Supported Video Sizes: ";
                    Camera.Size bestSize = null;
                    int bestSizeWeight = 0;
                    for (Camera.Size size : videoSizes) {
                        boolean validWidth = (0 == (size.width % 8));
                        boolean validHeight = (0 == (size.height % 8));
                        boolean validSize = validWidth && validHeight;
                        Log.i("Camera Parameters", "Supported Video Size: " + size.width + "x" + size.height + (validSize ? "" : " [Invalid]"));
                        cameraStatus += (size.width + "x" + size.height + ", ");
                        if (validSize) {
                            int sizeDifWidth = m_iVideoRequestedWidth - size.width;
                            int sizeDifHeight = m_iVideoRequestedHeight - size.height;
                            int sizeWeight = sizeDifWidth * sizeDifWidth + sizeDifHeight * sizeDifHeight;

                            // Sizes larger in pixel area than the request are skipped. For
                            // 720x480, 1280x720 (921 600 > 345 600) is dropped, 720x480 scores 0
                            // and is chosen over 640x480 at 6 400.
                            if(size.width * size.height > m_iVideoRequestedWidth * m_iVideoRequestedHeight){
                                // This video size is bigger than requested size, so don't consider this size
                            }else if (null == bestSize || sizeWeight < bestSizeWeight) {
                                bestSize = size;
                                bestSizeWeight = sizeWeight;
                            }
                        }
                    }
                    // When no size qualifies, m_sizeSupportedVideo keeps whatever an earlier
                    // camera open stored, or null, in which case recording uses the preview size.
                    if (null != bestSize) {
                        m_sizeSupportedVideo = bestSize;
                    }
                }
            }
            // The status line starts with the applied preview size and then lists the collected
            // diagnostics.
            this.setCameraStatusTextValue("Preview @ " + m_iVideoPreviewWidth + "x" + m_iVideoPreviewHeight + " | " + cameraStatus);
        }
    }

    /**
     * Called from toggleRecording only after MediaRecorder.start succeeded and m_fRecording is
     * set.
     */
    protected void onRecordingStarted() {
        // stuff you might want to do after the recorder starts
    }

    /**
     * Shows the cover at once, releases the recorder before the camera because the recorder holds
     * the camera unlocked, clears m_fStarted so the next activation reopens, and unchecks the
     * record button.
     */
    protected void stopRecorder(){
        this.showCameraCover(true);
        // Release the resources
        this.releaseMediaRecorder();       // if you are using MediaRecorder, release it first
        this.releaseCamera();              // release the camera immediately on pause event
        m_fStarted = false;

        ToggleButton button = this.getRecordButton();
        if(button != null) {
            button.setChecked(false);
        }
    }

    /**
     * On success, a file inside the app's internal files directory is passed to
     * FileUtils.MakeFileReadable by its relative name. For example, <filesDir>/video_recorded.mp4
     * becomes "video_recorded.mp4". Files elsewhere, such as the public Movies folder, are left
     * alone.
     */
    protected void onRecordingCompleted(boolean isSuccess) {
        if(isSuccess) {
            String sInternalPrefix = this.getContext().getFilesDir().getAbsolutePath() + File.separator;

            String sOutputPath = m_fileOutput.getAbsolutePath();
            if(sOutputPath.startsWith(sInternalPrefix)){
                FileUtils.MakeFileReadable(this.getContext(), sOutputPath.replace(sInternalPrefix, ""));
            }
        }
    }

    /**
     * Defers the completion callback by 33 ms on the view's message queue, so it runs after the
     * current stop or cancel handling returns.
     */
    protected void postOnRecordingCompleted(final boolean isSuccess) {
        if(isSuccess) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoRecorderScreen.this.onRecordingCompleted(true);
                }
            }, 33);
        }else{
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoRecorderScreen.this.onRecordingCompleted(false);
                }
            }, 33);
        }
    }

    public File getOutputFile(){
        return m_fileOutput;
    }

    public int getEffectOrientation() {
        return m_iEffectOrientationType;
    }

    public void setVideoFrameRate(int iVideoFrameRate){
        m_iVideoFrameRate = iVideoFrameRate;
    }

    /**
     * A zero width or height leaves both stored values unchanged; for example, (0, 480) is
     * ignored.
     */
    public void setVideoFrameSize(int iVideoRequestedWidth, int iVideoRequestedHeight){
        if( iVideoRequestedWidth != 0 && iVideoRequestedHeight != 0) {
            m_iVideoRequestedWidth = iVideoRequestedWidth;
            m_iVideoRequestedHeight = iVideoRequestedHeight;
        }
    }

    /**
     * Repositions the decals at once when a preview exists; otherwise the offsets take effect when
     * the preview next reports a measured size.
     */
    public void setEffectOffsets(int iEffectOffsetX, int iEffectOffsetY) {
        m_iEffectOffsetX = iEffectOffsetX;
        m_iEffectOffsetY = iEffectOffsetY;
        this.updateDecalsPositions(m_oPreview);
    }


    /**
     * Scrolls the target and decal content by the offsets as a percentage of the preview's
     * measured size, sizes the overlay wrapper to the preview, and updates the aspect layouts.
     */
    protected void updateDecalsPositions(CameraPreview preview) {
        if(preview != null) {
            int newWidth = preview.getMeasuredWidth();
            int newHeight = preview.getMeasuredHeight();
            // A negative scroll shifts content right and down. With an x offset of 10 and a width
            // of 1080, -10*1080/100 = -108, so the decal moves 108 px right; integer division
            // truncates toward zero.
            this.getCameraTarget().scrollTo(-m_iEffectOffsetX * newWidth / 100, -m_iEffectOffsetY * newHeight / 100);
            this.getCameraDecal().scrollTo(-m_iEffectOffsetX * newWidth / 100, -m_iEffectOffsetY * newHeight / 100);

            ViewGroup.LayoutParams params = getCameraOverlays().getLayoutParams();
            params.width = newWidth;
            params.height = newHeight;
            this.getCameraOverlays().setLayoutParams(params);

            updateAspectRatioLayouts(newWidth, newHeight);
        }
    }

    /**
     * Uses the measured preview size, which replaces the requested ratio set during initialize.
     */
    protected void updateAspectRatioLayouts(int newWidth, int newHeight) {
        getCameraAspectWrapper().setAspectRatio(newWidth, newHeight);
        getCameraBorderLeft().setAspectRatio(newWidth, newHeight);
        getCameraBorderRight().setAspectRatio(newWidth, newHeight);
    }


    /**
     * Each view getter resolves its id by name on every call and returns null when the name has no
     * resource id.
     */
    protected AspectRatioInverseLayout getCameraBorderLeft() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_BORDER_LEFT);
        return (id == 0 ? null : (AspectRatioInverseLayout)this.findViewById(id));
    }

    protected AspectRatioInverseLayout getCameraBorderRight() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_BORDER_RIGHT);
        return (id == 0 ? null : (AspectRatioInverseLayout)this.findViewById(id));
    }

    protected AspectRatioLayout getCameraAspectWrapper() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_ASPECT_WRAPPER);
        return (id == 0 ? null : (AspectRatioLayout)this.findViewById(id));
    }

    protected ViewGroup getCameraPreviewContainer() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_PREVIEW);
        return (id == 0 ? null : (ViewGroup)this.findViewById(id));
    }

    protected View getCameraCover() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_COVER);
        return (id == 0 ? null : this.findViewById(id));
    }

    /**
     * A missing cover, or one that is INVISIBLE or GONE, counts as not visible, so record taps are
     * then accepted.
     */
    protected boolean isCameraCoverVisible(){
        View vCover = this.getCameraCover();
        return (vCover != null) && (vCover.getVisibility() == View.VISIBLE);
    }

    /**
     * Hiding the cover also dismisses the loading dialog. A shown cover asks for a new layout
     * pass; a hidden one uses INVISIBLE, keeping its space.
     */
    protected void showCameraCover(boolean isVisible) {
        // stop the camera spinner once the cover is hidden
        if(!isVisible){
            this.stopCameraSpinnerAnimation();
        }

        if(this.getCameraCover() != null) {
            if(isVisible){
                this.getCameraCover().setVisibility(View.VISIBLE);
                this.getCameraCover().requestLayout();
            }else{
                this.getCameraCover().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posts the show or hide on the view's queue after iDelay ms, so several calls run in the
     * order they were posted.
     */
    protected void showCameraCover(final boolean isVisible, int iDelay) {
        if(isVisible){
            this.postDelayed(new Runnable() {
                public void run() {
                    VideoRecorderScreen.this.showCameraCover(true);
                }
            }, iDelay);
        }else{
            this.postDelayed(new Runnable() {
                public void run() {
                    VideoRecorderScreen.this.showCameraCover(false);
                }
            }, iDelay);
        }
    }

    protected ImageView getCameraCoverSpinner() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_COVER_SPINNER);
        return (id == 0 ? null : (ImageView)this.findViewById(id));
    }

    /**
     * Empty here; subclasses can start an animation for the cover spinner.
     */
    protected void startCameraSpinnerAnimation() {
    }

    /**
     * Dismisses the loading dialog if one exists and drops the reference, so repeated calls are
     * harmless.
     */
    protected void stopCameraSpinnerAnimation() {
        if(m_oLoadingSpinner != null){
            m_oLoadingSpinner.dismiss();
            m_oLoadingSpinner = null;
        }
    }

    protected ViewGroup getCameraOverlays() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_OVERLAYS);
        return (id == 0 ? null : (ViewGroup) this.findViewById(id));
    }

    /**
     * INVISIBLE keeps the overlay area laid out, so the decal positions stay valid while it is
     * hidden.
     */
    public void showCameraOverlays(boolean isVisible) {
        ViewGroup overlays = this.getCameraOverlays();
        if (overlays != null) {
            overlays.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected ImageView getCameraTarget() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_TARGET);
        return (id == 0 ? null : (ImageView) this.findViewById(id));
    }

    protected ImageView getCameraDecal() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_DECAL);
        return (id == 0 ? null : (ImageView) this.findViewById(id));
    }

    protected TextView getCameraStatusText() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_STATUS_TEXT);
        return (id == 0 ? null : (TextView) this.findViewById(id));
    }

    protected void setCameraStatusTextValue(String sValue){
        if(this.getCameraStatusText() != null){
            this.getCameraStatusText().setText(sValue);
        }
    }

    protected void showCameraStatusText(boolean visibility) {
        if(this.getCameraStatusText() != null) {
            if (visibility){
                this.getCameraStatusText().setVisibility(View.VISIBLE);
            }else{
                this.getCameraStatusText().setVisibility(View.INVISIBLE);
            }
        }
    }

    protected ToggleButton getRecordButton() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_BUTTON_RECORD);
        return (id == 0 ? null : (ToggleButton)this.findViewById(id));
    }

    protected void setRecordButtonText(String text){
        Button button = this.getRecordButton();
        if(button != null) {
            button.setText(text);
        }
    }

    /**
     * Stopping through this overload restarts the camera preview instead of showing the cover.
     */
    protected void toggleRecording(boolean isRecording) {
        this.toggleRecording(isRecording, true);
    }

    /**
     * Starts or stops recording and returns false if starting failed or a RuntimeException
     * occurred. Any failure runs stopRecorder, which releases the recorder and the camera.
     * Whatever the outcome, the record button's selected state ends up matching m_fRecording.
     */
    protected boolean toggleRecording(boolean isRecording, boolean restartCameraPreview) {
        boolean isSuccess = true;

        try {
            if(!isRecording) {
                // Once the screen-on flag is cleared here, the display can sleep again after
                // recording ends; it is set while recording.
                this.setKeepScreenOn(false);

                if(m_oMediaRecorder != null) {
                    // stop recording and release camera
                    m_oMediaRecorder.stop();  // stop the recording
                    this.releaseMediaRecorder(); // release the MediaRecorder object
                }
                if(m_oCamera != null) {
                    // Takes the camera back from MediaRecorder. releaseMediaRecorder has usually
                    // locked it already; locking again keeps this path correct when no recorder
                    // existed.
                    m_oCamera.lock();         // take camera access back from MediaRecorder

                    // Callers that stop without a restart, such as the record button, cancel and
                    // releaseCamera, show the cover in place of a frozen preview.
                    if (restartCameraPreview) {
                        // Restart the preview
                        m_oCamera.startPreview();
                    } else {
                        this.showCameraCover(true);
                    }
                }

                // Stamps m_lRecordingStopTime, which onRecordButtonPressed and
                // hasRecordedMoreThanRequired read right after.
                this.stopChronometer();
                m_fRecording = false;
            }else{
                // initialize video camera
                boolean isPrepared = false;
                try {
                    isPrepared = this.prepareVideoRecorder();
                    if(isPrepared){
                        // Camera is available and unlocked, MediaRecorder is prepared,
                        // now you can start recording
                        m_oMediaRecorder.start();
                    }
                } catch (RuntimeException e) {
                    // prepare or start didn't work, release the recorder
                    isPrepared = false;
                    this.releaseMediaRecorder();
                }
                try {
                    // If that didn't work, retry without overriding the frame rate
                    if(!isPrepared){
                        isPrepared = this.prepareVideoRecorder(-1);
                        if(isPrepared){
                            // Camera is available and unlocked, MediaRecorder is prepared,
                            // now you can start recording
                            m_oMediaRecorder.start();
                        }
                    }
                } catch (RuntimeException e) {
                    // prepare or start didn't work, release the recorder
                    isPrepared = false;
                    BaseScreen.sendException(e);
                    this.releaseMediaRecorder();
                }
                // Only a started recorder resets the minimum latch, starts the chronometer and
                // keeps the screen on.
                if (isPrepared) {
                    this.m_fMinimumRecordingMatched = false;
                    this.startChronometer();
                    this.setKeepScreenOn(true);
                    // inform the user that recording has started
                    m_fRecording = true;
                    // stuff you might want to do after the recorder starts
                    this.onRecordingStarted();
                } else {
                    // Both attempts failed, so the camera is released as well; it is reopened only
                    // on the next activation.
                    this.stopRecorder();
                    isSuccess = false;
                }
            }
        }catch(RuntimeException e){
            BaseScreen.sendException(e);
            Log.e(LOG_TAG, "Error: " + e.getMessage());
            e.printStackTrace();
            this.stopRecorder();
            isSuccess = false;
        }

        // Selected mirrors the actual recording state, separate from the checked state the button
        // toggles by itself.
        if(this.getRecordButton() != null){
            this.getRecordButton().setSelected(m_fRecording);
        }
        return isSuccess;
    }

    protected boolean addRecordButton() {
        ToggleButton button = getRecordButton();
        if(button == null) {
            return false;
        }

        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoRecorderScreen.this.onRecordButtonPressedFromButton();
                    }
                }
        );

        return true;
    }
    /**
     * Taps are ignored while the screen is inactive or while the cover hides the preview, that is,
     * before the first preview frame arrives.
     */
    protected void onRecordButtonPressedFromButton() {
        if (this.isActive() && !this.isCameraCoverVisible()) {
            this.onRecordButtonPressed();
        }
    }

    /**
     * Captures the state before toggling so the tracking and completion branch matches what the
     * press did. A stop reports the recorded span and posts completion with the stop result; a
     * start hides the settings buttons, whether or not it succeeded.
     */
    protected void onRecordButtonPressed() {
        boolean wasRecording = m_fRecording;
        boolean isSuccess = this.toggleRecording(!m_fRecording, false);
        if(wasRecording) {
            // Uses the stamps just set by stopChronometer; for example, start 10 000 and stop 14
            // 500 report 4 500 ms.
            this.trackTiming("user_wait", (int) (m_lRecordingStopTime - m_lRecordingStartTime), "recording", m_oCameraDecalProvider != null ? m_oCameraDecalProvider.getIdName() : "");
            trackEvent("ui_action", "button_pressed", "recoder-button_record_stop");
            if(m_oCameraDecalProvider != null) {
                trackEvent("content_usage", "recorder_recording_stopped", m_oCameraDecalProvider.getIdName());
            }
            if(isSuccess) {
                this.postOnRecordingCompleted(true);
            }else{
                this.postOnRecordingCompleted(false);
            }
        }else{
            this.showSettingsButtonsWrapper(false);
            trackEvent("ui_action", "button_pressed", "recoder-button_record_start");
            if(m_oCameraDecalProvider != null) {
                trackEvent("content_usage", "recorder_recording_started", m_oCameraDecalProvider.getIdName());
            }
        }
    }

    // Get the flash button.
    protected ToggleButton getFlashButton() {
        // Resolved by name like the other view getters; null when the layout has no flash button.
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_BUTTON_FLASH);
        return (id == 0 ? null : (ToggleButton)this.findViewById(id));
    }

    protected void setFlashButtonText(String text){
        Button button = this.getFlashButton();
        if(button != null) {
            button.setText(text);
        }
    }

    // Toggle flash light on and off.
    protected void toggleFlashOn(boolean isFlashOn){
        // Ignored entirely while recording: no state change and no tracking. The flag is updated
        // even without an open camera or torch support; the camera parameters change only when
        // both are present.
        if (!m_fRecording) {
            String flashMode;
            if(!isFlashOn) {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                m_fFlashIsOn = false;
            }else {
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                m_fFlashIsOn = true;
            }

            if(m_oCamera != null && m_fHasFlash) {
                try {
                    Camera.Parameters p = m_oCamera.getParameters();
                    p.setFlashMode(flashMode);
                    m_oCamera.setParameters(p);
                }catch(Exception e){
                    BaseScreen.sendException(e);
                }
            }

            trackEvent("ui_action", "button_pressed", isFlashOn ? "recoder-button_flash_on" : "recoder-button_flash_off");
            if(m_oCameraDecalProvider != null) {
                trackEvent("content_usage", isFlashOn ? "recorder_flash_turned_on" : "recorder_flash_turned_off", m_oCameraDecalProvider.getIdName());
            }
        }
    }

    protected boolean addFlashButton() {
        ToggleButton button = getFlashButton();
        if(button == null) {
            return false;
        }

        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap inverts the stored flash flag, not the button's checked state.
                        if (VideoRecorderScreen.this.isActive()) {
                            VideoRecorderScreen.this.toggleFlashOn(!m_fFlashIsOn);
                        }
                    }
                }
        );

        return true;
    }

    public void showTargetButton(boolean isVisible){
        this.getTargetButton().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public ToggleButton getTargetButton() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_BUTTON_TARGET);
        return (id == 0 ? null : (ToggleButton)this.findViewById(id));
    }
    protected void setTargetButtonText(String text){
        Button button = this.getTargetButton();
        if(button != null) {
            button.setText(text);
        }
    }

    /**
     * Passing false shows the target and hides the decal. Passing true hides the target and, when
     * there is a provider, advances to the provider's next decal and applies its offsets before
     * showing the decal.
     */
    protected void toggleTargetOn(boolean isTargetOn){
        if(!isTargetOn) {
            m_fTargetIsOn = false;
            getCameraTarget().setVisibility(View.VISIBLE);
            getCameraDecal().setVisibility(View.INVISIBLE);
        }else {
            m_fTargetIsOn = true;
            getCameraTarget().setVisibility(View.INVISIBLE);
            if(m_oCameraDecalProvider != null) {
                getCameraDecal().setImageBitmap(m_oCameraDecalProvider.getNext());
                Point offsets = m_oCameraDecalProvider.getEffectOffset();
                this.setEffectOffsets(offsets.x, offsets.y);
            }
            getCameraDecal().setVisibility(View.VISIBLE);
        }
    }

    protected boolean addTargetButton() {
        ToggleButton button = getTargetButton();
        if(button == null) {
            return false;
        }

        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (VideoRecorderScreen.this.isActive()) {
                            // Every tap passes true, so each one advances to the provider's next
                            // decal.
                            VideoRecorderScreen.this.toggleTargetOn(true);
                        }
                    }
                }
        );

        return true;
    }

    /**
     * Unlike showCameraModeSelectorButton, this calls getOrientationButton without a null check.
     */
    public void showOrientationButton(boolean isVisible){
        getOrientationButton().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    // Get the orientation button.
    protected ToggleButton getOrientationButton() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_BUTTON_ORIENTATION);
        return (id == 0 ? null : (ToggleButton)this.findViewById(id));
    }
    protected void setOrientationButtonText(String text){
        Button button = this.getOrientationButton();
        if(button != null) {
            button.setText(text);
        }
    }

    protected boolean addOrientationButton() {
        ToggleButton button = getOrientationButton();
        if(button == null) {
            return false;
        }

        // Only active screens react, and toggleEffectOrientation itself also refuses while
        // recording.
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (VideoRecorderScreen.this.isActive()) {
                            VideoRecorderScreen.this.toggleEffectOrientation();
                        }
                    }
                }
        );

        return true;
    }

    /**
     * Switches between REGULAR and FLIP when not recording and both the decal view and provider
     * exist. The bitmap is rebuilt from getCurrent each time, so a flip always starts from the
     * provider's unflipped image rather than the one on screen.
     */
    protected void toggleEffectOrientation(){
        if(!m_fRecording) {
            ImageView decal = getCameraDecal();
            if (decal != null && m_oCameraDecalProvider != null) {
                if (EffectOrientationType.FLIP == m_iEffectOrientationType) {
                    m_iEffectOrientationType = EffectOrientationType.REGULAR;
                } else {
                    m_iEffectOrientationType = EffectOrientationType.FLIP;
                }
                Bitmap bmp = m_oCameraDecalProvider.getCurrent();
                if (EffectOrientationType.FLIP == m_iEffectOrientationType) {
                    decal.setImageBitmap(null);
                    bmp = flipBitmap(bmp);
                }
                decal.setImageBitmap(bmp);
            }
        }
    }

    protected Button getCancelButton() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_BUTTON_CANCEL);
        return (id == 0 ? null : (Button)this.findViewById(id));
    }


    protected boolean addCancelButton() {
        Button button = getCancelButton();
        if(button == null) {
            return false;
        }

        // Cancel does not check the cover; onDoCancel only requires the screen to be active.
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoRecorderScreen.this.onDoCancel();
                    }
                }
        );

        return true;
    }


    /**
     * Stops any recording without restarting the preview, so the cover is shown, and posts a
     * failed completion even when nothing was recording. The stop path still stops the chronometer
     * and relocks the camera when idle.
     */
    protected void onDoCancel(){
        if(this.isActive()) {
            this.toggleRecording(false, false);
            this.postOnRecordingCompleted(false);
            trackEvent("ui_action", "button_pressed", "recoder-button_cancel");
            if(m_oCameraDecalProvider != null) {
                trackEvent("content_usage", "recorder_cancelled", m_oCameraDecalProvider.getIdName());
            }
        }
    }

    /**
     * INVISIBLE keeps the button's space; showSettingsButtonsWrapper calls this together with the
     * settings group.
     */
    public void showCameraModeSelectorButton(boolean isVisible){
        Button button = getCameraModeSelectorButton();
        if(button != null) {
            button.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public Button getCameraModeSelectorButton() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_BUTTON_CAMERA_MODE_SELECTOR);
        return (id == 0 ? null : (Button)this.findViewById(id));
    }

    protected BaseChronometer getChronometer() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CAMERA_CHRONOMETER);
        return (id == 0 ? null : (BaseChronometer)this.findViewById(id));
    }

    /**
     * The start stamp and the cleared stop stamp are written only when the view exists. A positive
     * minimum with a bidirectional chronometer counts down from the minimum plus 500 ms, for
     * example 5 000 becomes 5 500. Otherwise the timer counts up from now.
     */
    protected void startChronometer() {
        BaseChronometer chronometer = getChronometer();
        if(chronometer != null) {
            m_lRecordingStopTime = 0;
            m_lRecordingStartTime = SystemClock.elapsedRealtime();
            if(m_lMinimumRecordingTime > 0 && chronometer instanceof BidirectionalChronometer){
                // Start Countdown Timer with an extra half second
                ((BidirectionalChronometer)chronometer).startCountdown(m_lMinimumRecordingTime + 500);
            }else{
                // Start Regular Timer
                chronometer.setBase(m_lRecordingStartTime);
                chronometer.start();
            }
            chronometer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The stop stamp is written before the view stops, so the span read by onRecordButtonPressed
     * covers the whole recording.
     */
    protected void stopChronometer(){
        BaseChronometer chronometer = getChronometer();
        if(chronometer != null) {
            m_lRecordingStopTime = SystemClock.elapsedRealtime();
            chronometer.stop();
            chronometer.setVisibility(View.INVISIBLE);
        }
    }

    protected ViewGroup getControlsWrapper() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_CONTROLS_WRAPPER);
        return (id == 0 ? null : (ViewGroup) this.findViewById(id));
    }

    public void showControlsWrapper(boolean isVisible){
        ViewGroup group = this.getControlsWrapper();
        if(group != null) {
            group.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Removes the controls' child views permanently, unlike showControlsWrapper which only hides
     * them.
     */
    public void removeControls() {
        if(this.getControlsWrapper() != null) {
            this.getControlsWrapper().removeAllViews();
        }
    }

    protected ViewGroup getSettingsButtonsWrapper() {
        int id = PackageUtils.GetResourceId(this.getContext(), ID_NAME_SETTINGS_BUTTONS_WRAPPER);
        return (id == 0 ? null : (ViewGroup) this.findViewById(id));
    }

    /**
     * The camera-mode selector button follows the settings group, but only when the wrapper view
     * exists.
     */
    public void showSettingsButtonsWrapper(boolean isVisible) {
        ViewGroup group = this.getSettingsButtonsWrapper();
        if (group != null) {
            group.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            this.showCameraModeSelectorButton(isVisible);
        }
    }


    /**
     * Dropping the bitmap references lets the views stop holding the decal images.
     */
    public void freeDecals() {
        if (this.getCameraDecal() != null) {
            this.getCameraDecal().setImageBitmap(null);
        }
        if (this.getCameraTarget() != null) {
            this.getCameraTarget().setImageBitmap(null);
        }
    }

    /**
     * reset clears the configuration before release; a failing reset is reported and release still
     * runs. The camera is relocked because prepareVideoRecorder unlocked it. m_fRecording is
     * cleared even when there was no recorder.
     */
    protected void releaseMediaRecorder(){
        if (m_oMediaRecorder != null) {
            try {
                m_oMediaRecorder.reset();   // clear recorder configuration
            }catch(Exception e){
                BaseScreen.sendException(e);
            }
            m_oMediaRecorder.release();
            m_oMediaRecorder = null;
            if(m_oCamera != null) {
                m_oCamera.lock();           // lock camera for later use
            }
        }

        // important: we disable recording at this point
        m_fRecording = false;
    }

    /**
     * Tears down in order: stop any recording without restarting the preview, turn the torch off,
     * stop the preview, detach the preview view, and release the camera. toggleFlashOn runs only
     * after m_fRecording is cleared, so the torch is turned off.
     */
    protected void releaseCamera(){
        if (m_oCamera != null){
            this.toggleRecording(false, false);
            // This also sends the flash-off tracking events each time an open camera is released.
            this.toggleFlashOn(false); // important: we disable flash when camera releases
            m_oCamera.stopPreview();

            ViewGroup previewContainer = this.getCameraPreviewContainer();
            if(m_oPreview != null) {
                // freeCamera runs before the view leaves the container and before Camera.release.
                m_oPreview.freeCamera();
                if(previewContainer != null) {
                    previewContainer.removeView(m_oPreview);
                }
                m_oPreview = null;
            }
            m_oCamera.release();       // release the camera for other applications
            m_oCamera = null;
        }
    }

    /**
     * Uses the configured frame rate; toggleRecording's retry goes through the overload with -1
     * instead.
     */
    protected boolean prepareVideoRecorder(){
        return  this.prepareVideoRecorder(m_iVideoFrameRate);
    }

    /**
     * The supported video size chosen in verifyCameraPreviewSize takes precedence; without it the
     * applied preview size is used.
     */
    protected boolean prepareVideoRecorder(int iOverrideVideoFrameRate){
        // use supported get preferred size if available, otherwise use preview size
        if(m_sizeSupportedVideo != null) {
            return this.prepareVideoRecorder(m_sizeSupportedVideo.width, m_sizeSupportedVideo.height, iOverrideVideoFrameRate);
        }else{
            return this.prepareVideoRecorder(m_iVideoPreviewWidth, m_iVideoPreviewHeight, iOverrideVideoFrameRate);
        }
    }

    /**
     * Builds a new MediaRecorder in the order its state machine requires: camera, sources, profile
     * or format and encoders, output file, limits, preview surface, then prepare. It returns false
     * when there is no camera or output file, or when prepare fails.
     */
    protected boolean prepareVideoRecorder(int iVideoFrameWidth, int iVideoFrameHeight, int iOverrideVideoFrameRate){
        boolean isSuccess = false;
        if(m_oCamera == null) {
            return false;
        }
        // Stored in the field before configuration so releaseMediaRecorder can clean it up if a
        // later step fails.
        m_oMediaRecorder = new MediaRecorder();

        Log.i("VideoRecorder", "Preparing Recorder | Frame Rate: " + iOverrideVideoFrameRate + ", Width: " + iVideoFrameWidth + ", Height: " + iVideoFrameHeight + " | 20191130_02");

        // Step 1: Unlock and set camera to MediaRecorder
        m_oCamera.stopPreview();
        m_oCamera.unlock();
        m_oMediaRecorder.setCamera(m_oCamera);

        // Step 2: Set sources
        m_oMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        m_oMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        boolean isConfigured = false;

        // Step 3: Set a CamcorderProfile (requires API Level 8 or higher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            if (profile != null) {
                // A frame rate of 0 or less keeps the profile's own rate; the retry's -1 relies on
                // this.
                if(iOverrideVideoFrameRate > 0){
                    profile.videoFrameRate = iOverrideVideoFrameRate;
                }
                if(iVideoFrameWidth > 0 && iVideoFrameHeight > 0){
                    profile.videoFrameWidth = iVideoFrameWidth;
                    profile.videoFrameHeight = iVideoFrameHeight;
                }
                // For example, a 12 000 000 bps profile is capped to 8 388 608, while a 6 000 000
                // bps profile is kept.
                if (profile.videoBitRate > VIDEO_MAX_BITRATE) {
                    profile.videoBitRate = VIDEO_MAX_BITRATE;
                }

                // Force H264 on API 24 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (profile.videoCodec != MediaRecorder.VideoEncoder.H264) {
                        Log.i("VideoRecorder", "Profile | Video Codec was: "+profile.videoCodec+", New Codec: "+MediaRecorder.VideoEncoder.H264+" (H264)");
                        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                    }
                }

                m_oMediaRecorder.setProfile(profile);
                isConfigured = true;
            } else {
                this.setCameraStatusTextValue("No High Quality Profile Available!!!");
            }
        }

        // Step 3: Set output format and encoding if no profile was applied
        if(!isConfigured) {
            m_oMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if(iOverrideVideoFrameRate > 0){
                m_oMediaRecorder.setVideoFrameRate(iOverrideVideoFrameRate);
            }
            if(iVideoFrameWidth > 0 && iVideoFrameHeight > 0){
                m_oMediaRecorder.setVideoSize(iVideoFrameWidth, iVideoFrameHeight);
            }

            m_oMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                m_oMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            } else {
                m_oMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            }
        }

        // Step 4: Save to external storage under the decal id you are recording if a media file is not specified at the constructor
        if(!m_fFileOutputSpecified) {
            String idDecal = null;
            if(m_oCameraDecalProvider != null){
                idDecal = m_oCameraDecalProvider.getIdName();
            }
            m_fileOutput = getOutputMediaFile(this.getContext(), idDecal);
        }

        // No output file available
        if (m_fileOutput == null){
            return false;
        }
        m_oMediaRecorder.setOutputFile(m_fileOutput.toString());

        // Step 4.5: Set maximum video duration and file size (60 sec and 128MB)
        m_oMediaRecorder.setMaxDuration(VIDEO_MAX_DURATION_MS);
        m_oMediaRecorder.setMaxFileSize(VIDEO_MAX_FILESIZE_BYTES);
        m_oMediaRecorder.setOnInfoListener(this);

        // Step 4.6: Set the orientation hint for the recorded video
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Method method;
            try {
                method = m_oMediaRecorder.getClass().getMethod("setOrientationHint", int.class);
                if(method != null){

                    int rotation = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        rotation = getCameraOrientation(m_oActivity, m_iCameraId, m_oCamera);
                    }

                    method.invoke(m_oMediaRecorder, rotation);
                }
            } catch (SecurityException e) {
                Log.d(LOG_TAG, "SecurityException setting MediaRecorder orientation: " + e.getMessage());
                e.printStackTrace();
            }catch (NoSuchMethodException e){
                Log.d(LOG_TAG, "NoSuchMethodException setting MediaRecorder orientation: " + e.getMessage());
                e.printStackTrace();
            }catch (IllegalArgumentException e){
                Log.d(LOG_TAG, "IllegalArgumentException setting MediaRecorder orientation: " + e.getMessage());
                e.printStackTrace();
            }catch (IllegalAccessException e){
                Log.d(LOG_TAG, "IllegalAccessException setting MediaRecorder orientation: " + e.getMessage());
                e.printStackTrace();
            }catch (InvocationTargetException e){
                Log.d(LOG_TAG, "InvocationTargetException setting MediaRecorder orientation: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Step 5: Set the preview output
        m_oMediaRecorder.setPreviewDisplay(m_oPreview.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
        try {
            m_oMediaRecorder.prepare();
            isSuccess = true;
        } catch (IllegalStateException e) {
            Log.d(LOG_TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
        } catch (IOException e) {
            Log.d(LOG_TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
        }

        return isSuccess;
    }

    @Override
    public void addCameraModeSelectorViewContainer(View oCameraSelectorViewContainer) {
        this.addView(oCameraSelectorViewContainer);
    }

    @Override
    public void removeCameraModeSelectorViewContainer(View oCameraSelectorViewContainer) {
        this.removeView(oCameraSelectorViewContainer);
    }

    /**
     * While the mode selector is shown, the overlays, controls and selector button are hidden;
     * onCameraModeSelectorHidden restores all three.
     */
    @Override
    public void onCameraModeSelectorShown() {
        this.showCameraOverlays(false);
        this.showControlsWrapper(false);
        if(this.getCameraModeSelectorButton() != null) {
            this.getCameraModeSelectorButton().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCameraModeSelectorHidden() {
        this.showCameraOverlays(true);
        this.showControlsWrapper(true);
        if(this.getCameraModeSelectorButton() != null) {
            this.getCameraModeSelectorButton().setVisibility(View.VISIBLE);
        }
    }

    // A safe way to get an instance of the Camera object.
    public static Object[] getCameraInstance(){
        // Scans camera ids in order, takes the first back-facing one (or camera 0 when
        // ENABLE_ANY_CAMERA is set) and opens it. With cameras 0 front and 1 back, id 1 is chosen.
        // With no match, the id stays -1 and the camera null.
        Camera oCamera = null;
        boolean isBackCamera = false;
        int iCameraId = -1;

        try {
            int iCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int iCameraLookup = 0; iCameraLookup < iCameras; iCameraLookup++) {
                Camera.getCameraInfo(iCameraLookup, cameraInfo);
                if (VideoRecorderScreen.ENABLE_ANY_CAMERA || cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    iCameraId = iCameraLookup;
                    isBackCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
                    break;
                }
            }
            // attempt to get a Camera instance
            if (0 <= iCameraId) oCamera = Camera.open(iCameraId);
        } catch (Exception e){
            // Camera is not available (in use or does not exist)
            isBackCamera = false;
            BaseScreen.sendException(e);
            Log.d(LOG_TAG, "Error getting a Camera: " + e.getMessage());
            e.printStackTrace();
        }
        // the camera entry is null if camera is unavailable
        return new Object[] { oCamera, isBackCamera, iCameraId };
    }


    /** Create a file Uri for saving an image or video */
    public static Uri getOutputMediaFileUri(Context c) {
        // Without a decal id the file name has no decal suffix.
        return getOutputMediaFileUri(c, null);
    }
    public static Uri getOutputMediaFileUri(Context c, String sDecalId) {
        // Uri.fromFile builds a file: Uri from the path returned by getOutputMediaFile.
        return Uri.fromFile(getOutputMediaFile(c, sDecalId));
    }

    /** Create a File for saving an image or video */
    public static File getOutputMediaFile(Context c) {
        return getOutputMediaFile(c, null);
    }
    /**
     * Builds a path in the public Movies directory, creating it if needed, named VID_ plus a
     * second-resolution timestamp plus an optional "-" and decal id, with an .mp4 extension. For
     * decal "hat", that gives VID_<timestamp>-hat.mp4. If the directory cannot be created, it
     * falls back to video_recorded.mp4 in the app's internal files directory.
     */
    public static File getOutputMediaFile(Context c, String sDecalId){
        File mediaFile = null;
        String type = ".mp4";

        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d(LOG_TAG, "Failed to create directory: " + mediaStorageDir.getAbsolutePath());
                mediaStorageDir = null;
            }
        }

        if (mediaStorageDir != null) {
            // A null or empty decal id adds no suffix, so the name ends directly in the timestamp.
            String sDecalIdExt = (sDecalId == null || sDecalId.equals("")) ? "" : "-"+sDecalId;
            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + sDecalIdExt + type);
        } else {
            // Fall back to the app's internal files directory
            File di = c.getFilesDir().getAbsoluteFile();
            String sFileName = VIDEO_FILE_NAME_DEFAULT + type;
            mediaFile = new File(di.getPath() + File.separator + sFileName);
        }

        return mediaFile;
    }

    /**
     * Returns the clockwise rotation that brings the camera image upright for the current display
     * rotation. It returns 0 below API 14, for a missing activity or camera, or for a negative id.
     */
    public static int getCameraOrientation(Activity a, int iCameraId, Camera oCamera){
        int iOrientation = 0;
        if(a != null && 0 <= iCameraId && oCamera != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Camera.CameraInfo info =
                        new Camera.CameraInfo();
                Camera.getCameraInfo(iCameraId, info);
                int rotation = a.getWindowManager().getDefaultDisplay()
                        .getRotation();
                int degrees = 0;
                switch (rotation) {
                    case Surface.ROTATION_0: degrees = 0; break;
                    case Surface.ROTATION_90: degrees = 90; break;
                    case Surface.ROTATION_180: degrees = 180; break;
                    case Surface.ROTATION_270: degrees = 270; break;
                }

                if (info.facing ==
                        Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Front cameras are mirrored, so the sum is reversed. With a sensor
                    // orientation of 270 and display rotation 0, (270 + 0) % 360 = 270, then (360
                    // - 270) % 360 = 90.
                    iOrientation = (info.orientation + degrees) % 360;
                    iOrientation = (360 - iOrientation) % 360;
                } else {
                    // Back cameras subtract the display rotation. A sensor at 90 with the display
                    // at 90 gives (90 - 90 + 360) % 360 = 0; with the display at 0 it gives 90.
                    iOrientation = (info.orientation - degrees + 360) % 360;
                }
            }catch(RuntimeException e){
                BaseScreen.sendException(e);
                Log.e(LOG_TAG, "Error: " + e.getMessage());
                e.printStackTrace();
            }catch(Exception e){
                BaseScreen.sendException(e);
                Log.e(LOG_TAG, "Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return iOrientation;
    }

    /**
     * Applies getCameraOrientation to the preview only from API 23; below that the camera keeps
     * its default display orientation. Errors are reported and logged.
     */
    public static void setCameraDisplayOrientation(Activity a, int iCameraId, Camera oCamera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                int iDisplayRotation = getCameraOrientation(a, iCameraId, oCamera);
                oCamera.setDisplayOrientation(iDisplayRotation);
            }catch(RuntimeException e){
                BaseScreen.sendException(e);
                Log.e(LOG_TAG, "Error: " + e.getMessage());
                e.printStackTrace();
            }catch(Exception e){
                BaseScreen.sendException(e);
                Log.e(LOG_TAG, "Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
