/*
 * Downloads one audio file over HTTP on a background thread into a cache file chosen from its
 * name, and reports fractional progress and the outcome to listeners on the UI thread. The
 * constructor fixes the target file, and doInBackground streams the response into it. AsyncTask
 * then calls either onPostExecute or, if the task was cancelled, onCancelled. Every failure or
 * cancellation path deletes the cache file, so a partial download is not left behind. Both end
 * paths call the FinishListener last, so an owner can drop its reference to the task.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioDownloadTask extends AsyncTask<Void, Float, Boolean>
{
    public String audioName;
    public File audioFile;
    public final Context context;
    public ProgressListener progressListener = null;
    public FinishListener finishListener = null;

    /**
     * Optional hook, set by the caller after construction, that runs on cancellation before the
     * FinishListener.
     */
    public CancelCallback cancelCallback;

    public AudioDownloadTask(Context c, String audioName, FinishListener finishListener, ProgressListener progressListener)
    {
        this.context = c;
        this.audioName = audioName;
        // The target path is resolved once here, so doInBackground writes to the same file that
        // onCancelled and onPostExecute later delete by name.
        audioFile = CacheFiles.getCacheFile(context, audioName);
        this.finishListener = finishListener;
        this.progressListener = progressListener;
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
    }

    public String getAudioName()
    {
        return audioName;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onCancelled(Boolean result) {
        // AsyncTask calls this instead of onPostExecute once cancel has been requested, so this is
        // where a cancelled download's partial file is removed.
        CacheFiles.deleteCacheFile(context, audioName);
        if(cancelCallback!=null)
            cancelCallback.onCancel();

        if(finishListener!=null)
            finishListener.onFinished(this);
    }

    @Override
    public Boolean doInBackground(Void... params)
    {
        HttpURLConnection connection = null;

        try
        {
            // The audio name is appended to a fixed base path without encoding; a name that does
            // not form a valid URL makes the task end with a false result.
            String urlStr = "http://www.audio.example/apps/listening/audio/" + audioName;

            URL url = null;

            try {
                url = new URL(urlStr);
            } catch (MalformedURLException e) {
                return false;
            }

            connection = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds: 4 s to connect and 10 s between reads. When one
            // expires an exception is thrown, and the catch below turns it into a false result.
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(10000);

            // This check runs before getResponseCode, which is the call that actually sends the
            // request.
            if (isCancelled()) {
                connection.disconnect();
                return false;
            }

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // This is -1 when the server gives no length, which turns off the per-chunk
                // progress below.
                int fileLength = connection.getContentLength();

                // Open files
                // input stream to read file
                InputStream input = connection.getInputStream();

                // output stream to write file
                FileOutputStream output = new FileOutputStream(audioFile);

                // Zero is reported first so a listener can reset its display before any bytes
                // arrive.
                publishProgress(0f);
                byte data[] = new byte[4096];
                int totalBytes = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);

                    // The chunk just read has already been written; returning false leaves the
                    // partial file for onCancelled to delete.
                    if (isCancelled()) {
                        output.close();
                        input.close();
                        connection.disconnect();
                        return false;
                    }

                    totalBytes += count;
                    // Example: with a length of 8192, after the first 4096-byte read the reported
                    // fraction is 4096 / 8192.0 = 0.5.
                    if (fileLength > 0)
                        publishProgress(totalBytes / (float) fileLength);
                }

                // close streams
                output.close();
                input.close();
                return true;
            } else {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        } finally{
            // This runs on every return path, including the early ones that already disconnected.
            if(connection != null)
                connection.disconnect();
        }
    }

    @Override
    public void onProgressUpdate(Float... progress) {
        try {
            if(progressListener!=null) {
                // The value is clamped because the byte count can exceed the reported length; for
                // example, 10000 bytes against a length of 8000 would report 1.25.
                progressListener.onProgress(Math.min(1f, progress[0]));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        // The catch keeps an exception thrown by a listener from skipping the FinishListener call
        // below.
        try {
            if(result) {
                if(progressListener!=null) {
                    progressListener.onSuccess(audioName);
                }
            } else {
                // A false result covers a bad URL, a non-200 code, an exception or a cancel check,
                // so whatever was written is discarded.
                CacheFiles.deleteCacheFile(context, audioName);
                if(progressListener!=null) {
                    progressListener.onFailed();
                }
            }
        } catch (Exception e) {
        }

        if(finishListener!=null)
            finishListener.onFinished(this);
    }

    public static interface ProgressListener {
        public void onProgress(float percentage);

        public void onSuccess(String audioName);

        public void onFailed();
    }

    public static interface FinishListener {
        public void onFinished(AudioDownloadTask downloadTask);
    }

    public static interface CancelCallback {
        public void onCancel();
    }
}
