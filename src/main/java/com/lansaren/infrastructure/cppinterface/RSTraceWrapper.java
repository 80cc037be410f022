/*
 * Routes tracing calls from Java to a native trace object, marking scopes (begin, end, events,
 * custom dimensions) and scans by name and module. Each operation has an overload that also takes
 * a sequence id, which selects the second native entry point. A shared native instance is reached
 * through sharedInstance(), whose wrappers never free it, while the public constructor creates an
 * owned native object. Standard scope names come from static getters, and a registered callback
 * receives scope notifications from the native side.
 */
package com.lansaren.infrastructure.cppinterface;

public class RSTraceWrapper {
  /**
   * Native address of the trace object; 0 after delete().
   */
  private transient long swigCPtr;
  /**
   * Wrappers from sharedInstance() start with this false, so deleting them never frees the shared
   * object.
   */
  private transient boolean swigCMemOwn;

  public RSTraceWrapper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RSTraceWrapper obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  public void finalize() {
    delete();
  }

  /**
   * Synchronized and clears the flag before the native free, so one native object is freed at most
   * once per wrapper.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AlignerWrapperModuleJNI.delete_RSTraceWrapper(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static RSTraceWrapper sharedInstance() {
    long cPtr = AlignerWrapperModuleJNI.RSTraceWrapper_sharedInstance();
    // Each call creates a new wrapper that does not own the shared native pointer. A 0 pointer
    // maps to null.
    return (cPtr == 0) ? null : new RSTraceWrapper(cPtr, false);
  }

  /**
   * Overload without a sequence id; the seq_id variants below call a separate native entry point.
   */
  public void beginScope(String name, String module, String param) {
    AlignerWrapperModuleJNI.RSTraceWrapper_beginScope__SWIG_0(swigCPtr, this, name, module, param);
  }

  /**
   * result is passed as an int status code with an accompanying error string for the scope being
   * closed.
   */
  public void endScope(String name, String module, int result, String error) {
    AlignerWrapperModuleJNI.RSTraceWrapper_endScope__SWIG_0(swigCPtr, this, name, module, result, error);
  }

  public void scopeEvent(String name, String module, String param) {
    AlignerWrapperModuleJNI.RSTraceWrapper_scopeEvent__SWIG_0(swigCPtr, this, name, module, param);
  }

  /**
   * beginScan and endScan have no seq_id variants and are called on the native object without
   * scope names.
   */
  public void beginScan(String append, String subname, String protocolVersion) {
    AlignerWrapperModuleJNI.RSTraceWrapper_beginScan(swigCPtr, this, append, subname, protocolVersion);
  }

  public void endScan() {
    AlignerWrapperModuleJNI.RSTraceWrapper_endScan(swigCPtr, this);
  }

  public void scopeSetCustomDimension1(String name, String module, String value) {
    AlignerWrapperModuleJNI.RSTraceWrapper_scopeSetCustomDimension1__SWIG_0(swigCPtr, this, name, module, value);
  }

  public void scopeSetCustomDimension2(String name, String module, String value) {
    AlignerWrapperModuleJNI.RSTraceWrapper_scopeSetCustomDimension2__SWIG_0(swigCPtr, this, name, module, value);
  }

  /**
   * Passes both the callback's native address and the Java object; a null callback passes address
   * 0.
   */
  public void setCallback(RSTraceWrapperCallback callback) {
    AlignerWrapperModuleJNI.RSTraceWrapper_setCallback(swigCPtr, this, RSTraceWrapperCallback.getCPtr(callback), callback);
  }

  /**
   * The static getters return the scope names defined natively, so Java callers can use the same
   * strings for name arguments.
   */
  public static String getScopeNameShoot() {
    return AlignerWrapperModuleJNI.RSTraceWrapper_getScopeNameShoot();
  }

  public static String getScopeNameDepth() {
    return AlignerWrapperModuleJNI.RSTraceWrapper_getScopeNameDepth();
  }

  public static String getScopeNamePano() {
    return AlignerWrapperModuleJNI.RSTraceWrapper_getScopeNamePano();
  }

  public static String getScopeNameAlign() {
    return AlignerWrapperModuleJNI.RSTraceWrapper_getScopeNameAlign();
  }

  public static String getScopeNamePointcloud() {
    return AlignerWrapperModuleJNI.RSTraceWrapper_getScopeNamePointcloud();
  }

  /**
   * Same as beginScope above, plus seq_id, which is passed as a long.
   */
  public void beginScope(String name, String module, long seq_id, String param) {
    AlignerWrapperModuleJNI.RSTraceWrapper_beginScope__SWIG_1(swigCPtr, this, name, module, seq_id, param);
  }

  public void endScope(String name, String module, long seq_id, int result, String error) {
    AlignerWrapperModuleJNI.RSTraceWrapper_endScope__SWIG_1(swigCPtr, this, name, module, seq_id, result, error);
  }

  public void scopeEvent(String name, String module, long seq_id, String param) {
    AlignerWrapperModuleJNI.RSTraceWrapper_scopeEvent__SWIG_1(swigCPtr, this, name, module, seq_id, param);
  }

  public void scopeSetCustomDimension1(String name, String module, long seq_id, String value) {
    AlignerWrapperModuleJNI.RSTraceWrapper_scopeSetCustomDimension1__SWIG_1(swigCPtr, this, name, module, seq_id, value);
  }

  public void scopeSetCustomDimension2(String name, String module, long seq_id, String value) {
    AlignerWrapperModuleJNI.RSTraceWrapper_scopeSetCustomDimension2__SWIG_1(swigCPtr, this, name, module, seq_id, value);
  }

  /**
   * Changes only the Java flag and makes no native call; setting it true on a shared-instance
   * wrapper would make delete() free the shared object.
   */
  public void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  /**
   * Creates a native object this wrapper owns, unlike the non-owning wrappers returned by
   * sharedInstance().
   */
  public RSTraceWrapper() {
    this(AlignerWrapperModuleJNI.new_RSTraceWrapper(), true);
  }

}
