/*
 * Stand-in for the phone's native libraries that the app loads with System.loadLibrary (the MSA OAID SDK's
 * msaoaidsec, the cameras' RSDeviceController and the algorithm library basic_galois_ability: phone and device
 * parts that are not rebuilt here). The build compiles this file once and copies the library to
 * target/native/lib<name>.so for each name it lists, so that loading succeeds on this machine. Of the native
 * methods it holds only those that the app's start reaches: the trace callback that DigHelper hands to the
 * algorithm library (kept, never called back, as no algorithm runs here), the aligner handle that
 * AlgorithmBaseModule creates, and the Poincare device controller that the device module builds as it starts
 * watching the connection: its log bridge and state callbacks are kept, and as no camera is here it stays idle
 * and never calls them back. The Galois camera's API centre keeps the name of the camera's Wi-Fi network that
 * the app hands it as the phone joins that network; its JSON requests to the camera are not stood in.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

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

#define DEVICE(name) Java_com_lansaren_rsdevicecontroller_RsDeviceControllerModuleJNI_##name

/* DeviceConnectState's first value; the others follow it. */
#define DEVICE_CONNECT_STATE_IDLE 0

struct device_controller {
    jint connect_state;
    jlong callbacks[4];
};

static jlong log_callback;

JNIEXPORT void JNICALL DEVICE(swig_1module_1init)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL DEVICE(DeviceConnectState_1idle_1get)(JNIEnv *env, jclass cls) {
    return DEVICE_CONNECT_STATE_IDLE;
}

#define DEVICE_CALLBACK(type) \
    JNIEXPORT jlong JNICALL DEVICE(new_1##type)(JNIEnv *env, jclass cls) { \
        return (jlong) (intptr_t) calloc(1, sizeof(jlong)); \
    } \
    JNIEXPORT void JNICALL DEVICE(type##_1director_1connect)(JNIEnv *env, jclass cls, jobject obj, jlong cptr, \
            jboolean mem_own, jboolean weak_global) { \
    } \
    JNIEXPORT void JNICALL DEVICE(type##_1change_1ownership)(JNIEnv *env, jclass cls, jobject obj, jlong cptr, \
            jboolean take_or_release) { \
    }

DEVICE_CALLBACK(RsdbLogCallback)
DEVICE_CALLBACK(RsDeviceConnectStateCallback)
DEVICE_CALLBACK(RsDeviceShootStateCallback)
DEVICE_CALLBACK(RsDeviceCloseupPhotoStateCallback)
DEVICE_CALLBACK(RsHandleCloseupPhotoStateCallback)

JNIEXPORT void JNICALL DEVICE(RsdbLog_1setCallback)(JNIEnv *env, jclass cls, jlong callback, jobject callback_) {
    log_callback = callback;
}

JNIEXPORT jlong JNICALL DEVICE(new_1RsPoincareDeviceController)(JNIEnv *env, jclass cls) {
    struct device_controller *controller = calloc(1, sizeof(struct device_controller));
    controller->connect_state = DEVICE_CONNECT_STATE_IDLE;
    return (jlong) (intptr_t) controller;
}

#define DEVICE_SET_CALLBACK(name, slot) \
    JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1##name)(JNIEnv *env, jclass cls, jlong controller, \
            jobject controller_, jlong callback, jobject callback_) { \
        ((struct device_controller *) (intptr_t) controller)->callbacks[slot] = callback; \
    }

DEVICE_SET_CALLBACK(setConnectStateCallback, 0)
DEVICE_SET_CALLBACK(setShootStateCallback, 1)
DEVICE_SET_CALLBACK(setCloseupPhotoStateCallback, 2)
DEVICE_SET_CALLBACK(setHandleCloseupPhotoStateCallback, 3)

JNIEXPORT jint JNICALL DEVICE(RsPoincareDeviceController_1getConnectState)(JNIEnv *env, jclass cls, jlong controller,
        jobject controller_) {
    return ((struct device_controller *) (intptr_t) controller)->connect_state;
}

/* The Galois camera's API centre (one shared instance) and the callbacks its requests take. */
struct galois_api_center {
    char wifi_name[256];
};

static struct galois_api_center shared_galois_api_center;

DEVICE_CALLBACK(RsApiJsonCallback)

JNIEXPORT void JNICALL DEVICE(delete_1RsApiJsonCallback)(JNIEnv *env, jclass cls, jlong callback) {
    free((void *) (intptr_t) callback);
}

JNIEXPORT jlong JNICALL DEVICE(RsGaloisDeviceApiCenter_1sharedInstance)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) &shared_galois_api_center;
}

JNIEXPORT void JNICALL DEVICE(delete_1RsGaloisDeviceApiCenter)(JNIEnv *env, jclass cls, jlong center) {
}

JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1setWifiName)(JNIEnv *env, jclass cls, jlong center,
        jobject center_, jstring name) {
    struct galois_api_center *api = (struct galois_api_center *) (intptr_t) center;
    const char *chars = name == NULL ? NULL : (*env)->GetStringUTFChars(env, name, NULL);
    api->wifi_name[0] = 0;
    if (chars != NULL) {
        strncat(api->wifi_name, chars, sizeof(api->wifi_name) - 1);
        (*env)->ReleaseStringUTFChars(env, name, chars);
    }
}
