// Stand-in for the Jamendo client library's playlist used by the app; written from the app's callers.
package com.teleca.jamendo.api;

import java.util.ArrayList;
import java.util.List;

public class Playlist {

	private final List<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
	private int selected;

	public void addTracks(Album album) {
		for (Track track : album.getTracks()) {
			entries.add(new PlaylistEntry(track));
		}
	}

	/** Removes every entry and resets the selection. */
	public void clearTracks() {
		entries.clear();
		selected = 0;
	}

	public int size() {
		return entries.size();
	}

	/** -1 when empty, else the selected index (0 until one is selected). */
	public int getSelectedIndex() {
		return entries.isEmpty() ? -1 : selected;
	}

	/** Selects index; false (selection unchanged) when out of range. */
	public boolean select(int index) {
		if (index < 0 || index >= entries.size()) {
			return false;
		}
		selected = index;
		return true;
	}

	public PlaylistEntry getSelectedTrack() {
		return entries.isEmpty() ? null : entries.get(selected);
	}
}
