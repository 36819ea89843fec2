package org.velbemex.askislam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * About screen. The drawer shows its PlaceholderFragment in the main activity.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Shows the app's name and version.
     */
    public static class PlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_about, container, false);
            TextView version = rootView.findViewById(R.id.about_version);
            version.setText("Version " + BuildConfig.VERSION_NAME);
            return rootView;
        }
    }
}
