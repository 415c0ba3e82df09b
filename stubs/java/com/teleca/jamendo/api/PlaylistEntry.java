// Stand-in for the Jamendo client library's playlist entry used by the app; written from the app's callers.
package com.teleca.jamendo.api;

public class PlaylistEntry {

	private final Track track;

	public PlaylistEntry(Track track) {
		this.track = track;
	}

	public Track getTrack() {
		return track;
	}
}
