/*
 * Turns a fetched question page into a QuestionItem by reading fixed table cells, the question
 * block and the mp3 link. It puts the item in the shared map and hands it to the first
 * QuestionDetailFragment; if parsing fails it only re-enables refresh on that fragment.
 */
package org.velbemex.askislam.http;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.velbemex.askislam.QuestionDetailFragment;
import org.velbemex.askislam.data.DataInteraction;
import org.velbemex.askislam.data.QuestionItem;

public class DownloadQuestionTask extends DownloadUrlTask {

    public DownloadQuestionTask(FragmentActivity act) {
        super(act);
    }

	@Override
	protected void ProcessDocument(Document doc) {
        QuestionItem currentItem = null;
        try{
			// The cells are read by position: 0 duration, 1 date, 3 location, 4 author, 5
			// language, with cell 2 skipped; any missing element throws, and the catch leaves
			// currentItem null.
			Elements columns = doc.getElementsByClass("details").first().getElementsByTag("td");
            String duration = columns.get(0).text();
            String date = columns.get(1).text();
            String location = columns.get(3).text();
            String author = columns.get(4).text();
            String language = columns.get(5).text();
            String questionText = doc.getElementsByClass("question").first().text();

            String audioFile = doc.getElementsByClass("format-mp3").first().getElementsByTag("a").first().attr("href");
            // The page URL becomes the item key, so a later DataInteraction.getItem with that URL
            // finds it.
            currentItem = new QuestionItem(url, questionText, duration, date, author, language, location, audioFile, false);
        }
        catch(Exception ex){
            Log.d("AskIslam", "could load question", ex);
        }
        
        List<Fragment> fragments = act.getSupportFragmentManager().getFragments();
        // Only the first detail fragment found is updated; with no such fragment the parsed item
        // is not added to the map.
        for(Fragment f : fragments){
        	if(f instanceof QuestionDetailFragment){
        		QuestionDetailFragment qf = (QuestionDetailFragment)f;
        		if(currentItem != null){
                    DataInteraction.addItem(currentItem);
        			qf.setValues(currentItem);
        		}
        		else{
        			qf.setEnableRefresh(true);
        		}
        		break;
        	}
        }
	}
}
