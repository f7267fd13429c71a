/*
 * Provides file helpers for the app's private files directory, asset text and the media scanner.
 * MakeFileReadable renames a bare-named file in the files directory to a ".tmp" name, copies it
 * back under the original name through CopyFileToReadableFile, and then deletes the temporary
 * file. CopyFileToReadableFile picks the file mode by platform level and rethrows read and write
 * errors unchecked, and MakeFileReadable catches them. MediaScan passes a path to MediaScanner,
 * and ReadFromfile returns an asset's text.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils
{
	//====================
	// CONSTANTS
	//====================

	protected static final String	LOG_TAG = "FileUtils";

	public static final String MIME_TYPE_VIDEO_DEFAULT = "video/*";

	//====================
	// Public methods
	//====================

	public static boolean	MakeFileReadable(Context pContext, String strSourcePathShort)
	{
		boolean		bMadeReadable = false;

		try
		{
			// Only bare file names inside the app's files directory are handled; any path
			// containing "/" returns false without touching the file.
			if (strSourcePathShort.indexOf("/") < 0)
			{
				String	strFilesPath = pContext.getFilesDir().getAbsolutePath();
				String	strTempFilePathShort = strSourcePathShort + ".tmp";

				// Firstly, rename source to temporary file
				File	oFromFile = new File(strFilesPath, strTempFilePathShort);
				File	oToFile = new File(strFilesPath, strSourcePathShort);

				// oToFile is the existing file and oFromFile its temporary name; for example,
				// "clip.mp4" becomes "clip.mp4.tmp", and the copy then recreates "clip.mp4".
				if (!oToFile.renameTo(oFromFile))
				{
					Log.e("VideoDirector", "Error renaming file! [" + oToFile.getAbsolutePath() + " => " + oFromFile.getAbsolutePath() + "]");
				}
				else
				{
					// Copying the file
					if (!CopyFileToReadableFile(pContext, oFromFile.getAbsolutePath(), strSourcePathShort))
					{
						// On a failed copy the data is left under the ".tmp" name and is not
						// renamed back.
						Log.e("VideoDirector", "Error copying to readable file!");
					}
					else
					{
						// Remove the temporary file
						bMadeReadable = oFromFile.delete();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Also catches the unchecked IOException rethrown by CopyFileToReadableFile, so this
			// method reports such failures as false instead of propagating them.
			BaseScreen.sendException(e);
			Log.e(LOG_TAG, "Error making file readable: " + e.getMessage());
		}

		return bMadeReadable;
	}

	public static boolean	CopyFileToReadableFile(Context pContext, String strSourcePathAbs, String strDestPathShort)
	{
		boolean				bCopied = false;
		InputStream 		pSourceStream = null;
		OutputStream 		pOutStream = null;

		try
		{
			// Source
			pSourceStream = new BufferedInputStream(new FileInputStream(strSourcePathAbs));

			// Destination
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			{
				// From Android N onward the platform refuses world-readable file modes, so the
				// copy is created private there.
				pOutStream = new BufferedOutputStream(pContext.openFileOutput(strDestPathShort, Context.MODE_WORLD_READABLE));
			}
			else
			{
				pOutStream = new BufferedOutputStream(pContext.openFileOutput(strDestPathShort, Context.MODE_PRIVATE));
			}
			
			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 only at end of stream, so reads of 0 bytes are skipped and the loop
			// continues; a 2500-byte file is copied as 1024, 1024 and 452 bytes.
			do
			{
			    length = pSourceStream.read(buffer, 0, buffer.length);

			    if (length > 0)
			    {
			    	pOutStream.write(buffer, 0, length);
			    }

			} while (length >= 0);

			bCopied = true;
		}
		catch (FileNotFoundException e)
		{
			// Raised when the source is missing or the destination cannot be opened; the method
			// then returns false.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// Read/write failures reach the caller unchecked
			throw FileUtils.<RuntimeException>rethrowUnchecked(e);
		}
		finally
		{
			try
			{
				if (pSourceStream != null)
					pSourceStream.close();

				if (pOutStream != null)
					pOutStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A failed close may leave the copy incomplete, so it ends the copy as failed,
				// dropping any pending error
				bCopied = false;
				return bCopied;
			}
		}

		return bCopied;
	}

	public static void MediaScan(String strPath, String strMimeType)
	{
		new MediaScanner(strPath, strMimeType).Connect();
	}

	public static String ReadFromfile(String fileName, Context context)
	{
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			fIn = context.getResources().getAssets().open(fileName, Context.MODE_WORLD_READABLE);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				// Lines are joined without separators, and on an error the text read so far,
				// possibly empty, is returned.
				returnString.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return returnString.toString();
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable pError) throws T
	{
		// Generics are erased, so the cast does not check anything and the original checked
		// exception is thrown unchanged. The RuntimeException return type only lets callers write
		// "throw" so the compiler treats that path as ending.
		throw (T) pError;
	}
}
