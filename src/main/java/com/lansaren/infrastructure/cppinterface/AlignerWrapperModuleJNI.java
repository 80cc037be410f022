/*
 * Declares the native entry points through which Java code drives a native aligner, a native
 * tracing facility, a set of native vector containers and several native record types. Each
 * instance-level call takes the native object's address as a long, followed by the Java wrapper
 * that holds that address, and each object-valued argument is passed the same way. Calls from
 * native code back into Java arrive through the three static SwigDirector_ methods near the end,
 * which forward to the Java callback object they are given. The static initializer runs
 * swig_module_init once, when the class is initialized, so the native library must already be
 * loaded before any member is first touched; otherwise the first native call fails with
 * UnsatisfiedLinkError.
 */
package com.lansaren.infrastructure.cppinterface;

/**
 * Every member is static, and the class keeps no Java-side state, so the shared state lives in the
 * native objects whose addresses are passed in and returned.
 */
public class AlignerWrapperModuleJNI {
   /**
    * Links the Java callback object obj to the native object at address cptr, so that native calls
    * on that object can reach Java; mem_own and weak_global are passed through as given, and their
    * meaning is settled on the native side.
    */
   public final static native void RSAlignerWrapperCallback_director_connect(RSAlignerWrapperCallback obj, long cptr, boolean mem_own, boolean weak_global);
   /**
    * Passes take_or_release to the native side for the callback at cptr; the same obj and cptr
    * pair as in director_connect is expected.
    */
   public final static native void RSAlignerWrapperCallback_change_ownership(RSAlignerWrapperCallback obj, long cptr, boolean take_or_release);
   /**
    * In this pair, jarg1 is the address of the native callback and jarg1_ is its Java wrapper,
    * while jarg2 and jarg2_ are the address and wrapper of the camera-pose vector; passing each
    * wrapper as an argument keeps it reachable for as long as the native call runs.
    */
   public final static native void RSAlignerWrapperCallback_matHasUpdate(long jarg1, RSAlignerWrapperCallback jarg1_, long jarg2, StdVectorCameraPose jarg2_);
   /**
    * Takes exactly the same arguments as matHasUpdate above but has its own native entry point, so
    * the two can be routed to different native code.
    */
   public final static native void RSAlignerWrapperCallback_matHasUpdateSwigExplicitRSAlignerWrapperCallback(long jarg1, RSAlignerWrapperCallback jarg1_, long jarg2, StdVectorCameraPose jarg2_);
   /**
    * Returns the address of a new native callback object as a long; that address is the value
    * later passed as jarg1 here and finally to delete_RSTraceWrapperCallback or
    * delete_RSAlignerWrapperCallback.
    */
   public final static native long new_RSAlignerWrapperCallback();
   /**
    * Frees the native object at jarg1; after this the address must not be passed to any other
    * method here, since it no longer names a live object.
    */
   public final static native void delete_RSAlignerWrapperCallback(long jarg1);
   public final static native void RSTraceWrapperCallback_director_connect(RSTraceWrapperCallback obj, long cptr, boolean mem_own, boolean weak_global);
   public final static native void RSTraceWrapperCallback_change_ownership(RSTraceWrapperCallback obj, long cptr, boolean take_or_release);
   /**
    * The trailing String, String, int, String arguments have the same shape as the arguments of
    * RSTraceWrapper_endScope__SWIG_0, apart from that method's leading object pair.
    */
   public final static native void RSTraceWrapperCallback_onScopeError(long jarg1, RSTraceWrapperCallback jarg1_, String jarg2, String jarg3, int jarg4, String jarg5);
   public final static native void RSTraceWrapperCallback_onScopeErrorSwigExplicitRSTraceWrapperCallback(long jarg1, RSTraceWrapperCallback jarg1_, String jarg2, String jarg3, int jarg4, String jarg5);
   /**
    * The three String arguments have the same shape as RSTraceWrapper_beginScope__SWIG_0 and
    * scopeEvent__SWIG_0.
    */
   public final static native void RSTraceWrapperCallback_onSendScope(long jarg1, RSTraceWrapperCallback jarg1_, String jarg2, String jarg3, String jarg4);
   public final static native void RSTraceWrapperCallback_onSendScopeSwigExplicitRSTraceWrapperCallback(long jarg1, RSTraceWrapperCallback jarg1_, String jarg2, String jarg3, String jarg4);
   public final static native long new_RSTraceWrapperCallback();
   public final static native void delete_RSTraceWrapperCallback(long jarg1);
   /**
    * These five scope-name getters are static on the native side: no instance address is passed,
    * and each returns a Java String directly.
    */
   public final static native String RSTraceWrapper_getScopeNameAlign();
   public final static native String RSTraceWrapper_getScopeNameShoot();
   public final static native String RSTraceWrapper_getScopeNameDepth();
   public final static native String RSTraceWrapper_getScopeNamePano();
   public final static native String RSTraceWrapper_getScopeNamePointcloud();
   /**
    * Returns the address of an RSTraceWrapper instance with no arguments, while new_RSTraceWrapper
    * below returns a fresh one, so callers can obtain an instance address either way.
    */
   public final static native long RSTraceWrapper_sharedInstance();
   /**
    * Installs the callback at jarg2 on the trace instance at jarg1; both addresses travel with
    * their Java wrappers.
    */
   public final static native void RSTraceWrapper_setCallback(long jarg1, RSTraceWrapper jarg1_, long jarg2, RSTraceWrapperCallback jarg2_);
   public final static native long new_RSTraceWrapper();
   /**
    * Takes three strings, while the matching endScan below takes only the instance pair.
    */
   public final static native void RSTraceWrapper_beginScan(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, String jarg4);
   /**
    * The __SWIG_0 forms of scopeEvent, both custom-dimension setters, beginScope and endScope take
    * only strings (plus an int for endScope); each __SWIG_1 form below inserts one extra long just
    * before the final String.
    */
   public final static native void RSTraceWrapper_scopeEvent__SWIG_0(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, String jarg4);
   public final static native void RSTraceWrapper_scopeSetCustomDimension1__SWIG_0(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, String jarg4);
   public final static native void RSTraceWrapper_scopeSetCustomDimension2__SWIG_0(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, String jarg4);
   public final static native void RSTraceWrapper_beginScope__SWIG_0(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, String jarg4);
   /**
    * The int sits between the second and the last String; in endScope__SWIG_1 it moves one place
    * right, after the added long.
    */
   public final static native void RSTraceWrapper_endScope__SWIG_0(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, int jarg4, String jarg5);
   public final static native void RSTraceWrapper_endScan(long jarg1, RSTraceWrapper jarg1_);
   /**
    * The extra long jarg4 is a plain value here, not an object address, because no wrapper object
    * follows it.
    */
   public final static native void RSTraceWrapper_scopeEvent__SWIG_1(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, long jarg4, String jarg5);
   public final static native void RSTraceWrapper_scopeSetCustomDimension1__SWIG_1(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, long jarg4, String jarg5);
   public final static native void RSTraceWrapper_scopeSetCustomDimension2__SWIG_1(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, long jarg4, String jarg5);
   public final static native void RSTraceWrapper_beginScope__SWIG_1(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, long jarg4, String jarg5);
   /**
    * Argument order is String, String, long, int, String after the instance pair, so the long and
    * the int must not be swapped when calling.
    */
   public final static native void RSTraceWrapper_endScope__SWIG_1(long jarg1, RSTraceWrapper jarg1_, String jarg2, String jarg3, long jarg4, int jarg5, String jarg6);
   public final static native void delete_RSTraceWrapper(long jarg1);
   /**
    * FloatVector can be built three ways: empty (__SWIG_0), from another FloatVector given as
    * address and wrapper (__SWIG_1), or from an int and a float (__SWIG_2).
    */
   public final static native long new_FloatVector__SWIG_0();
   public final static native long new_FloatVector__SWIG_1(long jarg1, FloatVector jarg1_);
   /**
    * Returns the element count as a Java int, so the count can be no larger than
    * Integer.MAX_VALUE.
    */
   public final static native int FloatVector_doSize(long jarg1, FloatVector jarg1_);
   /**
    * __SWIG_0 adds only a value, while __SWIG_1 takes an int index first and then the value.
    */
   public final static native void FloatVector_doAdd__SWIG_0(long jarg1, FloatVector jarg1_, float jarg2);
   public final static native void FloatVector_doAdd__SWIG_1(long jarg1, FloatVector jarg1_, int jarg2, float jarg3);
   /**
    * Returns the removed element as a float; the same remove/get/set trio in the other vector
    * families returns the element type of that family.
    */
   public final static native float FloatVector_doRemove(long jarg1, FloatVector jarg1_, int jarg2);
   public final static native float FloatVector_doGet(long jarg1, FloatVector jarg1_, int jarg2);
   /**
    * Returns a float as well as storing jarg3 at index jarg2.
    */
   public final static native float FloatVector_doSet(long jarg1, FloatVector jarg1_, int jarg2, float jarg3);
   /**
    * Takes two int indices bounding the range to remove.
    */
   public final static native void FloatVector_doRemoveRange(long jarg1, FloatVector jarg1_, int jarg2, int jarg3);
   public final static native long new_FloatVector__SWIG_2(int jarg1, float jarg2);
   /**
    * doCapacity and doReserve expose the native vector's capacity, which is separate from the size
    * reported by doSize.
    */
   public final static native int FloatVector_doCapacity(long jarg1, FloatVector jarg1_);
   public final static native void FloatVector_doReserve(long jarg1, FloatVector jarg1_, int jarg2);
   /**
    * isEmpty and clear take only the vector's address and wrapper.
    */
   public final static native boolean FloatVector_isEmpty(long jarg1, FloatVector jarg1_);
   public final static native void FloatVector_clear(long jarg1, FloatVector jarg1_);
   public final static native void delete_FloatVector(long jarg1);
   /**
    * Int64Vector elements cross as Java long, so in this family a long is an element value except
    * for the first argument and the addresses returned by the constructors; for example,
    * Int64Vector_doGet(p, v, 0) returns the stored number, whereas StdVectorCameraPose_doGet(p, v,
    * 0) returns an address.
    */
   public final static native long new_Int64Vector__SWIG_0();
   public final static native long new_Int64Vector__SWIG_1(long jarg1, Int64Vector jarg1_);
   public final static native int Int64Vector_doSize(long jarg1, Int64Vector jarg1_);
   /**
    * Here jarg2 is the element to add, not an address, because no wrapper object follows it.
    */
   public final static native void Int64Vector_doAdd__SWIG_0(long jarg1, Int64Vector jarg1_, long jarg2);
   public final static native void Int64Vector_doAdd__SWIG_1(long jarg1, Int64Vector jarg1_, int jarg2, long jarg3);
   public final static native long Int64Vector_doRemove(long jarg1, Int64Vector jarg1_, int jarg2);
   public final static native long Int64Vector_doGet(long jarg1, Int64Vector jarg1_, int jarg2);
   public final static native long Int64Vector_doSet(long jarg1, Int64Vector jarg1_, int jarg2, long jarg3);
   public final static native void Int64Vector_doRemoveRange(long jarg1, Int64Vector jarg1_, int jarg2, int jarg3);
   /**
    * Takes an int count-like argument and a long element value, mirroring new_FloatVector__SWIG_2.
    */
   public final static native long new_Int64Vector__SWIG_2(int jarg1, long jarg2);
   public final static native int Int64Vector_doCapacity(long jarg1, Int64Vector jarg1_);
   public final static native void Int64Vector_doReserve(long jarg1, Int64Vector jarg1_, int jarg2);
   public final static native boolean Int64Vector_isEmpty(long jarg1, Int64Vector jarg1_);
   public final static native void Int64Vector_clear(long jarg1, Int64Vector jarg1_);
   public final static native void delete_Int64Vector(long jarg1);
   /**
    * Int32Vector elements are Java int, so the index and the element share a type and argument
    * order matters: doAdd__SWIG_1 is index then value, and doSet is index then value.
    */
   public final static native long new_Int32Vector__SWIG_0();
   public final static native long new_Int32Vector__SWIG_1(long jarg1, Int32Vector jarg1_);
   public final static native int Int32Vector_doSize(long jarg1, Int32Vector jarg1_);
   public final static native void Int32Vector_doAdd__SWIG_0(long jarg1, Int32Vector jarg1_, int jarg2);
   public final static native void Int32Vector_doAdd__SWIG_1(long jarg1, Int32Vector jarg1_, int jarg2, int jarg3);
   public final static native int Int32Vector_doRemove(long jarg1, Int32Vector jarg1_, int jarg2);
   public final static native int Int32Vector_doGet(long jarg1, Int32Vector jarg1_, int jarg2);
   public final static native int Int32Vector_doSet(long jarg1, Int32Vector jarg1_, int jarg2, int jarg3);
   public final static native void Int32Vector_doRemoveRange(long jarg1, Int32Vector jarg1_, int jarg2, int jarg3);
   /**
    * Both arguments are int here, so swapping them compiles but passes different values.
    */
   public final static native long new_Int32Vector__SWIG_2(int jarg1, int jarg2);
   public final static native int Int32Vector_doCapacity(long jarg1, Int32Vector jarg1_);
   public final static native void Int32Vector_doReserve(long jarg1, Int32Vector jarg1_, int jarg2);
   public final static native boolean Int32Vector_isEmpty(long jarg1, Int32Vector jarg1_);
   public final static native void Int32Vector_clear(long jarg1, Int32Vector jarg1_);
   public final static native void delete_Int32Vector(long jarg1);
   /**
    * FloatVectorVector holds FloatVector elements, so element arguments arrive as an address plus
    * its Java wrapper.
    */
   public final static native long new_FloatVectorVector__SWIG_0();
   public final static native long new_FloatVectorVector__SWIG_1(long jarg1, FloatVectorVector jarg1_);
   public final static native int FloatVectorVector_doSize(long jarg1, FloatVectorVector jarg1_);
   /**
    * The element to add comes in as jarg2 plus its FloatVector wrapper jarg2_.
    */
   public final static native void FloatVectorVector_doAdd__SWIG_0(long jarg1, FloatVectorVector jarg1_, long jarg2, FloatVector jarg2_);
   public final static native void FloatVectorVector_doAdd__SWIG_1(long jarg1, FloatVectorVector jarg1_, int jarg2, long jarg3, FloatVector jarg3_);
   public final static native long FloatVectorVector_doRemove(long jarg1, FloatVectorVector jarg1_, int jarg2);
   /**
    * Returns the element's native address as a long; a Java FloatVector wrapper must be built
    * around it before the element's own methods can be used.
    */
   public final static native long FloatVectorVector_doGet(long jarg1, FloatVectorVector jarg1_, int jarg2);
   /**
    * The new element arrives as an address and wrapper pair, and the result is returned as an
    * address.
    */
   public final static native long FloatVectorVector_doSet(long jarg1, FloatVectorVector jarg1_, int jarg2, long jarg3, FloatVector jarg3_);
   public final static native void FloatVectorVector_doRemoveRange(long jarg1, FloatVectorVector jarg1_, int jarg2, int jarg3);
   /**
    * Like the other __SWIG_2 constructors, but its element argument arrives as an address and
    * wrapper pair.
    */
   public final static native long new_FloatVectorVector__SWIG_2(int jarg1, long jarg2, FloatVector jarg2_);
   public final static native int FloatVectorVector_doCapacity(long jarg1, FloatVectorVector jarg1_);
   public final static native void FloatVectorVector_doReserve(long jarg1, FloatVectorVector jarg1_, int jarg2);
   public final static native boolean FloatVectorVector_isEmpty(long jarg1, FloatVectorVector jarg1_);
   public final static native void FloatVectorVector_clear(long jarg1, FloatVectorVector jarg1_);
   public final static native void delete_FloatVectorVector(long jarg1);
   /**
    * This container holds DepthFusionInputScan elements; the manual, incremental and delete-scan
    * aligner calls take it as an argument.
    */
   public final static native long new_StdVectorDepthFusionInputScan__SWIG_0();
   public final static native long new_StdVectorDepthFusionInputScan__SWIG_1(long jarg1, StdVectorDepthFusionInputScan jarg1_);
   public final static native int StdVectorDepthFusionInputScan_doSize(long jarg1, StdVectorDepthFusionInputScan jarg1_);
   public final static native void StdVectorDepthFusionInputScan_doAdd__SWIG_0(long jarg1, StdVectorDepthFusionInputScan jarg1_, long jarg2, DepthFusionInputScan jarg2_);
   public final static native void StdVectorDepthFusionInputScan_doAdd__SWIG_1(long jarg1, StdVectorDepthFusionInputScan jarg1_, int jarg2, long jarg3, DepthFusionInputScan jarg3_);
   /**
    * Remove, get and set in this family return element addresses, not element values.
    */
   public final static native long StdVectorDepthFusionInputScan_doRemove(long jarg1, StdVectorDepthFusionInputScan jarg1_, int jarg2);
   public final static native long StdVectorDepthFusionInputScan_doGet(long jarg1, StdVectorDepthFusionInputScan jarg1_, int jarg2);
   public final static native long StdVectorDepthFusionInputScan_doSet(long jarg1, StdVectorDepthFusionInputScan jarg1_, int jarg2, long jarg3, DepthFusionInputScan jarg3_);
   public final static native void StdVectorDepthFusionInputScan_doRemoveRange(long jarg1, StdVectorDepthFusionInputScan jarg1_, int jarg2, int jarg3);
   public final static native long new_StdVectorDepthFusionInputScan__SWIG_2(int jarg1, long jarg2, DepthFusionInputScan jarg2_);
   public final static native int StdVectorDepthFusionInputScan_doCapacity(long jarg1, StdVectorDepthFusionInputScan jarg1_);
   public final static native void StdVectorDepthFusionInputScan_doReserve(long jarg1, StdVectorDepthFusionInputScan jarg1_, int jarg2);
   public final static native boolean StdVectorDepthFusionInputScan_isEmpty(long jarg1, StdVectorDepthFusionInputScan jarg1_);
   public final static native void StdVectorDepthFusionInputScan_clear(long jarg1, StdVectorDepthFusionInputScan jarg1_);
   public final static native void delete_StdVectorDepthFusionInputScan(long jarg1);
   /**
    * This container holds CameraPose elements and is the type carried by the matHasUpdate callback
    * and taken by AlignerWrapper_updateMatrix.
    */
   public final static native long new_StdVectorCameraPose__SWIG_0();
   public final static native long new_StdVectorCameraPose__SWIG_1(long jarg1, StdVectorCameraPose jarg1_);
   public final static native int StdVectorCameraPose_doSize(long jarg1, StdVectorCameraPose jarg1_);
   public final static native void StdVectorCameraPose_doAdd__SWIG_0(long jarg1, StdVectorCameraPose jarg1_, long jarg2, CameraPose jarg2_);
   public final static native void StdVectorCameraPose_doAdd__SWIG_1(long jarg1, StdVectorCameraPose jarg1_, int jarg2, long jarg3, CameraPose jarg3_);
   public final static native long StdVectorCameraPose_doRemove(long jarg1, StdVectorCameraPose jarg1_, int jarg2);
   /**
    * Returns a CameraPose address, which is read through CameraPose_matrix_get and
    * CameraPose_scanid_get.
    */
   public final static native long StdVectorCameraPose_doGet(long jarg1, StdVectorCameraPose jarg1_, int jarg2);
   public final static native long StdVectorCameraPose_doSet(long jarg1, StdVectorCameraPose jarg1_, int jarg2, long jarg3, CameraPose jarg3_);
   public final static native void StdVectorCameraPose_doRemoveRange(long jarg1, StdVectorCameraPose jarg1_, int jarg2, int jarg3);
   public final static native long new_StdVectorCameraPose__SWIG_2(int jarg1, long jarg2, CameraPose jarg2_);
   public final static native int StdVectorCameraPose_doCapacity(long jarg1, StdVectorCameraPose jarg1_);
   public final static native void StdVectorCameraPose_doReserve(long jarg1, StdVectorCameraPose jarg1_, int jarg2);
   public final static native boolean StdVectorCameraPose_isEmpty(long jarg1, StdVectorCameraPose jarg1_);
   public final static native void StdVectorCameraPose_clear(long jarg1, StdVectorCameraPose jarg1_);
   public final static native void delete_StdVectorCameraPose(long jarg1);
   /**
    * This container holds DepthFusionOutputScan elements and is the type of the
    * depthFusionOutputScans field on AlignResultWrapper.
    */
   public final static native long new_StdVectorDepthFusionOutputScan__SWIG_0();
   public final static native long new_StdVectorDepthFusionOutputScan__SWIG_1(long jarg1, StdVectorDepthFusionOutputScan jarg1_);
   public final static native int StdVectorDepthFusionOutputScan_doSize(long jarg1, StdVectorDepthFusionOutputScan jarg1_);
   public final static native void StdVectorDepthFusionOutputScan_doAdd__SWIG_0(long jarg1, StdVectorDepthFusionOutputScan jarg1_, long jarg2, DepthFusionOutputScan jarg2_);
   public final static native void StdVectorDepthFusionOutputScan_doAdd__SWIG_1(long jarg1, StdVectorDepthFusionOutputScan jarg1_, int jarg2, long jarg3, DepthFusionOutputScan jarg3_);
   public final static native long StdVectorDepthFusionOutputScan_doRemove(long jarg1, StdVectorDepthFusionOutputScan jarg1_, int jarg2);
   public final static native long StdVectorDepthFusionOutputScan_doGet(long jarg1, StdVectorDepthFusionOutputScan jarg1_, int jarg2);
   public final static native long StdVectorDepthFusionOutputScan_doSet(long jarg1, StdVectorDepthFusionOutputScan jarg1_, int jarg2, long jarg3, DepthFusionOutputScan jarg3_);
   public final static native void StdVectorDepthFusionOutputScan_doRemoveRange(long jarg1, StdVectorDepthFusionOutputScan jarg1_, int jarg2, int jarg3);
   public final static native long new_StdVectorDepthFusionOutputScan__SWIG_2(int jarg1, long jarg2, DepthFusionOutputScan jarg2_);
   public final static native int StdVectorDepthFusionOutputScan_doCapacity(long jarg1, StdVectorDepthFusionOutputScan jarg1_);
   public final static native void StdVectorDepthFusionOutputScan_doReserve(long jarg1, StdVectorDepthFusionOutputScan jarg1_, int jarg2);
   public final static native boolean StdVectorDepthFusionOutputScan_isEmpty(long jarg1, StdVectorDepthFusionOutputScan jarg1_);
   public final static native void StdVectorDepthFusionOutputScan_clear(long jarg1, StdVectorDepthFusionOutputScan jarg1_);
   public final static native void delete_StdVectorDepthFusionOutputScan(long jarg1);
   /**
    * StdVectorString elements cross as Java String, so doGet, doRemove and doSet return a String
    * directly and no wrapper is needed for elements.
    */
   public final static native long new_StdVectorString__SWIG_0();
   public final static native long new_StdVectorString__SWIG_1(long jarg1, StdVectorString jarg1_);
   public final static native int StdVectorString_doSize(long jarg1, StdVectorString jarg1_);
   public final static native void StdVectorString_doAdd__SWIG_0(long jarg1, StdVectorString jarg1_, String jarg2);
   public final static native void StdVectorString_doAdd__SWIG_1(long jarg1, StdVectorString jarg1_, int jarg2, String jarg3);
   public final static native String StdVectorString_doRemove(long jarg1, StdVectorString jarg1_, int jarg2);
   public final static native String StdVectorString_doGet(long jarg1, StdVectorString jarg1_, int jarg2);
   public final static native String StdVectorString_doSet(long jarg1, StdVectorString jarg1_, int jarg2, String jarg3);
   public final static native void StdVectorString_doRemoveRange(long jarg1, StdVectorString jarg1_, int jarg2, int jarg3);
   /**
    * Takes an int and a String, following the same shape as the other __SWIG_2 constructors.
    */
   public final static native long new_StdVectorString__SWIG_2(int jarg1, String jarg2);
   public final static native int StdVectorString_doCapacity(long jarg1, StdVectorString jarg1_);
   public final static native void StdVectorString_doReserve(long jarg1, StdVectorString jarg1_, int jarg2);
   public final static native boolean StdVectorString_isEmpty(long jarg1, StdVectorString jarg1_);
   public final static native void StdVectorString_clear(long jarg1, StdVectorString jarg1_);
   public final static native void delete_StdVectorString(long jarg1);
   /**
    * CameraPose has a single constructor with no arguments; its matrix and scanid fields are then
    * filled through the setters below.
    */
   public final static native long new_CameraPose();
   /**
    * The matrix crosses as a Java float array in both directions.
    */
   public final static native void CameraPose_matrix_set(long jarg1, CameraPose jarg1_, float[] jarg2);
   public final static native float[] CameraPose_matrix_get(long jarg1, CameraPose jarg1_);
   public final static native void CameraPose_scanid_set(long jarg1, CameraPose jarg1_, String jarg2);
   public final static native String CameraPose_scanid_get(long jarg1, CameraPose jarg1_);
   public final static native void delete_CameraPose(long jarg1);
   /**
    * AlignResultWrapper fields are read and written one by one; new_AlignResultWrapper is declared
    * further down with the delete call.
    */
   public final static native void AlignResultWrapper_matrix_set(long jarg1, AlignResultWrapper jarg1_, float[] jarg2);
   public final static native float[] AlignResultWrapper_matrix_get(long jarg1, AlignResultWrapper jarg1_);
   /**
    * isSuccess is a boolean field, while failReason, nearestScanId, bestPairScanId and workflag
    * are String fields.
    */
   public final static native void AlignResultWrapper_isSuccess_set(long jarg1, AlignResultWrapper jarg1_, boolean jarg2);
   public final static native boolean AlignResultWrapper_isSuccess_get(long jarg1, AlignResultWrapper jarg1_);
   public final static native void AlignResultWrapper_bestPairScanId_set(long jarg1, AlignResultWrapper jarg1_, String jarg2);
   public final static native String AlignResultWrapper_bestPairScanId_get(long jarg1, AlignResultWrapper jarg1_);
   public final static native void AlignResultWrapper_nearestScanId_set(long jarg1, AlignResultWrapper jarg1_, String jarg2);
   public final static native String AlignResultWrapper_nearestScanId_get(long jarg1, AlignResultWrapper jarg1_);
   public final static native void AlignResultWrapper_workflag_set(long jarg1, AlignResultWrapper jarg1_, String jarg2);
   public final static native String AlignResultWrapper_workflag_get(long jarg1, AlignResultWrapper jarg1_);
   /**
    * Sets the vector field from the address and wrapper of a StdVectorDepthFusionOutputScan.
    */
   public final static native void AlignResultWrapper_depthFusionOutputScans_set(long jarg1, AlignResultWrapper jarg1_, long jarg2, StdVectorDepthFusionOutputScan jarg2_);
   /**
    * Returns an address rather than a Java vector, so the caller must wrap it before using the
    * StdVectorDepthFusionOutputScan calls on it.
    */
   public final static native long AlignResultWrapper_depthFusionOutputScans_get(long jarg1, AlignResultWrapper jarg1_);
   public final static native void AlignResultWrapper_failReason_set(long jarg1, AlignResultWrapper jarg1_, String jarg2);
   public final static native String AlignResultWrapper_failReason_get(long jarg1, AlignResultWrapper jarg1_);
   /**
    * new_ and delete_ for AlignResultWrapper follow the same address lifecycle as the other native
    * types here.
    */
   public final static native long new_AlignResultWrapper();
   public final static native void delete_AlignResultWrapper(long jarg1);
   /**
    * DepthFusionInputScan carries three String fields: a scan id and two paths.
    */
   public final static native void DepthFusionInputScan_scanId_set(long jarg1, DepthFusionInputScan jarg1_, String jarg2);
   public final static native String DepthFusionInputScan_scanId_get(long jarg1, DepthFusionInputScan jarg1_);
   public final static native void DepthFusionInputScan_depthPath_set(long jarg1, DepthFusionInputScan jarg1_, String jarg2);
   public final static native String DepthFusionInputScan_depthPath_get(long jarg1, DepthFusionInputScan jarg1_);
   public final static native void DepthFusionInputScan_confidencePath_set(long jarg1, DepthFusionInputScan jarg1_, String jarg2);
   public final static native String DepthFusionInputScan_confidencePath_get(long jarg1, DepthFusionInputScan jarg1_);
   public final static native long new_DepthFusionInputScan();
   public final static native void delete_DepthFusionInputScan(long jarg1);
   /**
    * DepthFusionOutputScan carries a scan id and one path, the fused-depth path.
    */
   public final static native void DepthFusionOutputScan_scanId_set(long jarg1, DepthFusionOutputScan jarg1_, String jarg2);
   public final static native String DepthFusionOutputScan_scanId_get(long jarg1, DepthFusionOutputScan jarg1_);
   public final static native void DepthFusionOutputScan_fusedDepthPath_set(long jarg1, DepthFusionOutputScan jarg1_, String jarg2);
   public final static native String DepthFusionOutputScan_fusedDepthPath_get(long jarg1, DepthFusionOutputScan jarg1_);
   public final static native long new_DepthFusionOutputScan();
   public final static native void delete_DepthFusionOutputScan(long jarg1);
   /**
    * new_AlignerWrapper returns the address passed as jarg1 to every AlignerWrapper call below
    * except init.
    */
   public final static native long new_AlignerWrapper();
   /**
    * init takes no instance address, so it runs without an AlignerWrapper object; it takes three
    * strings and four ints and returns an int.
    */
   public final static native int AlignerWrapper_init(String jarg1, String jarg2, String jarg3, int jarg4, int jarg5, int jarg6, int jarg7);
   /**
    * Most AlignerWrapper calls take a String as the first argument after the instance pair, and
    * this release call takes only that String.
    */
   public final static native void AlignerWrapper_releaseAligner(long jarg1, AlignerWrapper jarg1_, String jarg2);
   /**
    * Returns a boolean, unlike getAlignResult and getTransform below, which return native
    * addresses.
    */
   public final static native boolean AlignerWrapper_pipline(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, int jarg4, String jarg5);
   public final static native void AlignerWrapper_setAlignerParams(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3);
   /**
    * The result is returned as a bare address, not a typed object, so the caller decides which
    * wrapper to build around it.
    */
   public final static native long AlignerWrapper_getAlignResult(long jarg1, AlignerWrapper jarg1_, String jarg2);
   public final static native long AlignerWrapper_getTransform(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3);
   /**
    * Takes six strings, a float array, three booleans and finally an input-scan vector as an
    * address and wrapper pair; the Galois form below has four strings, the same float array and
    * booleans, and no vector.
    */
   public final static native long AlignerWrapper_manualAlignCyclops(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, float[] jarg8, boolean jarg9, boolean jarg10, boolean jarg11, long jarg12, StdVectorDepthFusionInputScan jarg12_);
   public final static native long AlignerWrapper_manualAlignGalois(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, float[] jarg6, boolean jarg7, boolean jarg8, boolean jarg9);
   /**
    * The three insert calls share one shape, String, int, String, and differ only in native entry
    * point.
    */
   public final static native void AlignerWrapper_insertImuPartition(long jarg1, AlignerWrapper jarg1_, String jarg2, int jarg3, String jarg4);
   public final static native void AlignerWrapper_insertPointcloudPartition(long jarg1, AlignerWrapper jarg1_, String jarg2, int jarg3, String jarg4);
   public final static native void AlignerWrapper_insertFisheyePartition(long jarg1, AlignerWrapper jarg1_, String jarg2, int jarg3, String jarg4);
   /**
    * Takes six strings and then an input-scan vector pair, and returns an address.
    */
   public final static native long AlignerWrapper_incrementalCyclops(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, long jarg8, StdVectorDepthFusionInputScan jarg8_);
   /**
    * Nine strings and an int are followed by an RSAlignerWrapperCallback address and wrapper; the
    * native side can later reach that Java object's matHasUpdate through
    * SwigDirector_RSAlignerWrapperCallback_matHasUpdate.
    */
   public final static native boolean AlignerWrapper_setupIncrementalAlign(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9, int jarg10, long jarg11, RSAlignerWrapperCallback jarg11_);
   /**
    * The two incrementalGalois overloads differ only in the trailing StdVectorString pair that
    * __SWIG_0 adds after the two booleans.
    */
   public final static native long AlignerWrapper_incrementalGalois__SWIG_0(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, int jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9, boolean jarg10, boolean jarg11, long jarg12, StdVectorString jarg12_);
   public final static native long AlignerWrapper_incrementalGalois__SWIG_1(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, int jarg4, String jarg5, String jarg6, String jarg7, String jarg8, String jarg9, boolean jarg10, boolean jarg11);
   /**
    * These four getters each take one String and return a String.
    */
   public final static native String AlignerWrapper_getTerrestrialBacktrace(long jarg1, AlignerWrapper jarg1_, String jarg2);
   public final static native String AlignerWrapper_getPreviewImage(long jarg1, AlignerWrapper jarg1_, String jarg2);
   public final static native String AlignerWrapper_getCompressedDepth(long jarg1, AlignerWrapper jarg1_, String jarg2);
   public final static native String AlignerWrapper_getColordPointcloud(long jarg1, AlignerWrapper jarg1_, String jarg2);
   /**
    * The float array is the third argument after the instance pair, between two leading and two
    * trailing strings, and the result is returned as an address.
    */
   public final static native long AlignerWrapper_getTop3Pair(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, float[] jarg4, String jarg5, String jarg6);
   public final static native void AlignerWrapper_deletePipeline(long jarg1, AlignerWrapper jarg1_, String jarg2);
   /**
    * Takes a StdVectorCameraPose pair, the same container type that matHasUpdate hands to Java,
    * plus a String, and returns a boolean.
    */
   public final static native boolean AlignerWrapper_updateMatrix(long jarg1, AlignerWrapper jarg1_, long jarg2, StdVectorCameraPose jarg2_, String jarg3);
   public final static native boolean AlignerWrapper_incremental_align_task_is_busy(long jarg1, AlignerWrapper jarg1_, String jarg2);
   /**
    * checkFiles returns an int, while clearFiles and releaseFileChecker return booleans.
    */
   public final static native int AlignerWrapper_checkFiles(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
   public final static native boolean AlignerWrapper_clearFiles(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3);
   public final static native boolean AlignerWrapper_releaseFileChecker(long jarg1, AlignerWrapper jarg1_, String jarg2);
   public final static native String AlignerWrapper_getPairScanId(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3);
   /**
    * Takes two strings and an input-scan vector pair, and returns an address.
    */
   public final static native long AlignerWrapper_deleteScan(long jarg1, AlignerWrapper jarg1_, String jarg2, String jarg3, long jarg4, StdVectorDepthFusionInputScan jarg4_);
   public final static native void delete_AlignerWrapper(long jarg1);
   /**
    * Entry point the native side calls to deliver matHasUpdate: each call builds a new
    * StdVectorCameraPose wrapper around the raw address jarg1, passes true as its second
    * constructor argument, and then calls the Java callback.
    */
   public static void SwigDirector_RSAlignerWrapperCallback_matHasUpdate(RSAlignerWrapperCallback jself, long jarg1) {
    jself.matHasUpdate(new StdVectorCameraPose(jarg1, true));
  }

   /**
    * Forwards the native onScopeError arguments to the Java callback unchanged and in the same
    * order.
    */
   public static void SwigDirector_RSTraceWrapperCallback_onScopeError(RSTraceWrapperCallback jself, String jarg1, String jarg2, int jarg3, String jarg4) {
    jself.onScopeError(jarg1, jarg2, jarg3, jarg4);
  }

   /**
    * Forwards the three strings from native onSendScope to the Java callback unchanged.
    */
   public static void SwigDirector_RSTraceWrapperCallback_onSendScope(RSTraceWrapperCallback jself, String jarg1, String jarg2, String jarg3) {
    jself.onSendScope(jarg1, jarg2, jarg3);
  }

   /**
    * Called only from the static initializer below, so it runs once per class loader.
    */
   private final static native void swig_module_init();
   static {
    swig_module_init();
  }
}
