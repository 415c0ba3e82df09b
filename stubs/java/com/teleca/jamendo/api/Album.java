// Stand-in for the Jamendo client library's album used by the app; written from the app's callers.
package com.teleca.jamendo.api;

public class Album {

	private int id;
	private String artistName;
	private String image;
	private double rating;
	private Track[] tracks = new Track[0];

	public void setId(int id) {
		this.id = id;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public void setTracks(Track[] tracks) {
		this.tracks = tracks;
	}

	public Track[] getTracks() {
		return tracks;
	}
}
