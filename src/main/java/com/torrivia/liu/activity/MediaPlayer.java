/*
 * An Activity whose onCreate calls initControls, which, like startStreamingAudio, has an empty
 * body, so no content view is set and the play-time label, buttons, StreamingMediaPlayer2 and
 * isPlaying fields are never assigned.
 */
package com.torrivia.liu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrivia.liu.utils.StreamingMediaPlayer2;

public class MediaPlayer extends Activity {

	private TextView playTime;

	private ImageButton playButton;
	private Button streamButton;

	private StreamingMediaPlayer2 audioStreamer;
	private boolean isPlaying;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initControls();
	}

	private void initControls() {
	}

	private void startStreamingAudio() {
	}

}
