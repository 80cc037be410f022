package com.bralelor.camera.library.processing;

import com.bralelor.camera.library.command2.ByteUtils;
import com.velvilix.cpdemo.CommonJNIInterface;

/**
 * Reads EXIF metadata from a file through JNI, returning the metadata as a JSON string.
 *
 * Usage: `ExifProcessor.getInstance().getExifInfo(filePath, ExifFormat.kSimple)`.
 */
public class ExifProcessor {
	/**
	 * Output format options for EXIF metadata extraction
	 */
	public enum ExifFormat {
		/**
		 * Sent to native code as 1 or 2; changing these numbers changes what is requested.
		 */
		kSimple(1),
		kDetail(2);

		private final int mValue;
		ExifFormat(final int newMValue) { mValue = newMValue; }
		public int getValue() { return mValue; }
	}

	/**
	 * Assigned only inside getInstance under the class lock, so one instance is created there no
	 * matter how many threads call it.
	 */
	public static ExifProcessor instance = null;

	/**
	 * Get singleton instance of ExifProcessor
	 * Thread-safe: uses synchronized block for instance creation
	 *
	 * @return ExifProcessor instance (never null)
	 */
	public static ExifProcessor getInstance() {
		synchronized (ExifProcessor.class) {
			if (null == instance) {
				instance = new ExifProcessor();
			}
		}
		return instance;
	}

	/**
	 * Extract EXIF metadata from a file in the specified format
	 *
	 * @param filePath path to the file
	 * @param format output format
	 * @return EXIF data as JSON string
	 */
	public String getExifInfo(String filePath, ExifFormat format) {
		// A null format throws NullPointerException here, before any native call.
		return ByteUtils.toUtf8String(CommonJNIInterface.GetExifWithJsonFormat(filePath, format.getValue()));
	}
}
