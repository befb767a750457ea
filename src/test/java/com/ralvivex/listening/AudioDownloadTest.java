/*
 * Tests how Beginner II lesson audio is downloaded. Each test copies the audio files into a
 * temporary folder, serves them from an AudioHost, and routes the app's HTTP through it as a
 * proxy. They check the progress dialog, playback from the cached copy, quiet prefetching, joining
 * a running download, dropping a scored lesson's cache, and the error shown when the host lacks a
 * file. Downloads run on AsyncTask threads, so awaitDownloads polls the app's DownloadQueue until
 * it empties.
 */
package com.ralvivex.listening;

import android.os.AsyncTask;
import android.widget.TextView;

import app.common.base.billing.AdStatus;
import app.download.CacheFiles;
import app.download.DownloadQueue;
import audiohost.AudioHost;
import com.ralvivex.listening.activity.Lesson2Activity;
import com.ralvivex.listening.activity.LessonsListActivity;
import com.ralvivex.listening.activity.MainActivity;
import ui.download.DownloadStatusDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Lessons 4 and 5 of Beginner II (ld2_4.mp3, ld2_5.mp3) come from the stand-in audio host. */
public class AudioDownloadTest extends AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File served;
    private AudioHost host;

    @Before
    public void startHost() throws Exception {
        served = temp.newFolder();
        // Copied so a test can delete a served file without touching the source folder.
        for (File f : new File("stubs/audiohost/audio").listFiles())
            Files.copy(f.toPath(), new File(served, f.getName()).toPath());
        host = new AudioHost(served, 0);
        // The http.proxyHost and http.proxyPort system properties send plain-HTTP URL connections
        // through the host, whatever server name the app asks for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(host.getPort()));
    }

    @After
    public void stopHost() {
        // Cleared so later tests in the same JVM connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        host.stop();
    }

    @Test
    public void downloadShowsProgressThenPlaysFromCacheAndReusesIt() throws Exception {
        // Index 3 is lesson 4, whose file is ld2_4.mp3.
        Lesson2Activity lesson = open(3);
        assertFalse(lesson.currentLesson.isPending());
        lesson.findViewById(R.id.btn_audio_play).performClick();
        DownloadStatusDialog dialog = DownloadStatusDialog.current;
        assertTrue(dialog.isShowing());
        awaitDownloads();

        assertFalse(dialog.isShowing());
        // The dialog ends at full progress, and the cached file is byte-for-byte the served one.
        assertEquals(1f, dialog.progressIndicator.getProgress(), 0f);
        File cached = cache("ld2_4.mp3");
        assertArrayEquals(Files.readAllBytes(new File(served, "ld2_4.mp3").toPath()),
                Files.readAllBytes(cached.toPath()));
        assertPlaysFromCache(lesson, cached);

        // The host no longer has it: a request would fail and drop the cached file.
        assertTrue(new File(served, "ld2_4.mp3").delete());
        DownloadStatusDialog.current = null;
        lesson = open(3);
        lesson.findViewById(R.id.btn_audio_play).performClick();
        awaitDownloads();
        // The latest dialog is still the first one, so the second play opened no download dialog
        // and read the cached file.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertPlaysFromCache(lesson, cached);
    }

    @Test
    public void indexTwoPrefetchesNextAudioQuietlyAndPlayJoinsARunningDownload() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Holding the AsyncTask runnables keeps downloads from starting, so the queued task can be
        // seen before it is released.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Lesson2Activity lesson = open(2);
        assertNotNull(queue().findTask(" ld2_4.mp3 "));
        release(held);
        assertTrue(cache("ld2_4.mp3").exists());
        // No dialog and no player: the prefetch from lesson 3 neither shows progress nor plays
        // anything.
        assertNull(DownloadStatusDialog.current);
        assertNull(lesson.audioPlayer);

        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Moving to lesson 4 queues lesson 5's file. Moving on to 5 and pressing play joins that
        // held task and shows its dialog until release lets it finish.
        lesson.findViewById(R.id.iv_next_lesson_button).performClick();
        assertNotNull(queue().findTask("ld2_5.mp3"));
        lesson.findViewById(R.id.iv_next_lesson_button).performClick();
        lesson.findViewById(R.id.btn_audio_play).performClick();
        DownloadStatusDialog dialog = DownloadStatusDialog.current;
        assertTrue(dialog.isShowing());
        release(held);
        assertFalse(dialog.isShowing());
        assertPlaysFromCache(lesson, cache("ld2_5.mp3"));
    }

    @Test
    public void scoredLessonDropsItsCachedAudioOnCheckBackAndNext() throws Exception {
        Lesson2Activity lesson = open(3);
        download(lesson);
        // Choosing C and checking scores the lesson, which deletes its cached audio. Back also
        // deletes it, and so does next after reopening, since the lesson is then already scored.
        lesson.findViewById(R.id.rb_answer_c).performClick();
        lesson.findViewById(R.id.iv_check_answer_button).performClick();
        assertTrue(lesson.currentLesson.isScored());
        assertFalse(cache("ld2_4.mp3").exists());

        download(lesson);
        lesson.onBackPressed();
        assertFalse(cache("ld2_4.mp3").exists());

        lesson = open(3);
        download(lesson);
        lesson.findViewById(R.id.iv_next_lesson_button).performClick();
        assertEquals("5", lesson.currentLesson.getNumber());
        assertFalse(cache("ld2_4.mp3").exists());
    }

    @Test
    public void failedDownloadShowsErrorAndLeavesNoFile() throws Exception {
        // Deleting the served file first makes the host's download fail.
        assertTrue(new File(served, "ld2_4.mp3").delete());
        Lesson2Activity lesson = open(3);
        lesson.findViewById(R.id.btn_audio_play).performClick();
        DownloadStatusDialog dialog = DownloadStatusDialog.current;
        awaitDownloads();

        assertFalse(dialog.isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.error_audio_download), message.getText().toString());
        // A failed download leaves no cached file and no player behind.
        assertFalse(cache("ld2_4.mp3").exists());
        assertNull(lesson.audioPlayer);
    }

    /** Lesson at index number of Beginner II, opened from home and the level's list. */
    private Lesson2Activity open(int number) {
        // Each open sets the ad-free flag, so the screens behave as for an owner of remove_ads.
        AdStatus.adFree = true;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.icll_beginner2).performClick();
        LessonsListActivity list = Robolectric.buildActivity(LessonsListActivity.class, nextStarted())
                .setup().get();
        // Position and id are both the index.
        list.listView.performItemClick(null, number, number);
        return Robolectric.buildActivity(Lesson2Activity.class, nextStarted()).setup().get();
    }

    private void download(Lesson2Activity lesson) throws InterruptedException {
        lesson.findViewById(R.id.btn_audio_play).performClick();
        awaitDownloads();
        assertTrue(cache("ld2_4.mp3").exists());
    }

    private void release(List<Runnable> held) throws InterruptedException {
        // Restores the normal executor, then runs the held runnables on the real thread pool.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        held.clear();
        awaitDownloads();
    }

    private void awaitDownloads() throws InterruptedException {
        // Up to 200 polls of 50 ms, about ten seconds, idling the main looper each time so
        // completion callbacks on it can run.
        for (int i = 0; i < 200 && !queue().tasks.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test if the queue never emptied within the limit.
        assertTrue(queue().tasks.isEmpty());
    }

    private void assertPlaysFromCache(Lesson2Activity lesson, File cached) {
        assertTrue(lesson.audioPlayer.isPlaying());
        // Comparing data sources proves the player reads the cached file path and not a network
        // URL.
        assertEquals(DataSource.toDataSource(cached.getPath()),
                shadowOf(lesson.audioPlayer.player).getDataSource());
        assertTrue(lesson.currentLesson.isPending());
    }

    private DownloadQueue queue() {
        return EngListeningApp.getDownloadQueue();
    }

    private File cache(String name) {
        return CacheFiles.getCacheFile(app, name);
    }
}
