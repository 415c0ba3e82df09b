// Stand-in for the Jamendo client library's player listener interface used by the app; written from the app's callers.
package com.teleca.jamendo.media;

import com.teleca.jamendo.api.PlaylistEntry;

public interface PlayerEngineListener {

	/** Called before playback starts; false keeps it from starting. */
	boolean onTrackStart();

	void onTrackChanged(PlaylistEntry playlistEntry);

	/** Position of the playing entry in seconds, about once a second. */
	void onTrackProgress(int seconds);

	void onTrackStop();

	void onTrackPause();
}
