package org.velbemex.askislam;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubsite.SiteServer;

/**
 * The app's start in its host, Robolectric, which stands in for the device (README: Start). It
 * serves the stand-in site, launches QuestionListActivity, prints the home screen's title and rows
 * and writes target/start.png. The tests share its host part: prepareHost and settle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The duration that the host reports for any audio the player is asked to play. */
    public static final int AUDIO_DURATION = 125000;

    /** Background tasks that the app started, run one at a time by settle. */
    private static final List<Runnable> tasks = new ArrayList<>();

    /**
     * Points the app at the stand-in site, gives the player media info as a device would, and
     * holds the app's background tasks for settle.
     */
    public static void prepareHost() throws IOException {
        SiteServer.startOnce();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AUDIO_DURATION, 0));
        tasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /**
     * Runs the main looper, then each held background task on a thread of its own, until neither
     * has work left.
     */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        while (!tasks.isEmpty()) {
            Thread thread = new Thread(tasks.remove(0));
            thread.start();
            thread.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        prepareHost();
        QuestionListActivity activity = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
        settle();

        System.out.println(activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.rowTitle)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.rowSubTitle)).getText());
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }
}
