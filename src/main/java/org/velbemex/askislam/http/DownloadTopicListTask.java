/*
 * Builds one TopicItem for a fetched page from the links inside the primary-content element and
 * shows its children in the given list fragment. On the home page only top-level topic links are
 * kept, each with a caption made from the links that follow it. On other pages deeper links become
 * either question entries, whose text is gathered from the nodes after them, or sub-topics with a
 * count. The parent is stored in the shared map under the page URL before the adapter is set.
 */
package org.velbemex.askislam.http;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.velbemex.askislam.data.DataInteraction;
import org.velbemex.askislam.data.QuestionItem;
import org.velbemex.askislam.data.TopicItem;
import org.velbemex.askislam.utils.QuestionAdapter;

public class DownloadTopicListTask extends DownloadUrlTask {

	private boolean isHome = false;
    private ListFragment listFragment = null;

	public DownloadTopicListTask(FragmentActivity act,  ListFragment fragment, boolean isHome) {
		super(act);
		this.listFragment = fragment;
        this.isHome = isHome;
	}

	@Override
	protected void ProcessDocument(Document doc) {
		Elements links = doc.body().getElementsByAttributeValue("id", "primary-content").select("a[href]");

        TopicItem parent = new TopicItem(url, "Home", null, null);

        for (Element link : links) {
            String href = link.attr("href");
            // number of slashes in the link tells how deep it is
            int depth = href.length() - href.replaceAll("/", "").length();
            if(isHome){
                String subText = "";
                if (depth == 2){
                    for (Element subLink : link.nextElementSibling().getElementsByTag("a")) {
                        subText += subLink.text() + ", ";
                    }
                    // Only the trailing separator is replaced, for example "Fasting, Zakat, "
                    // becomes "Fasting, Zakat..."; with no sub-links the caption stays empty.
                    subText = subText.replaceAll(", $", "...");
                    parent.addItem(new TopicItem(href, link.text(), subText, null));
                }
            }
            else if (depth >= 2) {
                if(link.text().equalsIgnoreCase("Question")) {
                    String content = "";
                    // Text starts after the element that follows the link and runs through every
                    // later sibling to the end of the parent, so text and element content are
                    // joined in document order.
                    Node nextNode = link.nextElementSibling().nextSibling();
                    while(nextNode != null){

                        if(nextNode instanceof TextNode){
                            TextNode textNode = (TextNode) nextNode;
                            content += textNode.text();
                        }
                        else if(nextNode instanceof Element){
                            Element elementNode = (Element)nextNode;
                            content += elementNode.text();
                        }
                        nextNode = nextNode.nextSibling();
                    }

                    content = content.trim();
                    parent.addItem(new QuestionItem(href, content));
                }
                else{
                    // The sibling's text, such as "(12)", is stripped of parentheses to give "12".
                    String count = link.nextElementSibling().text().replace("(", "").replace(")", "");
                    parent.addItem(new TopicItem(href, link.text(), null, count));
                }

            }
        }


        // Keyed by the page URL, so DataInteraction.getItem with that URL returns this parent and
        // its children.
        DataInteraction.addItem(parent);
		listFragment.setListAdapter(new QuestionAdapter(act, parent.getItems()));
	}
}
