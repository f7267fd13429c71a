/*
 * Asks the platform media scanner to index one file. Connect must be called first: it opens the
 * connection with the loader activity's context, the connected callback requests a scan of the
 * stored path and MIME type, and the completion callback disconnects.
 */
package com.obmedor.videodirector;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ideaworks3d.marmalade.LoaderActivity;

class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
	protected MediaScannerConnection	m_oConnection;
	protected String					m_strFilePath;
	protected String					m_strMimeType;

	public MediaScanner(String strPath, String strMime)
	{
		m_strFilePath = strPath;
		m_strMimeType = strMime;
	}

	public void Connect()
	{
		m_oConnection = new MediaScannerConnection(LoaderActivity.m_Activity, this);
		m_oConnection.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		m_oConnection.scanFile(m_strFilePath, m_strMimeType);
	}

	@Override
	public void onScanCompleted(String strPath, Uri uri)
	{
		// Clearing the field means a second Connect call opens a new connection.
		m_oConnection.disconnect();
		m_oConnection = null;
	}
};
