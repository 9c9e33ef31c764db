/*
 * Runs the encoding on its own thread. encode streams the PCM file through a LAME encoder chunk by
 * chunk and flushes it at the end; run posts the outcome to the handler's thread.
 */
package com.theotino.sztv.mp3encode;

import android.os.Handler;
import android.os.Message;

import com.example.mylib.base.Constant;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * 把录音的iat.pcm（16kHz、单声道、16位）转成iat.mp3，完成后给handler发what=1，arg1为0表示成功
 */
public class Mp3EncodeThread extends Thread {
	private Handler mHandler;

	public Mp3EncodeThread(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		Message msg = mHandler.obtainMessage(1);
		msg.arg1 = encode() ? 0 : 1;
		mHandler.sendMessage(msg);
	}

	private boolean encode() {
		try {
			// The source format has to match the recording: 16000 Hz, 16 bits, one channel,
			// signed, little-endian. 32 is passed as the bit rate.
			LameEncoder encoder = new LameEncoder(new AudioFormat(16000, 16, 1, true, false), 32,
					LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
			InputStream in = new FileInputStream(Constant.AUDIO_DIR + "/iat.pcm");
			OutputStream out = new FileOutputStream(Constant.AUDIO_DIR + "/iat.mp3");
			// Both buffer sizes come from the encoder, so each read fills at most one encoder
			// input chunk.
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int len;
			while ((len = in.read(pcm)) > 0) {
				// encodeBuffer returns how many MP3 bytes it produced for this chunk, which may be
				// none while it holds input back, and only that many are written.
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, len, mp3));
			}
			// encodeFinish emits the frames still held in the encoder; without it the end of the
			// recording would be missing from the file.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			encoder.close();
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
