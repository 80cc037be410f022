/*
 * Wraps one native record describing a downloadable file: its address, port, length and SHA-256
 * string. The Java object holds only the native address and a flag saying whether it owns that
 * memory, and every getter and setter forwards that address to a JNI call. delete() frees the
 * native record only when owned, then zeroes the address, and finalize() routes through it, so
 * accessors are only meaningful before delete() runs.
 */
package com.lansaren.rsdevicecontroller;

public class RsFileDownloadServiceFileInfo {
  /**
   * True means this wrapper is responsible for freeing the native record; public, so other code
   * can change it directly.
   */
  public transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public RsFileDownloadServiceFileInfo(long swigCPtr, boolean swigCMemOwn) {
    this.swigCMemOwn = swigCMemOwn;
    this.swigCPtr = swigCPtr;
  }

  /**
   * A null wrapper maps to address 0, so native calls receive a null pointer rather than a Java
   * exception here.
   */
  public static long getCPtr(RsFileDownloadServiceFileInfo info) {
    long l;
    if (info == null) {
      l = 0L;
    } else {
      l = info.swigCPtr;
    } 
    return l;
  }

  /**
   * Clears ownership before calling delete(), so delete() only zeroes this wrapper's pointer and
   * the returned address stays valid for the new owner; a wrapper that does not own its memory
   * throws instead.
   */
  public static long swigRelease(RsFileDownloadServiceFileInfo info) {
    long l;
    if (info != null) {
      if (info.swigCMemOwn) {
        l = info.swigCPtr;
        info.swigCMemOwn = false;
        info.delete();
      } else {
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      } 
    } else {
      l = 0L;
    } 
    return l;
  }

  /**
   * Synchronized so a direct call and the finalizer cannot both reach the native free; ownership
   * is cleared before freeing, so a second call does nothing.
   */
  public synchronized void delete() {
    long l = this.swigCPtr;
    if (l != 0L) {
      if (this.swigCMemOwn) {
        this.swigCMemOwn = false;
        RsDeviceControllerModuleJNI.delete_RsFileDownloadServiceFileInfo(l);
      } 
      this.swigCPtr = 0L;
    } 
  }

  @Override
  public void finalize() {
    delete();
  }

  public String getAddress() {
    return RsDeviceControllerModuleJNI.RsFileDownloadServiceFileInfo_address_get(this.swigCPtr, this);
  }

  public long getLength() {
    return RsDeviceControllerModuleJNI.RsFileDownloadServiceFileInfo_length_get(this.swigCPtr, this);
  }

  public int getPort() {
    return RsDeviceControllerModuleJNI.RsFileDownloadServiceFileInfo_port_get(this.swigCPtr, this);
  }

  public String getSha256() {
    return RsDeviceControllerModuleJNI.RsFileDownloadServiceFileInfo_sha256_get(this.swigCPtr, this);
  }

  public void setAddress(String address) {
    RsDeviceControllerModuleJNI.RsFileDownloadServiceFileInfo_address_set(this.swigCPtr, this, address);
  }

  public void setLength(long length) {
    RsDeviceControllerModuleJNI.RsFileDownloadServiceFileInfo_length_set(this.swigCPtr, this, length);
  }

  public void setPort(int port) {
    RsDeviceControllerModuleJNI.RsFileDownloadServiceFileInfo_port_set(this.swigCPtr, this, port);
  }

  public void setSha256(String sha256) {
    RsDeviceControllerModuleJNI.RsFileDownloadServiceFileInfo_sha256_set(this.swigCPtr, this, sha256);
  }

  /**
   * Allocates a fresh native record and marks this wrapper as its owner.
   */
  public RsFileDownloadServiceFileInfo() {
    this(RsDeviceControllerModuleJNI.new_RsFileDownloadServiceFileInfo(), true);
  }
}
