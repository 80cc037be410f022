/*
 * Singleton that forwards panorama logo work to the shared StitchProcessor and turns its integer
 * result codes into booleans, where 0 means success.
 */
package com.velvilix.camera.photoprocessor;

import com.bralelor.camera.library.processing.StitchProcessor;

/** 全景Logo处理类。 */

public class HZPanoLogoProcessor {

    private static HZPanoLogoProcessor sharedInstance;

    /** Logo处理引擎。 */
    private StitchProcessor logoEngine;

    /** 获得实例。 */
    public static HZPanoLogoProcessor sharedProcessor() {
        // The check and the creation both sit inside the class lock, so concurrent first calls
        // still create one instance.
        synchronized (HZPanoLogoProcessor.class) {
            if (HZPanoLogoProcessor.sharedInstance == null) {
                HZPanoLogoProcessor.sharedInstance = new HZPanoLogoProcessor();
            }
        }
        return HZPanoLogoProcessor.sharedInstance;
    }

    private HZPanoLogoProcessor() {
        this.logoEngine = StitchProcessor.getInstance();
    }

    public boolean addLogoForPanoramaImage(String imageFilePath,
                                           String destImageFilePath, String logoFilePath) {
        int errorCode = this.logoEngine.addLogoToImage(imageFilePath, destImageFilePath, logoFilePath);
        return errorCode == 0;
    }

    public boolean transferLogo(String inputFile, String outputFile) {
        // Builds a deformed logo from inputFile, with its width taken from CalibrationSize.k8000
        // and a fixed gray parameter. Any non-zero engine code returns false.
        int logoWidth = CalibrationSize.k8000.getSize();
        int logoGray = 15;
        int errorCode = logoEngine.genDeformedLogo(inputFile, outputFile, logoWidth, logoGray);
        return errorCode == 0;
    }

}
