package com.pelvevex.libs.utils;

public class AACEncoder {
	static {
		System.loadLibrary("aac-encoder");
	}

	/**
	 * <p>
	 * Init encoder
	 * </p>
	 * 
	 * @param sample_rate
	 *            sample rate
	 * @param channel_count
	 *            channels count
	 * @param bit_rate
	 *            bit rate
	 * @param bit_width
	 *            bit width
	 * @param output_file
	 *            aac encoded file
	 */
	public native void init(int sample_rate, int channel_count, int bit_rate,
			int bit_width, String output_file);

	/**
	 * <p>
	 * Encode raw audio
	 * </p>
	 * 
	 * @param buffer
	 *            raw audio array
	 */
	public native void encode(byte[] buffer);

	/**
	 * <p>
	 * close encoder
	 * </p>
	 */
	public native void uninit();
}
