/*
 * Fetches the daily answer off the main thread and shows it as a notification. doInBackground
 * downloads the endpoint into one string through downloadUrl and readStream. onPostExecute then
 * runs on the main thread, parses that string as a JSON object and hands the resulting
 * QuestionItem to NotificationHelper. A failed download returns a fixed message instead of JSON,
 * so parsing throws and no answer notification is posted.
 */
package org.velbemex.askislam.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.velbemex.askislam.data.QuestionItem;
import org.velbemex.askislam.utils.NotificationHelper;

public class GetDailyAnswerTask extends AsyncTask<Void, Void, String> {
    // First, we need to Fetch data from the JSON feed asynchronously
    private String URL = System.getProperty("askislam.api", "http://api.example/getAnswer");
    private final Context context;
    public GetDailyAnswerTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return downloadUrl(URL);
        } catch (IOException e) {
            return "Unable to retrieve web page. URL may be invalid.";
        }
    }

    // onPostExecute shows the fetched answer as a notification.
    @Override
    protected void onPostExecute(String result) {
        try
        {
            JSONObject qa = new JSONObject(result);
            // The JSON must have string fields "Url" and "Title"; if either is missing,
            // JSONException is caught below and no notification is sent.
            QuestionItem item = new QuestionItem(qa.getString("Url"), qa.getString("Title"));
            NotificationHelper.sendDailyAnswerNotification(context.getApplicationContext(), item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Given a URL, establishes an HttpUrlConnection and retrieves
    // the web page content as a InputStream, which it returns as
    // a string.
    private String downloadUrl(String myurl) throws IOException {
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            String results = readStream(conn.getInputStream());
            System.out.println(results);
            return results;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed URL or a failed connection, is rethrown as a
            // plain IOException, so doInBackground handles one exception type.
            throw new IOException();
        }
    }

    // Reads an InputStream and converts it to a String.
    private String readStream(InputStream stream) {
        BufferedReader bReader =null;
        String line = null;
        try{
            bReader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            // readLine strips line endings, so a multi-line body is joined into one string without
            // separators.
            while((line= bReader.readLine()) != null){
                buffer.append(line);
            }
            return buffer.toString();
        }catch(IOException ie){
            ie.printStackTrace();
        }
        finally
        {
            if(bReader!=null){
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is reached only after a read error; the empty string then also fails JSON parsing
        // in onPostExecute.
        return "";
    }
}
