/*
 * Shows one question and plays its audio answer. onCreate turns the key into a URL and takes the
 * item from local data when it is a QuestionItem. Otherwise it starts a DownloadQuestionTask if a
 * network is available, or switches to refresh mode. setValues fills the text fields and points
 * the MediaPlayer at the cached file or the remote audio link, preparing it asynchronously;
 * onPrepared then enables the controls. While audio plays, a Handler reposts updateSeekBar to move
 * the seek bar and elapsed time, and pause, completion and detach all remove that callback.
 */
package org.velbemex.askislam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.velbemex.askislam.data.DataInteraction;
import org.velbemex.askislam.data.Item;
import org.velbemex.askislam.data.QuestionItem;
import org.velbemex.askislam.http.DownloadMediaTask;
import org.velbemex.askislam.http.DownloadQuestionTask;
import org.velbemex.askislam.utils.Utilities;

public class QuestionDetailFragment extends Fragment
        implements MediaController.MediaPlayerControl, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener  {
    /**
     * Read once when the class loads, from the askislam.home system property or the built-in
     * default; every key is resolved against it.
     */
    private static final String HOME = System.getProperty("askislam.home", "https://www.askislam.org");
    private QuestionItem questionItem = null;
    /**
     * One player per fragment, created with it and released in onDetach, after which it must not
     * be touched.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private ImageButton btnPlayPause = null;
    private TextView txtQuestion = null;
    private TextView txtCurrent = null;
    private TextView txtDuration = null;
    private TextView txtAuthor = null;
    private TextView txtLocation = null;
    private TextView txtLanguage = null;
    private TextView txtDate = null;
    private SeekBar seekBar = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * updateSeekBar runs there.
     */
    private Handler seekHandler = new Handler();
    /**
     * Self-reposting tick: each run copies the player position into the seek bar and the elapsed
     * label, then schedules itself one second later, so it keeps going until removeCallbacks is
     * called.
     */
    private Runnable updateSeekBar = new Runnable() {
        public void run() {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            txtCurrent.setText(intToTime(mediaPlayer.getCurrentPosition()));
            seekHandler.postDelayed(this, 1000);
        }
    };
    private MenuItem mnuSaveQuestion = null;
    private MenuItem mnuRefreshQuestion = null;
    private MenuItem mnuShareQuestion = null;
    private Context applicationContext = null;
    private String url = null;
    /**
     * True when the question could not be fetched for lack of a network; it shows the no-network
     * layout and swaps the menu to the refresh item.
     */
    private boolean enableRefresh = false;
    private View mProgress;
    /**
     * Set in onPrepared; stops setViews from showing the progress layout again once the audio is
     * ready.
     */
    private boolean prepared = false;
    private String key = null;

    /**
     * The framework recreates the fragment through this empty constructor, so the key must come
     * from getInstance or the saved state.
     */
    public QuestionDetailFragment() {
    }

    /**
     * The key is either a full URL on HOME or a path relative to it. It is set here and kept in the
     * saved state, as a fragment that the framework recreates comes back through the empty
     * constructor.
     */
    public static QuestionDetailFragment getInstance(String key) {
        QuestionDetailFragment f = new QuestionDetailFragment();
        f.key = key;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = getActivity().getApplicationContext();
        // On recreation the field set by getInstance is gone, so the key is read back from the
        // saved state.
        if (savedInstanceState != null) key = savedInstanceState.getString("key");

        setHasOptionsMenu(true);

        // Example: key "/questions/1" becomes HOME + "/questions/1", while a key that already
        // starts with HOME is used unchanged.
        if (key.startsWith(HOME)) {
            url = key;
        } else {
            url = HOME + key;
        }
        // Stored items are looked up by full URL; a hit that is not a QuestionItem is treated like
        // a miss and fetched again.
        Item item = DataInteraction.getItem(applicationContext,url);

        if (item != null && item instanceof QuestionItem) {
            this.questionItem = (QuestionItem)item;
        } else {
            // Offline, nothing is fetched and the fragment enters refresh mode; the refresh menu
            // item repeats this download later.
            if (Utilities.hasNetwork(getActivity())) {
                DownloadQuestionTask detailDownloadTask = new DownloadQuestionTask(getActivity());
                detailDownloadTask.execute(url);
            }
            else {
                setEnableRefresh(true);
            }
        }

        // Each opening of a question is reported as a screen view named after its URL.
        Tracker tracker = Utilities.getTracker(applicationContext);
        tracker.setScreenName("QuestionDetail_" + url);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key", key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate( R.layout.fragment_question_detail, container, false);

        setupControls(rootView);

        // questionItem is only set at this point when onCreate found it locally; otherwise the
        // fields stay empty until setValues is called.
        if (questionItem != null ) {
            setValues(questionItem);
        }
        setViews(rootView, enableRefresh);
        return rootView;
    }

    public void setupControls(View parent) {
        // The toggle follows mediaPlayer.isPlaying(), not the button icon.
        btnPlayPause = parent.findViewById(R.id.qd_playPause);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });

        txtQuestion = parent.findViewById(R.id.qd_question);
        txtCurrent = parent.findViewById(R.id.qd_current);
        txtDuration = parent.findViewById(R.id.qd_duration);
        txtAuthor = parent.findViewById(R.id.qd_author);
        txtDate = parent.findViewById(R.id.qd_date);
        txtLocation = parent.findViewById(R.id.qd_location);
        txtLanguage = parent.findViewById(R.id.qd_language);

        seekBar = parent.findViewById(R.id.qd_seekBar);
        // Disabled until onPrepared, because the seek range is the duration, unknown before
        // preparation.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setValues(QuestionItem questionItem) {
        this.questionItem = questionItem;
        txtQuestion.setText(questionItem.getText());
        txtAuthor.setText(this.questionItem.getAuthor());
        txtDate.setText(this.questionItem.getDate());
        txtLocation.setText(this.questionItem.getLocation());
        txtLanguage.setText(this.questionItem.getLanguage());
        // A cached question plays from its file in the app's private files directory; otherwise
        // the audio streams from its remote link.
        String path = (this.questionItem.getIsCached())
                ?new File(applicationContext.getFilesDir(), this.questionItem.getFileName()).getAbsolutePath()
                :this.questionItem.getAudioLink();

        // Controls stay off and the activity's progress indicator shows while prepareAsync runs;
        // onPrepared turns them back on.
        setEnabledPlayControls(false);
        try {
            // Listeners are attached before prepareAsync so the prepared callback is delivered
            // here.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is stored even before the menu exists so onCreateOptionsMenu can apply it. Once the
     * menu exists, refresh is shown exactly when save and share are hidden. mnuSaveQuestion alone
     * serves as the sign that the menu was inflated.
     */
    public void setEnableRefresh(boolean value) {
        this.enableRefresh = value;
        if (mnuSaveQuestion == null) return;
        mnuRefreshQuestion.setVisible(value);
        mnuShareQuestion.setVisible(!value);
        mnuSaveQuestion.setVisible(!value);

        // getView is null before onCreateView; setViews skips a null view.
        setViews(getView(), value);
    }

    private void setEnabledPlayControls(boolean value) {
        // The indeterminate progress indicator relies on the window feature the host activity
        // requests in its onCreate.
        getActivity().setProgressBarIndeterminateVisibility(!value);
        btnPlayPause.setEnabled(value);
        seekBar.setEnabled(value);
    }

    /**
     * value true shows the no-network layout and hides the progress layout, false does the
     * reverse. After preparation the progress layout is left as onPrepared set it.
     */
    private void setViews(View rootView, boolean value) {
        if (rootView != null) {
            View noNetworkLayout = rootView.findViewById(R.id.noNetworkLayout);
            if (noNetworkLayout != null) {
                noNetworkLayout.setVisibility((value)?View.VISIBLE:View.GONE);
            }

            mProgress = rootView.findViewById(R.id.progressLayout);
            if (mProgress != null && !prepared) mProgress.setVisibility((value)?View.GONE:View.VISIBLE);
        }
    }

    // region Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The three items are kept in fields so setEnableRefresh can switch their visibility
        // later.
        inflater.inflate(R.menu.question_menu, menu);
        mnuSaveQuestion = menu.findItem(R.id.menu_item_saveQuestion);
        mnuRefreshQuestion = menu.findItem(R.id.menu_item_refreshQuestion);
        mnuShareQuestion =menu.findItem(R.id.menu_item_share);

        if (questionItem != null && questionItem.getIsCached()) {
            // A pin turned by -45 degrees marks a saved question, the same icon the save action
            // sets below.
            Drawable pin = Utilities.rotateDrawable(applicationContext.getResources().getDrawable(R.drawable.ic_pin), -45);
            mnuSaveQuestion.setIcon(pin);
        }

        // Applies any refresh state that was set before the menu existed.
        setEnableRefresh(enableRefresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent sendIntent;
        switch (item.getItemId()) {
            case R.id.menu_item_refreshQuestion:
                // Without a network the tap does nothing and the refresh item stays visible.
                if (Utilities.hasNetwork(getActivity())) {
                    setEnableRefresh(false);
                    DownloadQuestionTask detailDownloadTask = new DownloadQuestionTask(getActivity());
                    detailDownloadTask.execute(url);
                }
                return true;
            case R.id.menu_item_saveQuestion:
                // Tapping toggles the saved state. A saved question is deleted and its icon reset.
                // An unsaved one starts a media download, with the item disabled so a second tap
                // cannot start another. Before the question has loaded there is nothing to save.
                if (questionItem == null) return true;
                if (questionItem.getIsCached()) {
                    item.setIcon(applicationContext.getResources().getDrawable(R.drawable.ic_pin));
                    DataInteraction.deleteItem(applicationContext, questionItem);
                } else {
                    item.setIcon(Utilities.rotateDrawable(applicationContext.getResources().getDrawable(R.drawable.ic_pin), -45));
                    item.setEnabled(false);
                    DownloadMediaTask task = new DownloadMediaTask(getActivity(),item, questionItem);
                    task.execute(questionItem.getAudioLink());
                }
                return true;
            case R.id.menu_item_share:
                // Before the question has loaded there is nothing to share.
                if (questionItem == null) return true;
                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the question's key and the subject is its question text.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, questionItem.getKey());
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, questionItem.getText());
                startActivity(Intent.createChooser(sendIntent, "Share question"));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // endregion

    // region MediaPlayer
    @Override
    public void start() {
        // The first tick runs 100 ms after start so the bar catches up almost at once, then every
        // second.
        btnPlayPause.setImageResource(R.drawable.ic_pause);
        seekHandler.postDelayed(updateSeekBar,100);
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        btnPlayPause.setImageResource(R.drawable.ic_play);
        seekHandler.removeCallbacks(updateSeekBar);
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player , int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        seekHandler.removeCallbacks(updateSeekBar);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        // Both the bar's max and its progress are in milliseconds, so a player position maps
        // straight onto the bar.
        seekBar.setMax(player.getDuration());
        txtDuration.setText(intToTime(player.getDuration()));
        setEnabledPlayControls(true);
        if (mProgress != null) mProgress.setVisibility(View.GONE);

        // Autoplay stays off unless the user enabled it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.getBoolean(SettingsFragment.KEY_PREF_AUTO_PLAY,false)) this.start();
    }
    // endregion

    // region Helper
    private String intToTime(int millisecond) {
        // Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are
        // not capped at 59: 3725000 ms shows "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisecond),
                TimeUnit.MILLISECONDS.toSeconds(millisecond) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisecond))
        );
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The tick's own setProgress also calls this with fromUser false; only a user drag seeks
        // the player.
        if (fromUser)
            seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the tick during a drag so it does not pull the thumb back to the playing position.
        seekHandler.removeCallbacks(updateSeekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts the tick at once, but only if audio is playing.
        if (isPlaying())
            seekHandler.post(updateSeekBar);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callback is removed before release so no later tick reads the released player.
        seekHandler.removeCallbacks(updateSeekBar);
        mediaPlayer.stop();
        mediaPlayer.release();
    }
    // endregion
}
