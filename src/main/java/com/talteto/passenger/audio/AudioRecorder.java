package com.talteto.passenger.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records PCM from the microphone with AudioRecord into a WAV file. Only the uncompressed mode
 * exists; the flag is kept because callers pass it.
 */
public class AudioRecorder {

	private final int audioSource, sampleRate, channelConfig, audioFormat;
	private final int channels, bitsPerSample, bufferSize;
	private String outputFile;
	private AudioRecord audioRecord;
	private RandomAccessFile file;
	private Thread readerThread;
	private volatile boolean recording;
	private int payloadSize;
	private int maxAmplitude;

	public AudioRecorder(boolean uncompressed, int audioSource, int sampleRate, int channelConfig, int audioFormat) {
		this.audioSource = audioSource;
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
		channels = (channelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO || channelConfig == AudioFormat.CHANNEL_IN_MONO) ? 1 : 2;
		bitsPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
	}

	public void setOutputFile(String path) {
		outputFile = path;
	}

	/**
	 * Opens the recorder and the output file, and writes a header whose sizes release() fills in.
	 */
	public void prepare() {
		audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
		try {
			file = new RandomAccessFile(outputFile, "rw");
			file.setLength(0);
			writeHeader(0);
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}
	}

	/**
	 * Starts recording; a background thread appends each buffer read to the file.
	 */
	public void start() {
		if (file == null)
			return;
		audioRecord.startRecording();
		recording = true;
		readerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				try {
					while (recording) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						if (read > 0) {
							updateAmplitude(buffer, read);
							file.write(buffer, 0, read);
							payloadSize += read;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		readerThread.start();
	}

	/**
	 * Stops recording, completes the header and frees the recorder. Safe to call twice or before
	 * start().
	 */
	public void release() {
		recording = false;
		if (readerThread != null) {
			try {
				readerThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			readerThread = null;
		}
		if (audioRecord != null) {
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
				audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
		if (file != null) {
			try {
				writeHeader(payloadSize);
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			file = null;
		}
	}

	/**
	 * The largest absolute sample, on a 16-bit scale, since the last call.
	 */
	public synchronized int getMaxAmplitude() {
		int amp = maxAmplitude;
		maxAmplitude = 0;
		return amp;
	}

	private synchronized void updateAmplitude(byte[] buffer, int length) {
		if (bitsPerSample == 16) {
			// 16-bit samples arrive little-endian.
			for (int i = 0; i + 1 < length; i += 2)
				maxAmplitude = Math.max(maxAmplitude, Math.abs((short) ((buffer[i + 1] << 8) | (buffer[i] & 0xff))));
		} else {
			// 8-bit samples are unsigned around 128.
			for (int i = 0; i < length; i++)
				maxAmplitude = Math.max(maxAmplitude, Math.abs((buffer[i] & 0xff) - 128) << 8);
		}
	}

	/**
	 * Writes the 44-byte RIFF/WAVE header at the start of the file. RandomAccessFile is big-endian,
	 * so each number is byte-reversed.
	 */
	private void writeHeader(int dataSize) throws IOException {
		file.seek(0);
		file.writeBytes("RIFF");
		file.writeInt(Integer.reverseBytes(36 + dataSize));
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1)); // PCM
		file.writeShort(Short.reverseBytes((short) channels));
		file.writeInt(Integer.reverseBytes(sampleRate));
		file.writeInt(Integer.reverseBytes(sampleRate * channels * bitsPerSample / 8));
		file.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
		file.writeShort(Short.reverseBytes((short) bitsPerSample));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes(dataSize));
		file.seek(file.length());
	}
}
