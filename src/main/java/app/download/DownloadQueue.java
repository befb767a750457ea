/*
 * Tracks the audio downloads that are running so callers can look one up by name. Each started
 * task removes itself from the list through its FinishListener when it succeeds, fails or is
 * cancelled.
 */
package app.download;

import android.content.Context;

import java.util.ArrayList;

public class DownloadQueue {
    public ArrayList<AudioDownloadTask> tasks;
    public final Context context;

    public DownloadQueue(Context context) {
        this.context = context;
        tasks = new ArrayList<>();
    }

    /**
     * Both names are trimmed before comparing, and the first match wins, because startDownload
     * does not reject a name already in the list. Returns null when no task with that name is
     * running.
     */
    public AudioDownloadTask findTask(String audioName)
    {
        for(AudioDownloadTask dt : tasks)
        {
            if(dt.getAudioName().trim().equals(audioName.trim()))
                return dt;
        }
        return null;
    }

    public void startDownload(String audioName, AudioDownloadTask.ProgressListener progressListener)
    {
        AudioDownloadTask task = new AudioDownloadTask(context, audioName, new AudioDownloadTask.FinishListener() {
            @Override
            public void onFinished(AudioDownloadTask downloadTask) {
                tasks.remove(downloadTask);
            }
        }, progressListener);

        // The task is added before execute so findTask can see it for its whole run.
        tasks.add(task);
        task.execute();
    }

    public void startDownloadQuietly(String audioName)
    {
        // With no progress listener, the file is still cached, but no progress, success or failure
        // callbacks are made.
        AudioDownloadTask task = new AudioDownloadTask(context, audioName, new AudioDownloadTask.FinishListener() {
            @Override
            public void onFinished(AudioDownloadTask downloadTask) {
                tasks.remove(downloadTask);
            }
        }, null);

        tasks.add(task);
        task.execute();
    }
}
