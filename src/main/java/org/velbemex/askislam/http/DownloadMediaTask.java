/*
 * Downloads a question's audio on a background thread into the app's private storage, using the
 * file name derived from the question's link. While bytes arrive it reports a percentage that
 * redraws the given menu item's icon as a progress pin, and it hides the activity's indeterminate
 * spinner once sizes are known. The background step returns null on success or an error message,
 * and onPostExecute uses that to show a toast and, only on success, save the question in the
 * database. setParams can rebind the activity and menu item that receive these updates.
 */
package org.velbemex.askislam.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.velbemex.askislam.R;
import org.velbemex.askislam.data.DatabaseHelper;
import org.velbemex.askislam.data.QuestionItem;
import org.velbemex.askislam.utils.Utilities;

/**
 * Type parameters: the URL to fetch, the percentage reported, and an error message that is null on
 * success.
 */
public class DownloadMediaTask extends AsyncTask<String, Integer, String> {
	
	private Activity activity = null;
	private Context context = null;
    private MenuItem item = null;
    private QuestionItem questionItem = null;
    
    public DownloadMediaTask(Activity activity, MenuItem item, QuestionItem questionItem) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.item = item;
            this.questionItem = questionItem;
    }

    /**
     * Points later progress and result callbacks at a new activity and menu item; the question
     * being downloaded keeps its value.
     */
    public void setParams(Activity activity, MenuItem item) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.item = item;
    }

    @Override
    protected String doInBackground(String... sUrl) {

        try {
            HttpURLConnection urlConnection = null;
            InputStream is = null;
            FileOutputStream output = null;

            try {
                    urlConnection = (HttpURLConnection) new URL(sUrl[0]).openConnection();
                    urlConnection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return "Server returned HTTP " + urlConnection.getResponseCode()
                                            + " " + urlConnection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = urlConnection.getContentLength();

                    // download the file
                    is = urlConnection.getInputStream();
                    // MODE_PRIVATE overwrites any earlier file of the same name, and this is the
                    // name DataInteraction.deleteItem later removes.
                    output = context.openFileOutput(questionItem.getFileName(), Context.MODE_PRIVATE);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = is.read(data)) != -1) {
                            // allow canceling
                            if (isCancelled()) {
                                    // When cancelled, AsyncTask calls onCancelled instead of
                                    // onPostExecute, so the partial file is never recorded in the
                                    // database.
                                    return null;
                            }
                            total += count;
                            // publishing the progress....
                            if (fileLength > 0) // only if total length is known
                                    publishProgress((int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                    }
            } catch (Exception e) {
                    // Any failure inside the download, including a bad URL or a write error, is
                    // returned as its message and shown in the error toast.
                    return e.toString();
            } finally {
                    try {
                            if (output != null)
                                    output.close();
                            if (is != null)
                                    is.close();
                    } catch (IOException ignored) {
                    }

                    if (urlConnection != null)
                            urlConnection.disconnect();

            }
        } catch (Exception e) {
            Log.e("ask islam", "error saving media file", e);
        }
            return null;
    }



    @Override
    protected void onPreExecute() {
            super.onPreExecute();
            activity.setProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            activity.setProgressBarIndeterminateVisibility(false);
            // Each update rebuilds the icon from scratch: the pin drawable turned by -45 degrees
            // with the current percentage drawn over it.
            Drawable downloadDrawable = context.getResources().getDrawable(R.drawable.ic_pin);
            downloadDrawable = Utilities.rotateDrawable(downloadDrawable, -45);
            item.setIcon(Utilities.addProgressDrawable(context, downloadDrawable, progress[0]));
    }

    @Override
    protected void onPostExecute(String result) {
            activity.setProgressBarIndeterminateVisibility(false);
            if (result != null) {
                    Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
                // Only a successful download is persisted, so DataInteraction.getItem afterwards
                // returns the stored copy for this key.
                DatabaseHelper.getInstance(context).addQuestionItem(questionItem);
            }
    }
}
