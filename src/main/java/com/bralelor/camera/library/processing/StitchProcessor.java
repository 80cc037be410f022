package com.bralelor.camera.library.processing;

import com.velvilix.cpdemo.CommonJNIInterface;

/**
 * Wrapper around the native stitching/unpacking APIs in {@link com.velvilix.cpdemo.CommonJNIInterface}. Entry point to:
 * - Unpack chart packages
 * - Stitch images
 * - Manage preview correction and preview stitching
 * - Configure the preview and stitch mode flags
 * - Query preview stitch widths and generate or add logos
 */
public class StitchProcessor {

	/**
	 * Output width/height returned by the preview correction initialization
	 */
	public static class PreviewSize {
		public int width;
		public int height;
		public PreviewSize(final int newWidth, final int newHeight) {
			width = newWidth;
			height = newHeight;
		}
	}

	// Preview mode flag passed to the native stitcher: 0 or 1
	public int previewMode = 0;
	// Stitch mode flag passed to the native stitcher: 0 or 1
	public int stitchMode = 0;

	/**
	 * Assigned only inside getInstance under the class lock.
	 */
	public static StitchProcessor instance = null;
	/**
	 * Get singleton instance of StitchProcessor.
	 * @return singleton StitchProcessor instance (guaranteed non-null)
	 */
	public static StitchProcessor getInstance() {
		synchronized (StitchProcessor.class) {
			if (null == instance) {
				instance = new StitchProcessor();
			}
		}
		return instance;
	}

	/**
	 * Constructor: sets both the preview and stitch mode flags to 0.
	 */
	public StitchProcessor() {
		// Flags start at 0. getInstance builds only one instance, so later changes on the
		// singleton persist. Other instances made with this public constructor keep their own
		// flags.
		setPreviewMode(false);
		setStitchMode(false);
	}

	/**
	 * Initialize stitching.
	 *
	 * @param cachePath first path passed to the native SDK
	 * @param tempPath second path passed to the native SDK
	 * @return native status code
	 */
	public int initStitch(final String cachePath, final String tempPath) {
		return CommonJNIInterface.InitStitch(cachePath, tempPath);
	}

	/**
	 * Unpack a 2K or 3K chart package.
	 *
	 * @param srcPath source path
	 * @param dstPath destination path
	 * @param previewFlag flag passed to the native SDK
	 * @return native status code
	 */
	public int unpackChart2k3k(final String srcPath, final String dstPath, final int previewFlag) {
		return CommonJNIInterface.JieYaChart2k3k(srcPath, dstPath, previewFlag);
	}

	/**
	 * Generate a deformed logo image.
	 *
	 * The last native argument is computed as ratio * panoramaWidth / 360.
	 *
	 * @param logoPath source logo path
	 * @param outPath output path
	 * @param panoramaWidth width passed to the native SDK
	 * @param ratio value scaled by panoramaWidth / 360
	 * @return native status code
	 */
	public int genDeformedLogo(final String logoPath, final String outPath, final int panoramaWidth, final int ratio) {
		// Multiplies before dividing so integer division keeps precision: ratio 10 and width 7200
		// give 72000 / 360 = 200, while 10 / 360 first would give 0. The int product wraps if it
		// exceeds Integer.MAX_VALUE.
		return CommonJNIInterface.GenBianXingLogoTu(logoPath, outPath, panoramaWidth, (ratio * panoramaWidth)/360);
	}

	/**
	 * Add a logo to an image.
	 *
	 * @param panoramaPath path to the image
	 * @param logoPath path to the logo image
	 * @param outPath output path
	 * @return native status code
	 */
	public int addLogoToImage(final String panoramaPath, final String logoPath, final String outPath) {
		return CommonJNIInterface.ImageAddLogo(panoramaPath, logoPath, outPath);
	}

	/**
	 * Unpack an 8K2K chart package.
	 *
	 * @param sourcePath source path
	 * @param destPath destination path
	 * @param markInfo string passed to the native SDK
	 * @param height value passed to the native SDK
	 * @param width value passed to the native SDK
	 * @param ratio value passed to the native SDK
	 * @return native status code
	 */
	public int unpackChart8k2k(final String sourcePath, final String destPath, final String markInfo,
							   final int height, final int width, final int ratio) {
		return CommonJNIInterface.JieYaChart8K2K(sourcePath, destPath, markInfo, height, width, ratio);
	}

	/**
	 * Stitch the files in a directory using the current preview and stitch mode flags.
	 *
	 * @param filesPath path passed to the native stitcher
	 * @param isPreview preview flag: passed as 1 when true, 0 when false
	 * @param callback registered as the progress callback before stitching
	 * @return native result
	 */
	public int stitchPicture(final String filesPath, final boolean isPreview, ProgressCallback callback) {
		// Replaces any earlier callback and stays registered after this returns, until
		// clearUnpackCallback or releaseStitch sets it to null.
		CommonJNIInterface.setUnpackProgressCallback(callback);
		if (isPreview) {
			// previewMode and stitchMode are read at call time, so set them before calling this
			// method.
			return CommonJNIInterface.StitchAPic(filesPath, 1, previewMode, stitchMode);
		}
		return CommonJNIInterface.StitchAPic(filesPath, 0, previewMode, stitchMode);
	}

	/**
	 * Initialize the preview correction pipeline.
	 *
	 * @param logoPath path passed to the native SDK
	 * @return PreviewSize with output width/height on success, null if the native call returned non-zero
	 */
	public PreviewSize startCorrectPreview(String logoPath) {
		// The native call fills width at index 0 and height at index 1. They are read only when it
		// returns 0.
		final int[] resolution = new int[2];
		int ret = CommonJNIInterface.InitCorrectPreview(logoPath, resolution);
		if (ret == 0) {
			return new PreviewSize(resolution[0], resolution[1]);
		}
		// Any non-zero native status gives null, so callers must check before using the size.
		return null;
	}

	/**
	 * Set the stitch mode flag.
	 *
	 * @param mode true sets the flag to 1, false to 0
	 */
	public void setStitchMode(final boolean mode) {
		// Only 0 or 1 ever reach the native stitcher through this setter.
		if (mode) {
			stitchMode = 1;
		} else {
			stitchMode = 0;
		}
	}

	/**
	 * Process a single frame through the preview correction pipeline.
	 *
	 * Call startCorrectPreview() first.
	 *
	 * @param frame frame data
	 * @return corrected frame data
	 */
	public byte[] correctPreviewProcess(final byte[] frame) {
		return CommonJNIInterface.CorrectPreviewProcess(frame);
	}

	/**
	 * Stitch preview image data.
	 *
	 * @param framePack frame data
	 * @param packSize value passed to the native SDK
	 * @return stitched image data
	 */
	public byte[] stitchPreviewImage(final byte[] framePack, final int packSize) {
		return CommonJNIInterface.PreviewIMGStitch(framePack, packSize);
	}

	/**
	 * initStitchPreview: input 1 photo path
	 * @param filesPath first photo path
	 * @return native status code
	 */
	public int initStitchPreview(final String filesPath) {
		return CommonJNIInterface.InitStitchPreview(filesPath);
	}

	/**
	 * queryFourWidthOfPreviewStitch：query four widths of preview stitch
	 * @return int[] four widths
	 */
	public int[] getPreviewStitchWidths() {
		// The array is created here with 4 entries. The native return value is not used, and
		// entries it does not write stay 0.
		int[] arrValue = new int[4];
		CommonJNIInterface.QueryFourWidthOfPreviewStitch(arrValue);
		return arrValue;
	}

	/**
	 * Query current progress of the unpacking operation.
	 *
	 * @return progress as reported by the native SDK
	 */
	public int getUnpackProgress() {
		return CommonJNIInterface.JieYaChartProgress();
	}

	/**
	 * Set the preview mode flag.
	 *
	 * @param mode true for preview mode (mode=1), false for mode=0
	 */
	public void setPreviewMode(final boolean mode) {
		if (mode) {
			previewMode = 1;
		} else {
			previewMode = 0;
		}
	}

	/**
	 * Release the preview correction pipeline.
	 */
	public void releaseCorrectPreview() {
		CommonJNIInterface.ReleaseCorrectPreview();
	}

	/**
	 * Release the stitch preview pipeline.
	 */
	public void releaseStitchPreview() {
		CommonJNIInterface.ReleaseStitchPreview();
	}

	/**
	 * Clear progress callback without releasing stitch resources.
	 */
	public void clearUnpackCallback() {
		// Native stitch resources stay allocated. stitchPicture registers a new callback on each
		// call anyway.
		CommonJNIInterface.setUnpackProgressCallback(null);
	}

	/**
	 * Clear progress callback and release stitch resources.
	 */
	public void releaseStitch() {
		// The callback is cleared first, so it is detached even if ReleaseStitch throws.
		CommonJNIInterface.setUnpackProgressCallback(null);
		CommonJNIInterface.ReleaseStitch();
	}

	/**
	 * Set the preview output image to black.
	 */
	public void setPreviewBlackColor() {
		CommonJNIInterface.PreviewOutPutImgSetBlackColor();
	}

	/**
	 * Query MosaicSDK version.
	 *
	 * @return SDK version number as integer
	 */
	public int getMosaicSdkVersion() {
		return CommonJNIInterface.MosaicSDKVersion();
	}
}
