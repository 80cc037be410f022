package com.bralelor.camera.library.processing;

/**
 * Marker interface.
 */
public interface ProcessorMarker {
}
