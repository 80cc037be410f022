/*
 * Declares no members, so implementing it adds no behaviour or obligations.
 */
package com.velvilix.camera.photoprocessor;

public interface ProcessorCallback {
}
