/*
 * Ties a ProgressBar to player events. When the track changes, the bar is reset to 0 and its
 * maximum becomes the track's duration. Each progress callback then moves the bar to the player
 * position, in the same units as that duration. Every other event is ignored, and onTrackStart
 * returns true.
 */
package com.torrivia.liu.listener;

import android.widget.ProgressBar;

import com.teleca.jamendo.api.PlaylistEntry;
import com.teleca.jamendo.media.PlayerEngineListener;

public class WishPlayerEngineListener implements PlayerEngineListener {


    private ProgressBar progressbar;

    public WishPlayerEngineListener(ProgressBar progressbar) {
        this.progressbar = progressbar;
    }

    /*
     * (non-Javadoc)
     * @see com.teleca.jamendo.media.PlayerEngineListener#onTrackPause()
     */
    @Override
    public void onTrackPause() {
    }

    /*
     * (non-Javadoc)
     * @see com.teleca.jamendo.media.PlayerEngineListener#onTrackStart()
     */
    @Override
    public boolean onTrackStart() {

        return true;
    }

    @Override
    public void onTrackStop() {

    }

    public void onTrackStreamError() {

    }

    public void onTrackBuffering(int percent) {

    }

    public void onTrackProgress(int playerPosition) {
        progressbar.setProgress(playerPosition);
    }


    public void onTrackChanged(PlaylistEntry currentTrack) {
        progressbar.setProgress(0);
        // The maximum must be set before progress updates arrive, or positions past the old
        // maximum are clamped.
        progressbar.setMax(currentTrack.getTrack().getDuration());
    }
}
