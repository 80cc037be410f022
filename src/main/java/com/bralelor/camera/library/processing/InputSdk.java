package com.bralelor.camera.library.processing;

import com.velvilix.cpdemo.CommonJNIInterface;

/**
 * Access to the InputSDK version query.
 *
 * <p>Usage:</p>
 * <pre>
 * int version = InputSdk.getInstance().getSdkVersion(filePath);
 * </pre>
 */
public class InputSdk {

	/**
	 * Assigned only inside getInstance under the class lock.
	 */
	public static InputSdk instance = null;

	/**
	 * Get the singleton instance of InputSdk.
	 *
	 * Thread-safe: uses synchronized block for instance creation.
	 *
	 * @return the InputSdk instance
	 */
	public static InputSdk getInstance() {
		synchronized (InputSdk.class) {
			if (null == instance) {
				instance = new InputSdk();
			}
		}
		return instance;
	}

	/**
	 * filePath goes straight to native code, and its return value is passed back unchanged.
	 */
	public int getSdkVersion(String filePath) {
		return CommonJNIInterface.InputsdkVersion(filePath);
	}
}
