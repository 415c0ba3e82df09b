package com.torrivia.liu.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用麦克风录音到raw文件（16位单声道PCM），停止后转换为mp3文件
 */
public class AudioRecorder2Mp3Util {

	private static final int SAMPLE_RATE = 8000;
	private final String rawPath;
	private final String mp3Path;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private volatile boolean isRecording = false;

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	public void startRecording() {
		new File(rawPath).getParentFile().mkdirs();
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream out = new FileOutputStream(rawPath);
					byte[] buf = new byte[bufferSize];
					while (isRecording) {
						int len = audioRecord.read(buf, 0, buf.length);
						if (len > 0) {
							out.write(buf, 0, len);
						}
					}
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		recordThread.start();
	}

	/**
	 * 停止录音并把raw文件转换为mp3文件，返回时mp3已写完
	 */
	public void stopRecordingAndConvertFile() {
		isRecording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
				32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		try {
			InputStream in = new FileInputStream(rawPath);
			OutputStream out = new FileOutputStream(mp3Path);
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int len;
			while ((len = in.read(pcm)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, len, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			encoder.close();
		}
	}

	/**
	 * 删除文件：1 raw文件，2 mp3文件，3 两者
	 */
	public void cleanFile(int cleanFlag) {
		if ((cleanFlag & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((cleanFlag & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	public void close() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
