// Stand-in for the Jamendo client library's player engine interface used by the app; written from the app's callers.
package com.teleca.jamendo.media;

import com.teleca.jamendo.api.Playlist;

public interface PlayerEngine {

	/** Replaces the playlist without starting playback. */
	void openPlaylist(Playlist playlist);

	Playlist getPlaylist();

	/** Selects the entry at index and plays it. */
	void skipTo(int index);

	/** Resumes the paused entry or starts the selected one. */
	void play();

	void pause();

	boolean isPlaying();
}
