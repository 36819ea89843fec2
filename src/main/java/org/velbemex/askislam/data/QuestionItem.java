/*
 * Holds one question's text and metadata plus its audio link, and derives from that link the local
 * file name under which the audio is saved and later deleted.
 */
package org.velbemex.askislam.data;

import java.io.File;

public class QuestionItem extends Item {
    private final String duration;
    private final String date;
    private final String author;
    private final String language;
    private final String location;
    private String audioLink = null;
    private String fileName = null;
    private boolean isCached = false;
    
    public QuestionItem(String key, String question, String duration,
                        String date, String author, String language, String location, String link, boolean isCache) {
		super(key, question);
        this.duration = duration;
        this.date = date;
        this.author = author;
        this.language = language;
        this.location = location;
        this.audioLink = link;
        this.isCached = isCache;
        // The file name is the link's last path segment, for example a link ending in
        // /audio/q12.mp3 gives q12.mp3; with no link it stays null.
        if (this.audioLink != null)
        	this.fileName = new File(this.audioLink).getName();
	}
    
    /**
     * Used for list entries that carry only a key and text; every other field is null and the item
     * is not cached.
     */
    public QuestionItem(String key, String question){
    	this(key, question, null, null, null, null, null, null, false);
    }
    
    public boolean getIsCached(){
    	return isCached;
    }
    
    public String getFileName(){
    	return fileName;
    }

	public String getDuration() {
		return duration;
	}

	public String getDate() {
		return date;
	}

	public String getAuthor() {
		return author;
	}

	public String getLanguage() {
		return language;
	}

	public String getLocation() {
		return location;
	}

	public String getAudioLink() {
		return audioLink;
	}
}
