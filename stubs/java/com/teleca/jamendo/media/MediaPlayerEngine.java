// Stand-in for the Jamendo client library's player engine used by the app; written from the app's callers.
// Plays the selected entry's stream (URL or local path) with android.media.MediaPlayer, then the entries after it in turn.
package com.teleca.jamendo.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.teleca.jamendo.api.Playlist;
import com.teleca.jamendo.api.PlaylistEntry;

public class MediaPlayerEngine implements PlayerEngine, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Playlist playlist;
	private PlayerEngineListener listener;
	private MediaPlayer player;
	private PlaylistEntry current;
	private boolean prepared;
	private boolean playing;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (playing && prepared) {
				if (listener != null) {
					listener.onTrackProgress(player.getCurrentPosition() / 1000);
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public void setListener(PlayerEngineListener listener) {
		this.listener = listener;
	}

	@Override
	public void openPlaylist(Playlist playlist) {
		if (playlist != this.playlist) {
			release();
		}
		this.playlist = playlist;
	}

	@Override
	public Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public void skipTo(int index) {
		if (playlist != null && playlist.select(index)) {
			release();
			play();
		}
	}

	@Override
	public void play() {
		PlaylistEntry entry = playlist == null ? null : playlist.getSelectedTrack();
		if (entry != current) {
			release();
		}
		if (playing || entry == null || listener != null && !listener.onTrackStart()) {
			return;
		}
		playing = true;
		if (player == null) {
			open(entry);
		} else if (prepared) {
			player.start();
			startTick();
		}
	}

	@Override
	public void pause() {
		if (!playing) {
			return;
		}
		playing = false;
		if (prepared) {
			player.pause();
		}
		if (listener != null) {
			listener.onTrackPause();
		}
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	private void open(PlaylistEntry entry) {
		player = new MediaPlayer();
		current = entry;
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		if (listener != null) {
			listener.onTrackChanged(entry);
		}
		try {
			player.setDataSource(entry.getTrack().getStream());
			player.prepareAsync();
		} catch (Exception e) {
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		handler.removeCallbacks(tick);
		if (player != null) {
			player.release();
			player = null;
		}
		current = null;
		prepared = false;
		playing = false;
	}

	private void startTick() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		prepared = true;
		if (playing) {
			mp.start();
			startTick();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		playing = false;
		if (playlist.select(playlist.getSelectedIndex() + 1)) {
			play();
		} else if (listener != null) {
			listener.onTrackStop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp != player) {
			return true;
		}
		release();
		return true;
	}
}
