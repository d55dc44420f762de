/*
 * Runs two-way 8 kHz mono 16-bit voice for one RTP session. init stores the remote address, starts
 * an RtpAudioSender, opens an AudioTrack and starts a silence task that sends keep-alive packets
 * whenever the session is not running, until destroy. start sets running and launches a capture
 * task that records 320-sample frames, plays one queued incoming block per frame, encodes each
 * frame for codecId and sends it; stop clears running, which ends capture. The outer lock guards
 * sender, audioTrack and these state changes against destroy.
 */
package com.huawei.netopen.smarthome.rtspproxy.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.smarthome.rtspproxy.client.RtpAudioSender;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 客户端
 *
 */
public class RtpAudioSessionImpl implements RtpAudioSession {
	private static final String tag = RtpAudioSessionImpl.class.getSimpleName();
	private int codecId;

	private RecordSendTask sendTask;

	private RtpAudioSender sender;
	private InetAddress remoteAddress;
	private int remotePort;
	private AudioTrack audioTrack; // 播放器
	private final Object lock = new Object();
	private AtomicBoolean running = new AtomicBoolean(false);
	private AtomicBoolean destroyed = new AtomicBoolean(false);

	/**
	 * Holds at most 25 blocks of 40 ms, so about one second of incoming audio waits for the
	 * capture loop.
	 */
	private LinkedBlockingQueue<short[]> playQueue = new LinkedBlockingQueue<short[]>(25);

	public RtpAudioSessionImpl(int codecId) {
		this.codecId = codecId;
	}

	public void init(InetAddress address, int port) {
		this.remoteAddress = address;
		this.remotePort = port;
		startSender(address, port);
		int bufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// playback and the capture loop write to this track without a null check, so init must run
		// before either.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufSize * 2, AudioTrack.MODE_STREAM);
		audioTrack.play();
		SilenceSendTask send = new SilenceSendTask();
		send.start();
	}

	private void startSender(InetAddress address, int port) {
		synchronized (lock) {
			// After destroy, or once a sender exists, this does nothing, so the capture task's
			// call cannot make a second sender.
			if (sender == null && !destroyed.get()) {
				sender = new RtpAudioSender();
				sender.start(address.getHostAddress(), port, codecId);
			}
		}
	}

	public int getCodecId() {
		return codecId;
	}

	public int getSampleRate() {
		return 8000;
	}

	public String getName() {
		return codecId == RtpAudioFactory.PCMA ? "PCMA" : "PCMU";
	}

	public void start() {
		synchronized (lock) {
			if (!running.get()) {
				running.set(true);
				playQueue.clear(); // 之后的数据流播放前清空音频队列
				sendTask = new RecordSendTask();
				Logger.debug(tag, "create RtpSession: to connect to " + remoteAddress + ":" + remotePort + " using codec " + codecId);
				// Without init, remoteAddress is null and no capture task starts, though running
				// is still set.
				if (remoteAddress != null) {
					sendTask.start();
				}
			}
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		synchronized (lock) {
			// The capture loop sees running false on its next pass, exits and releases the
			// recorder, and the silence task resumes.
			running.set(false);
			playQueue.clear();
		}
	}

	/**
	 * 销毁pc流会话
	 */
	public void destroy() {
		synchronized (lock) {
			// Setting destroyed first ends both task loops; a send that then reaches the cleared
			// sender throws, ending capture and being logged by the silence task.
			destroyed.set(true);
			if (sender != null) {
				sender.stop();
				sender = null;
			}
			if (audioTrack != null) {
				audioTrack.release();
				audioTrack = null;
			}
		}
	}

	/**
	 * 收到PC流
	 */
	public void playback(short[] data) {
		synchronized (lock) {
			if (!destroyed.get()) {
				if (!running.get()) {
					audioTrack.write(data, 0, data.length);
				} else {
					// 以40ms的数据块缓存音频数据
					int nFrame = data.length / 320;
					for (int i = 0; i < nFrame; i++) {
						short[] block = Arrays.copyOfRange(data, i * 320, i * 320 + 320);
						boolean ok = playQueue.offer(block);
						if (!ok) {
							// The poll and the second offer run as log-call arguments, so they
							// evict the oldest block and retry regardless of logging; removing
							// these lines would drop that step.
							Logger.debug(tag, "playAudioDataQueue.poll() = " + String.valueOf(playQueue.poll()));
							Logger.debug(tag, "playAudioDataQueue.offer(recordBuffer) = " + String.valueOf(playQueue.offer(block)));
						}
					}
				}
			}
		}
	}

	/**
	 * 启动发送数据线程
	 */
	private final class RecordSendTask implements Runnable {
		private final Object lock = new Object();
		private int sampleRate = 8000;
		private int frameSize = 320;

		final void start() {
			ThreadUtils.execute(this);
		}

		public final void run() {
			synchronized (lock) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); // 提高录音线程优先级
				AudioEncoder encoder = RtpAudioFactory.createEncoder(codecId);
				// Both codecs return the input length, so every buffer here holds 320 samples, one
				// 40 ms frame, and output holds one byte per sample.
				int numberOfSamples = encoder.getSampleCount(frameSize);
				short[] input = new short[numberOfSamples];
				short[] recordBuffer = new short[numberOfSamples]; // 待编码的录音数据
				byte[] output = new byte[numberOfSamples];
				int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 3 / 2;
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
						minBufferSize);
				int readSizes = 0; // 从录音缓冲区读取的数据长度
				record.startRecording();
				try {
				// The first frame read is discarded before sending begins.
				record.read(input, 0, numberOfSamples);
				startSender(remoteAddress, remotePort);
				while (!destroyed.get() && running.get()) {
					// 录音
					int status = record.read(input, 0, numberOfSamples);
					// Negative error codes skip the frame; any other value is the number of
					// samples read.
					if (status >= 0) {
						for (int n = 0; n < status; n++) {
							// Doubles the recorded level, clamped to the short range.
							input[n] = (short) Math.max(Math.min(input[n] * 2, Short.MAX_VALUE), Short.MIN_VALUE);
						}

						readSizes = status;
					} else {
						continue;
					}
					// One queued incoming block is played per recorded frame, so playback is paced
					// by capture.
					short[] audioData = playQueue.poll();
					System.arraycopy(input, 0, recordBuffer, 0, readSizes);
					if (audioData != null) {
						Logger.error(tag, "noiseSuppress.process ");
						synchronized (RtpAudioSessionImpl.this.lock) {
							if (!destroyed.get()) {
								audioTrack.write(audioData, 0, audioData.length);
							}
						}
						
						Logger.error(tag, "acousticEchoCanceler.echoCancel");
					}
					// 编码
					encoder.encode(recordBuffer, readSizes, output, 0);

					try {
						sender.send(output);
					} catch (Exception e) {
						// The error is logged only while running; either way the loop ends and the
						// recorder is released.
						if (running.get()) {
							Logger.error(tag, "send error, stop sending", e);
						}
						break;
					}
				}
				} finally {
				// The recorder is stopped and released once the loop ends, including after a send
				// failure or an exception.
				record.stop();
				record.release();
				}
			}
		}
	}

	/**
	 * 解、编码静音包
	 */
	private final class SilenceSendTask implements Runnable {
		private final Object lock = new Object();
		private int frameSize = 320;

		public final void start() {
			Logger.debug(tag, "start Empty package");
			ThreadUtils.execute(this);
		}

		public final void run() {
			AudioEncoder encoder = RtpAudioFactory.createEncoder(codecId);
			int numberOfSamples = encoder.getSampleCount(frameSize);
			short[] empty = new short[numberOfSamples];
			byte[] output = new byte[numberOfSamples];
			Arrays.fill(empty, (short) 0);
			encoder.encode(empty, numberOfSamples, output, 0);
			int sleepInternal = 400;// 休眠时间数 单位ms
			int spinNum = 25;
			int spinCount = 0;
			while (!destroyed.get()) {
				synchronized (lock) {
					// Only idle sessions get keep-alives here, since the capture task sends while
					// running; each 400 ms tick sends an empty packet and every 25th sends the
					// silence frame.
					if (!running.get()) {
						spinCount++;
						try {
							if (spinCount >= spinNum) {
								// 约每10s发送一次静音包
								sender.send(output);
								spinCount = 0;
							} else {
								byte[] buf = new byte[] {};
								sender.send(buf);
							}
						} catch (Exception e) {
							Logger.error(tag, "", e);
						}
					}
				}
				try {
					// An interrupt is ignored, so this loop ends only when destroyed is set.
					TimeUnit.MILLISECONDS.sleep(sleepInternal);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
