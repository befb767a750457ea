/*
 * Wraps a MediaPlayer that plays a bundled asset, a file descriptor range or a file path, and
 * reports playback as a 0–1 fraction. The factory methods build and start a player and return null
 * on any failure. start() sets up a completion handler and begins polling progress every 250 ms
 * through ProgressHandler. When playback ends, the player rewinds, then calls onComplete and
 * releases itself on the handler's thread. Once released, player is null, and start and the other
 * calls no longer touch it.
 */
package app.download;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AudioPlayer {
    /**
     * onProgress is always given a value clamped to 0..1. onComplete is posted to the player's
     * handler after playback finishes, and release follows it.
     */
    public interface ProgressListener {
        void onProgress(float fraction);
        void onComplete();
    }

    /**
     * Holds the player weakly, so queued messages do not keep it alive. Message 0 reports progress
     * and then queues itself again after 250 ms, but only while the player is still playing.
     */
    public static class ProgressHandler extends Handler {
        public final WeakReference<AudioPlayer> playerRef;

        public ProgressHandler(AudioPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = playerRef.get();
            if (player == null) return;

            if (msg.what == 0) {
                player.notifyProgress();

                if (player.isPlaying()) {
                    Message updateMessage = obtainMessage(0);
                    sendMessageDelayed(updateMessage, 250);
                }
            }
        }
    }

    /**
     * This is created with new Handler() in the constructor, so it is bound to the constructing
     * thread's Looper; completion work runs there.
     */
    public Handler handler;
    public MediaPlayer player;
    public ProgressListener listener;
    public ProgressHandler progressHandler;


    /**
     * Returns a new AudioPlayer if the mp3 from assets could be loaded and started.
     */
    public static AudioPlayer createFromAssets(Context context, ProgressListener listener) {
        try {
            AssetManager assetManager = context.getAssets();
            // The asset is a slice of the APK, so the descriptor's start offset and length must be
            // passed along with it.
            AssetFileDescriptor afd = assetManager.openFd("congratulations.mp3");

            long startOffset = afd.getStartOffset();
            long length = afd.getLength();
            AudioPlayer player = createFromDescriptor(afd.getFileDescriptor(), (int) startOffset, (int) length, listener);
            // The descriptor is closed after prepare has used it. Any exception, including one
            // from openFd, gives null.
            afd.close();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when construction throws or start() returns false. In the second case the
     * prepared player is released first.
     */
    public static AudioPlayer createFromDescriptor(FileDescriptor fd, int offset, int length, ProgressListener listener) {
        try {
            AudioPlayer player = new AudioPlayer(fd, offset, length, listener);
            if (player.start()) {
                return player;
            }
            player.release();
        } catch (Exception e) {
        }

        return null;
    }

    public static AudioPlayer createFromPath(String fileName, ProgressListener listener) {
        try {
            AudioPlayer player = new AudioPlayer(fileName, listener);
            if (player.start()) {
                return player;
            }
            player.release();
        } catch (Exception e) {
        }

        return null;
    }

    public static void releaseOf(AudioPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    /**
     * On IOException the new MediaPlayer is released and the error is rethrown. Other exception
     * types are not caught here and reach the factory's catch.
     */
    public AudioPlayer(FileDescriptor fd, int offset, int length, ProgressListener listener) throws IOException {
        try {
            player = new MediaPlayer();
            player.setDataSource(fd, offset, length);
            player.prepare();
            this.handler = new Handler();
            this.progressHandler = new ProgressHandler(this);
            this.listener = listener;
        } catch (IOException e) {
            player.release();
            player = null;
            this.handler = null;
            this.progressHandler = null;
            this.listener = null;
            throw e;
        }
    }

    public AudioPlayer(String fileName, ProgressListener listener) throws IOException {
        try {
            player = new MediaPlayer();
            player.setDataSource(fileName);
            player.prepare();
            this.handler = new Handler();
            this.progressHandler = new ProgressHandler(this);
            this.listener = listener;
        } catch (IOException e) {
            player.release();
            player = null;
            this.handler = null;
            this.progressHandler = null;
            this.listener = null;
            throw e;
        }
    }

    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean start() {
        // Returns false after release, because release sets player to null.
        if (player == null || handler == null) return false;

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // pause() rewinds to 0 and sends a final progress value. onComplete and release
                // are posted so they run after this callback returns.
                AudioPlayer.this.pause();
                AudioPlayer.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                        release();
                    }
                });
            }
        });

        // The first poll is queued before playback starts. If start runs on the handler's thread,
        // the poll is handled after player.start(), so isPlaying is true and the polling keeps
        // going.
        progressHandler.sendEmptyMessage(0);

        player.start();
        return true;
    }

    public final void pause() {
        if (player != null) {
            // Seeking to 0 makes pause act as stop-and-rewind, so the notifyProgress below reports
            // 0.
            player.seekTo(0);
            player.pause();
            progressHandler.removeMessages(0);
            notifyProgress();
        }
    }

    public void release() {
        stopAndRelease();
    }

    /**
     * Calling this again does nothing. After player is cleared, notifyProgress reports 0 to the
     * listener.
     */
    public final void stopAndRelease() {
        if (player != null) {
            progressHandler.removeMessages(0);
            player.stop();
            player.release();
            player = null;
            notifyProgress();
        }
    }

    /**
     * For example, position 30000 ms of 120000 ms gives 0.25. A duration of 0 gives 0 instead of a
     * division by zero. Values are clamped to [0, 1].
     */
    public final void notifyProgress() {
        if (player == null && listener == null) {
            return;
        }

        float fraction = 0;
        if (player != null) {
            int duration = player.getDuration();
            int position = player.getCurrentPosition();

            fraction = (duration == 0) ? 0 : (float) position / (float) duration;
            fraction = Math.max(0, Math.min(1, fraction));
        }

        if (listener != null) {
            listener.onProgress(fraction);
        }
    }
}
