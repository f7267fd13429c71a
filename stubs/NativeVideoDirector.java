/*
 * Stand-in for the native game's side of VideoDirector (the engine's native library is not part
 * of this project). Each native callback prints the call and its arguments on one line and keeps
 * that line in m_asCalls, in order, for reading back.
 */
import java.util.ArrayList;
import java.util.List;

class NativeVideoDirector extends VideoDirector {

	public final List<String> m_asCalls = new ArrayList<String> ();

	protected void record (String strName, Object... aoArgs) {
		StringBuilder oLine = new StringBuilder (strName).append (" (");
		for (int i = 0; i < aoArgs.length; ++i) {
			oLine.append (i > 0 ? ", " : "").append (aoArgs [i]);
		} //for
		String strLine = oLine.append (")").toString ();
		System.out.println (strLine);
		synchronized (m_asCalls) {
			m_asCalls.add (strLine);
		}
	}

	@Override public void SetupBreakpad (String strCrashDirectoryPath) { record ("SetupBreakpad", strCrashDirectoryPath); }
	@Override public void ViewTransitionCompletedCallback (int currentType, int previousType) { record ("ViewTransitionCompletedCallback", currentType, previousType); }
	@Override public void ButtonClickedCallback (int iID) { record ("ButtonClickedCallback", iID); }
	@Override public void StartVideoRecorderCallback (String strDestinationPath, int iMode, boolean fVideoRecorded) { record ("StartVideoRecorderCallback", strDestinationPath, iMode, fVideoRecorded); }
	@Override public void StartVideoEditorCallback (String strDestinationPath, int iMode, int iOffsetMs, boolean fVideoEdited) { record ("StartVideoEditorCallback", strDestinationPath, iMode, iOffsetMs, fVideoEdited); }
	@Override public void VideoOnPreparedCallback () { record ("VideoOnPreparedCallback"); }
	@Override public void VideoOnErrorCallback () { record ("VideoOnErrorCallback"); }
	@Override public void VideoOnCompletionCallback () { record ("VideoOnCompletionCallback"); }
	@Override public void GetStringPropertyAsyncCallback (int iProperty, String strValue) { record ("GetStringPropertyAsyncCallback", iProperty, strValue); }
	@Override public void SonyCameraModeOnNewIntentCallback () { record ("SonyCameraModeOnNewIntentCallback"); }
	@Override public void SharingActivityProgressCallback (int iProgressPercent) { record ("SharingActivityProgressCallback", iProgressPercent); }
	@Override public void SharingActivityPerformedCallback (boolean fOk, int iAction) { record ("SharingActivityPerformedCallback", fOk, iAction); }
	@Override public void ReferralsInitDataReceivedCallback (String strData) { record ("ReferralsInitDataReceivedCallback", strData); }
	@Override public void ReferralsCreateReferralLinkCallback (String url) { record ("ReferralsCreateReferralLinkCallback", url); }
	@Override public void PicaFacebookLoginCallback (boolean isLoggedIn) { record ("PicaFacebookLoginCallback", isLoggedIn); }
	@Override public void PicaFacebookShowDialogCallback (final boolean fSuccess, final String strPostId) { record ("PicaFacebookShowDialogCallback", fSuccess, strPostId); }
	@Override public void AdvertisingFullscreenAdCompletionCallback (int iResult) { record ("AdvertisingFullscreenAdCompletionCallback", iResult); }
}
