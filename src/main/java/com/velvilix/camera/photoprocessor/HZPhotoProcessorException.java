package com.velvilix.camera.photoprocessor;

/**
 * The photo processor cannot serve the request (for example it is bound to another device).
 */
public class HZPhotoProcessorException extends Exception {

    public HZPhotoProcessorException(String message) {
        super(message);
    }
}
