// Stand-in for the Jamendo client library's track used by the app; written from the app's callers.
package com.teleca.jamendo.api;

public class Track {

	private String name;
	private String url;
	private String stream;
	private int numAlbum;
	private int duration;
	private double rating;

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The URL or local path that is played. */
	public void setStream(String stream) {
		this.stream = stream;
	}

	public String getStream() {
		return stream;
	}

	public void setNumAlbum(int numAlbum) {
		this.numAlbum = numAlbum;
	}

	/** In seconds. */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}
}
