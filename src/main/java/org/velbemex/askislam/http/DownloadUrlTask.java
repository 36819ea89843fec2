/*
 * Fetches a page's text on a background thread and hands the Jsoup-parsed result to a subclass on
 * the UI thread. The requested URL is kept in a field so subclasses can use it as an item key, and
 * every outcome, including failure, reaches ProcessDocument as a document.
 */
package org.velbemex.askislam.http;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class DownloadUrlTask extends AsyncTask<String, Void, String> {
    protected String url = null;
    protected FragmentActivity act = null;

    protected DownloadUrlTask(FragmentActivity activity) {
        this.act = activity;
    }

	@Override
    protected String doInBackground(String... urls) {

        // urls comes from the execute() call: urls[0] is the url.
        try {
            // Stored before downloading, so the field is set even when the fetch fails.
            url = urls[0];
            return downloadUrl(url);
        } catch (IOException e) {
            // This message is parsed as HTML like any page, so subclasses receive a document
            // lacking the elements they look for.
            return "Unable to retrieve web page. URL may be invalid.";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        ProcessDocument(Jsoup.parse(result));
    }

    private String downloadUrl(String myurl) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(myurl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();

            return readStream(is);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure disconnects and then falls through to throw a plain IOException, which
            // doInBackground turns into its error text.
            if (urlConnection != null) urlConnection.disconnect();
        }
        throw new IOException();
    }

    private String readStream(InputStream is) {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer stringBuffer = new StringBuffer();
            String inputLine = null;
            while ((inputLine = reader.readLine()) != null) {
                // Lines are joined with '\n', so the original line endings are normalised.
                stringBuffer.append(inputLine).append('\n');
            }
            return stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A read error yields an empty string, which parses to an empty document.
        return "";

    }

    protected abstract void ProcessDocument(Document doc);
}
