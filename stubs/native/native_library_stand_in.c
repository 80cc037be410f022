/*
 * Stand-in for the phone's native libraries that the app loads with System.loadLibrary (the MSA OAID SDK's
 * msaoaidsec, the cameras' RSDeviceController and the algorithm library basic_galois_ability: phone and device
 * parts that are not rebuilt here). The build compiles this file once and copies the library to
 * target/native/lib<name>.so for each name it lists, so that loading succeeds on this machine. Of the native
 * methods it holds only those that the app's start reaches: the trace callback that DigHelper hands to the
 * algorithm library (kept, never called back, as no algorithm runs here) and the aligner handle that
 * AlgorithmBaseModule creates.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define ALIGNER(name) Java_com_lansaren_infrastructure_cppinterface_AlignerWrapperModuleJNI_##name

struct trace_wrapper {
    jlong callback;
};

static struct trace_wrapper shared_trace_wrapper;

JNIEXPORT void JNICALL ALIGNER(swig_1module_1init)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL ALIGNER(new_1RSTraceWrapperCallback)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(jlong));
}

JNIEXPORT void JNICALL ALIGNER(RSTraceWrapperCallback_1director_1connect)(JNIEnv *env, jclass cls, jobject obj,
        jlong cptr, jboolean mem_own, jboolean weak_global) {
}

JNIEXPORT void JNICALL ALIGNER(RSTraceWrapperCallback_1change_1ownership)(JNIEnv *env, jclass cls, jobject obj,
        jlong cptr, jboolean take_or_release) {
}

JNIEXPORT jlong JNICALL ALIGNER(RSTraceWrapper_1sharedInstance)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) &shared_trace_wrapper;
}

JNIEXPORT void JNICALL ALIGNER(RSTraceWrapper_1setCallback)(JNIEnv *env, jclass cls, jlong wrapper, jobject wrapper_,
        jlong callback, jobject callback_) {
    ((struct trace_wrapper *) (intptr_t) wrapper)->callback = callback;
}

JNIEXPORT jlong JNICALL ALIGNER(new_1AlignerWrapper)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(jlong));
}

JNIEXPORT void JNICALL ALIGNER(delete_1AlignerWrapper)(JNIEnv *env, jclass cls, jlong aligner) {
    free((void *) (intptr_t) aligner);
}
