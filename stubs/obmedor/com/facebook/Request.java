/*
 * Stand-in for the Facebook SDK fork's requests (a sign-in service, not rebuilt here). A request
 * runs later on the main thread: the "me" request answers with the session's local user; a video
 * upload reads the file, reporting its progress (0..100) to the registered progress listeners,
 * and completes without error unless the session is not open or the file cannot be read.
 */
package obmedor.com.facebook;

import android.os.Handler;
import android.os.Looper;

import obmedor.com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface ProgressListener {
        void OnProgress(int iProgress);
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final List<ProgressListener> s_aoProgressListeners = new ArrayList<ProgressListener>();

    private final Session m_oSession;
    private final Runnable m_oWork;

    private Request(Session session, Runnable work) {
        m_oSession = session;
        m_oWork = work;
    }

    public static void AddProgressListener(ProgressListener listener) {
        synchronized (s_aoProgressListeners) {
            s_aoProgressListeners.add(listener);
        }
    }

    public static void RemoveProgressListener(ProgressListener listener) {
        synchronized (s_aoProgressListeners) {
            s_aoProgressListeners.remove(listener);
        }
    }

    private static void reportProgress(int progress) {
        List<ProgressListener> listeners;
        synchronized (s_aoProgressListeners) {
            listeners = new ArrayList<ProgressListener>(s_aoProgressListeners);
        }
        for (ProgressListener listener : listeners)
            listener.OnProgress(progress);
    }

    public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
        return new Request(session, new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                FacebookException error = null;
                if (session == null || !session.isOpened()) {
                    error = new FacebookException("Session is not open");
                } else {
                    try {
                        final JSONObject json = new JSONObject().put("id", "local").put("name", "Local User");
                        user = new GraphUser() {
                            @Override
                            public JSONObject getInnerJSONObject() {
                                return json;
                            }
                        };
                    } catch (JSONException e) {
                        error = new FacebookException(e.getMessage());
                    }
                }
                callback.onCompleted(user, new Response(error));
            }
        });
    }

    public static Request newUploadVideoRequest(final Session session, final File file, final Callback callback)
            throws FileNotFoundException {
        if (!file.isFile() || !file.canRead())
            throw new FileNotFoundException(file.getPath());
        return new Request(session, new Runnable() {
            @Override
            public void run() {
                FacebookException error = null;
                if (session == null || !session.isOpened()) {
                    error = new FacebookException("Session is not open");
                } else {
                    try {
                        upload(file);
                    } catch (IOException e) {
                        error = new FacebookException(e.getMessage());
                    }
                }
                callback.onCompleted(new Response(error));
            }
        });
    }

    private static void upload(File file) throws IOException {
        long total = file.length();
        long sent = 0;
        byte[] buffer = new byte[64 * 1024];
        reportProgress(0);
        try (InputStream in = new FileInputStream(file)) {
            for (int read; (read = in.read(buffer)) > 0; ) {
                sent += read;
                reportProgress((int) (100 * sent / total));
            }
        }
        if (total == 0)
            reportProgress(100);
    }

    /**
     * Unlike the SDK's executeAsync, which returns a RequestAsyncTask and does the network work
     * off the main thread, this returns nothing and runs the whole request, file reading included,
     * on the main thread once it is posted.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(m_oWork);
    }
}
