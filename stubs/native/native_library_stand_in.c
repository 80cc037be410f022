/*
 * Stand-in for the phone's native libraries that the app loads with System.loadLibrary (the MSA OAID SDK's
 * msaoaidsec, the cameras' RSDeviceController, the algorithm library basic_galois_ability and the Flutter render
 * plugin's RSRender: phone and device parts that are not rebuilt here). The build compiles this file once and copies the library to
 * target/native/lib<name>.so for each name it lists, so that loading succeeds on this machine. Of the native
 * methods it holds only those that the app's start reaches: the trace callback that DigHelper hands to the
 * algorithm library (kept, never called back, as no algorithm runs here), the aligner handle that
 * AlgorithmBaseModule creates, and the Poincare device controller that the device module builds as it starts
 * watching the connection: its log bridge is kept, and it connects to the scanner and sends it the app's requests
 * (see the Poincare scanner block at the end). The Galois camera's API centre keeps the name of the camera's Wi-Fi network that
 * the app hands it as the phone joins that network, and sends the JSON requests that the Galois device module makes
 * (system info, battery, installed packages, scan abilities, depth-sensor status, start a scan and its status, whether
 * a scan's file is there yet, restart, the removal of a scan and the clearing of the scans taken before a day), the
 * scan's file downloads and a firmware package's install (its file sent up) to the camera over HTTP, as the real
 * library does over
 * the camera's Wi-Fi: on a thread of its own it asks the camera, then posts the request's callback to the app's main
 * thread (the battery's: calls it on that thread) with the camera's JSON answer or the download's outcome (failed: the HTTP status, -1 if the camera is not
 * reachable). The camera is at its fixed address 10.10.0.1:80 unless the JVM's system property galois.camera.address
 * names another "host:port" (the camera stand-in, stubs/device, sets it to itself).
 * The algorithm is not rebuilt either: the aligner's incremental pipeline is a plain stand-in that runs no algorithm
 * and reports a new scan aligned with the identity pose (see AlignerWrapper_pipline below).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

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

/* The shoot's trace (CommonShootVModel.startShoot / finishShoot): no trace is recorded here. */
JNIEXPORT void JNICALL ALIGNER(RSTraceWrapper_1beginScan)(JNIEnv *env, jclass cls, jlong w, jobject w_, jstring a,
        jstring b, jstring c) {
}

JNIEXPORT void JNICALL ALIGNER(RSTraceWrapper_1beginScope_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong w, jobject w_,
        jstring a, jstring b, jstring c) {
}

JNIEXPORT void JNICALL ALIGNER(RSTraceWrapper_1endScope_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong w, jobject w_,
        jstring a, jstring b, jint code, jstring c) {
}

JNIEXPORT jlong JNICALL ALIGNER(new_1AlignerWrapper)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(jlong));
}

JNIEXPORT void JNICALL ALIGNER(delete_1AlignerWrapper)(JNIEnv *env, jclass cls, jlong aligner) {
    free((void *) (intptr_t) aligner);
}

/* The aligner's incremental pipeline (IncrementalAlign, as the shoot page's Galois algorithm channel runs it): no
 * algorithm runs here. Its set-up succeeds (the model files it names are not read), a pipeline run for a new scan
 * succeeds, and the result asked for afterwards is that scan's alignment with the identity pose and no reference
 * scan; before any pipeline run the result is a failure. The pose-update callback is kept and never called. */
JNIEXPORT jlong JNICALL ALIGNER(new_1RSAlignerWrapperCallback)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(jlong));
}

JNIEXPORT void JNICALL ALIGNER(RSAlignerWrapperCallback_1director_1connect)(JNIEnv *env, jclass cls, jobject obj,
        jlong cptr, jboolean mem_own, jboolean weak_global) {
}

JNIEXPORT void JNICALL ALIGNER(RSAlignerWrapperCallback_1change_1ownership)(JNIEnv *env, jclass cls, jobject obj,
        jlong cptr, jboolean take_or_release) {
}

JNIEXPORT jboolean JNICALL ALIGNER(AlignerWrapper_1setupIncrementalAlign)(JNIEnv *env, jclass cls, jlong aligner,
        jobject aligner_, jstring pipeline_id, jstring align_dir, jstring log_dir, jstring config, jstring model,
        jstring mask, jstring data_dir, jstring source_dir, jint threads, jlong callback, jobject callback_) {
    return JNI_TRUE;
}

/* An aligner remembers whether a pipeline has run on it (its one slot: 1 once run). */
JNIEXPORT jboolean JNICALL ALIGNER(AlignerWrapper_1pipline)(JNIEnv *env, jclass cls, jlong aligner, jobject aligner_,
        jstring pipeline_id, jstring scan_id, jint part_count, jstring color_param) {
    *(jlong *) (intptr_t) aligner = 1;
    return JNI_TRUE;
}

struct align_result {
    jboolean success;
    jfloat matrix[16];
};

JNIEXPORT jlong JNICALL ALIGNER(AlignerWrapper_1getAlignResult)(JNIEnv *env, jclass cls, jlong aligner,
        jobject aligner_, jstring pipeline_id) {
    struct align_result *result = calloc(1, sizeof(struct align_result));
    result->success = *(jlong *) (intptr_t) aligner == 1;
    for (int i = 0; i < 16; i += 5) result->matrix[i] = 1;
    return (jlong) (intptr_t) result;
}

JNIEXPORT void JNICALL ALIGNER(delete_1AlignResultWrapper)(JNIEnv *env, jclass cls, jlong result) {
    free((void *) (intptr_t) result);
}

JNIEXPORT jboolean JNICALL ALIGNER(AlignResultWrapper_1isSuccess_1get)(JNIEnv *env, jclass cls, jlong result,
        jobject result_) {
    return ((struct align_result *) (intptr_t) result)->success;
}

JNIEXPORT jfloatArray JNICALL ALIGNER(AlignResultWrapper_1matrix_1get)(JNIEnv *env, jclass cls, jlong result,
        jobject result_) {
    struct align_result *r = (struct align_result *) (intptr_t) result;
    if (!r->success) return NULL;
    jfloatArray matrix = (*env)->NewFloatArray(env, 16);
    (*env)->SetFloatArrayRegion(env, matrix, 0, 16, r->matrix);
    return matrix;
}

/* A scan's deletion from the pipeline (IncrementalAlign.deleteScan: the shoot panel's delete button, a failed
 * alignment's cancel): it succeeds, and hands back no scans. */
JNIEXPORT jlong JNICALL ALIGNER(AlignerWrapper_1deleteScan)(JNIEnv *env, jclass cls, jlong aligner, jobject aligner_,
        jstring pipeline_id, jstring scan_id, jlong scans, jobject scans_) {
    struct align_result *result = calloc(1, sizeof(struct align_result));
    result->success = JNI_TRUE;
    return (jlong) (intptr_t) result;
}

#define ALIGN_RESULT_TEXT(field, text) \
    JNIEXPORT jstring JNICALL ALIGNER(AlignResultWrapper_1##field##_1get)(JNIEnv *env, jclass cls, jlong result, \
            jobject result_) { \
        return (*env)->NewStringUTF(env, text); \
    }

ALIGN_RESULT_TEXT(bestPairScanId, "")
ALIGN_RESULT_TEXT(nearestScanId, "")
ALIGN_RESULT_TEXT(workflag, "")

#define DEVICE(name) Java_com_lansaren_rsdevicecontroller_RsDeviceControllerModuleJNI_##name

/* DeviceConnectState's first value; the others follow it. */
#define DEVICE_CONNECT_STATE_IDLE 0

/* The Poincare controller: its connect state, the name of the scanner it connects to, and the app's state callbacks
 * (global references to their Java objects; see the Poincare scanner block at the end of this file). */
struct device_controller {
    jint connect_state;
    jobject callbacks[4];
    char name[256];
    /* Whether the scanner hands the app its scans' product files (its system info's ProductRawData), else it uploads
     * them itself; and the upload request of the scan started last (NULL: none), which follows the scan's stop. */
    jboolean raw_data;
    char *upload;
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
        ((struct device_controller *) (intptr_t) controller)->callbacks[slot] = (*env)->NewGlobalRef(env, callback_); \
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

/* A JSON request to the camera: where it goes, and the callback that takes the answer. */
struct json_request {
    JavaVM *vm;
    jclass module;
    jobject callback;
    char host[64];
    int port;
    const char *path;
    /* A file download: where the file goes (NULL: a JSON request); a probe: whether the file is there (no body). */
    char *save_path;
    int probe;
    /* A firmware package's install: the phone's file that goes up to the camera (POST; NULL: a GET). */
    char *upload_path;
    /* The answer is called back on this thread, not posted to the main thread (its callers wait for it). */
    int direct;
};

/* The app's classes that the answer's thread needs (a thread of the library's own finds only the JDK's classes). */
static jclass looper_class, handler_class;

/* The callbacks run on the app's main thread: their callers set LiveData values and start Handler timers in them, and
 * wait for them (CompletableFuture.join) only on worker threads. So the answer's upcall is posted to the main looper,
 * as a Runnable bound to the module's director upcall and its arguments. */
static void post_upcall(JNIEnv *env, jclass module, const char *name, const char *descriptor, jobjectArray arguments) {
    jclass handles = (*env)->FindClass(env, "java/lang/invoke/MethodHandles");
    jobject lookup = (*env)->CallStaticObjectMethod(env, handles, (*env)->GetStaticMethodID(env, handles, "publicLookup",
            "()Ljava/lang/invoke/MethodHandles$Lookup;"));
    jclass class_class = (*env)->FindClass(env, "java/lang/Class");
    jobject loader = (*env)->CallObjectMethod(env, module, (*env)->GetMethodID(env, class_class, "getClassLoader",
            "()Ljava/lang/ClassLoader;"));
    jclass types = (*env)->FindClass(env, "java/lang/invoke/MethodType");
    jobject type = (*env)->CallStaticObjectMethod(env, types, (*env)->GetStaticMethodID(env, types,
            "fromMethodDescriptorString", "(Ljava/lang/String;Ljava/lang/ClassLoader;)Ljava/lang/invoke/MethodType;"),
            (*env)->NewStringUTF(env, descriptor), loader);
    jobject upcall = (*env)->CallObjectMethod(env, lookup, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, lookup), "findStatic",
            "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/invoke/MethodType;)Ljava/lang/invoke/MethodHandle;"),
            module, (*env)->NewStringUTF(env, name), type);
    if ((*env)->ExceptionCheck(env)) return;
    jobject bound = (*env)->CallStaticObjectMethod(env, handles, (*env)->GetStaticMethodID(env, handles,
            "insertArguments", "(Ljava/lang/invoke/MethodHandle;I[Ljava/lang/Object;)Ljava/lang/invoke/MethodHandle;"),
            upcall, 0, arguments);
    jclass proxies = (*env)->FindClass(env, "java/lang/invoke/MethodHandleProxies");
    jobject runnable = (*env)->CallStaticObjectMethod(env, proxies, (*env)->GetStaticMethodID(env, proxies,
            "asInterfaceInstance", "(Ljava/lang/Class;Ljava/lang/invoke/MethodHandle;)Ljava/lang/Object;"),
            (*env)->FindClass(env, "java/lang/Runnable"), bound);
    jobject main_looper = (*env)->CallStaticObjectMethod(env, looper_class, (*env)->GetStaticMethodID(env,
            looper_class, "getMainLooper", "()Landroid/os/Looper;"));
    jobject handler = (*env)->NewObject(env, handler_class, (*env)->GetMethodID(env, handler_class, "<init>",
            "(Landroid/os/Looper;)V"), main_looper);
    (*env)->CallBooleanMethod(env, handler, (*env)->GetMethodID(env, handler_class, "post", "(Ljava/lang/Runnable;)Z"),
            runnable);
}

/* An object array of the n given values. */
static jobjectArray upcall_arguments(JNIEnv *env, int n, jobject values[]) {
    jobjectArray array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, array, i, values[i]);
    return array;
}

static jobject boxed_boolean(JNIEnv *env, jboolean value) {
    jclass c = (*env)->FindClass(env, "java/lang/Boolean");
    return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(Z)Ljava/lang/Boolean;"),
            value);
}

static jobject boxed_int(JNIEnv *env, jint value) {
    jclass c = (*env)->FindClass(env, "java/lang/Integer");
    return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(I)Ljava/lang/Integer;"),
            value);
}

/* The camera's address: 10.10.0.1:80, or the "host:port" of the system property galois.camera.address. */
static void camera_address(JNIEnv *env, struct json_request *request) {
    strcpy(request->host, "10.10.0.1");
    request->port = 80;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "galois.camera.address");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        char host[64];
        int port;
        if (sscanf(chars, "%63[^:]:%d", host, &port) == 2) {
            strcpy(request->host, host);
            request->port = port;
        }
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static int http_exchange(const char *host, int port, const char *head, int n, const char *upload, size_t upload_length,
        char **body, size_t *length);

/* GETs path from the camera; returns the HTTP status (-1: the camera is not reachable) and the body in *body (*length
 * bytes, and a 0 after them). */
static int http_get(const char *host, int port, const char *path, char **body, size_t *length) {
    char head[2048];
    int n = snprintf(head, sizeof(head), "GET %s HTTP/1.1\r\nHost: %s:%d\r\nConnection: close\r\n\r\n", path, host, port);
    return http_exchange(host, port, head, n, NULL, 0, body, length);
}

/* POSTs the file at upload_path to path on the camera; answers as http_get (-1 also: the file cannot be read). */
static int http_post_file(const char *host, int port, const char *path, const char *upload_path, char **body,
        size_t *length) {
    *body = NULL;
    FILE *file = fopen(upload_path, "rb");
    if (file == NULL) return -1;
    fseek(file, 0, SEEK_END);
    size_t size = ftell(file);
    fseek(file, 0, SEEK_SET);
    char *upload = malloc(size + 1);
    size_t read = fread(upload, 1, size, file);
    fclose(file);
    char head[1024];
    int n = snprintf(head, sizeof(head), "POST %s HTTP/1.1\r\nHost: %s:%d\r\nContent-Type: application/octet-stream\r\n"
            "Content-Length: %zu\r\nConnection: close\r\n\r\n", path, host, port, size);
    int status = read == size ? http_exchange(host, port, head, n, upload, size, body, length) : -1;
    free(upload);
    return status;
}

/* Sends the request's head (n bytes) and upload_length bytes of upload to the camera, and reads its answer. */
static int http_exchange(const char *host, int port, const char *head, int n, const char *upload, size_t upload_length,
        char **body, size_t *length) {
    struct sockaddr_in address = {0};
    address.sin_family = AF_INET;
    address.sin_port = htons(port);
    *body = NULL;
    if (inet_pton(AF_INET, host, &address.sin_addr) != 1) return -1;
    int s = socket(AF_INET, SOCK_STREAM, 0);
    if (s < 0) return -1;
    struct timeval timeout = {5, 0};
    setsockopt(s, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout));
    setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
    if (connect(s, (struct sockaddr *) &address, sizeof(address)) != 0 || send(s, head, n, 0) != n) {
        close(s);
        return -1;
    }
    for (size_t sent = 0; sent < upload_length;) {
        ssize_t w = send(s, upload + sent, upload_length - sent, 0);
        if (w <= 0) {
            close(s);
            return -1;
        }
        sent += w;
    }
    size_t size = 0, capacity = 4096;
    char *answer = malloc(capacity + 1);
    ssize_t r;
    while ((r = recv(s, answer + size, capacity - size, 0)) > 0) {
        size += r;
        if (size == capacity) answer = realloc(answer, (capacity *= 2) + 1);
    }
    close(s);
    answer[size] = 0;
    int status;
    char *start = strstr(answer, "\r\n\r\n");
    if (sscanf(answer, "HTTP/%*s %d", &status) != 1 || start == NULL) {
        free(answer);
        return -1;
    }
    *length = size - (start + 4 - answer);
    *body = malloc(*length + 1);
    memcpy(*body, start + 4, *length + 1);
    free(answer);
    return status;
}

/* Asks the camera, then calls the callback back through the module's director upcall, and ends. */
static void *run_json_request(void *argument) {
    struct json_request *request = argument;
    JNIEnv *env;
    (*request->vm)->AttachCurrentThreadAsDaemon(request->vm, (void **) &env, NULL);
    char *body;
    size_t length = 0;
    int status = request->upload_path != NULL
            ? http_post_file(request->host, request->port, request->path, request->upload_path, &body, &length)
            : http_get(request->host, request->port, request->path, &body, &length);
    jboolean success = status == 200;
    char message[160] = "the camera gave no answer";
    if (status < 0) snprintf(message, sizeof(message), "camera not reachable at %s:%d", request->host, request->port);
    if (success && request->save_path != NULL) {
        FILE *file = fopen(request->save_path, "wb");
        success = file != NULL && fwrite(body, 1, length, file) == length;
        if (file != NULL) fclose(file);
        if (!success) snprintf(message, sizeof(message), "cannot write %s", request->save_path);
    }
    jstring result = success && body != NULL && request->save_path == NULL && !request->probe
            ? (*env)->NewStringUTF(env, body) : NULL;
    jstring error = success ? NULL : (*env)->NewStringUTF(env, status != 200 && status >= 0 && body != NULL
            && request->save_path == NULL ? body : message);
    jint code = success ? 0 : status;
    if (request->save_path != NULL || request->upload_path != NULL) {
        /* The download's (or the upload's) completion (no download context is kept: its address is 0). */
        jclass long_class = (*env)->FindClass(env, "java/lang/Long");
        jobject context = (*env)->CallStaticObjectMethod(env, long_class, (*env)->GetStaticMethodID(env, long_class,
                "valueOf", "(J)Ljava/lang/Long;"), (jlong) 0);
        jobject arguments[] = {request->callback, context, boxed_boolean(env, success), boxed_int(env, code), error};
        post_upcall(env, request->module, "SwigDirector_RsFileDownloadCallback_fileDownloadCompletion",
                "(Lcom/lansaren/rsdevicecontroller/RsFileDownloadCallback;JZILjava/lang/String;)V",
                upcall_arguments(env, 5, arguments));
    } else if (request->direct) {
        (*env)->CallStaticVoidMethod(env, request->module, (*env)->GetStaticMethodID(env, request->module,
                "SwigDirector_RsApiJsonCallback_onResponse",
                "(Lcom/lansaren/rsdevicecontroller/RsApiJsonCallback;ZLjava/lang/String;ILjava/lang/String;)V"),
                request->callback, success, result, code, error);
    } else {
        jobject arguments[] = {request->callback, boxed_boolean(env, success), result, boxed_int(env, code), error};
        post_upcall(env, request->module, "SwigDirector_RsApiJsonCallback_onResponse",
                "(Lcom/lansaren/rsdevicecontroller/RsApiJsonCallback;ZLjava/lang/String;ILjava/lang/String;)V",
                upcall_arguments(env, 5, arguments));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    free(body);
    free(request->save_path);
    free(request->upload_path);
    free((void *) request->path);
    (*env)->DeleteGlobalRef(env, request->callback);
    (*env)->DeleteGlobalRef(env, request->module);
    JavaVM *vm = request->vm;
    free(request);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void send_upload(JNIEnv *env, jclass module, jobject callback, const char *path, jstring save_path, int probe,
        jstring upload_path, int direct);

static void send_request(JNIEnv *env, jclass module, jobject callback, const char *path, jstring save_path, int probe) {
    send_upload(env, module, callback, path, save_path, probe, NULL, 0);
}

/* As send_request, the file at upload_path (if not NULL) going up with the request; direct: see json_request. */
static void send_upload(JNIEnv *env, jclass module, jobject callback, const char *path, jstring save_path, int probe,
        jstring upload_path, int direct) {
    if (callback == NULL) return;
    struct json_request *request = calloc(1, sizeof(struct json_request));
    request->direct = direct;
    if (upload_path != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, upload_path, NULL);
        request->upload_path = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, upload_path, chars);
    }
    if (save_path != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, save_path, NULL);
        request->save_path = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, save_path, chars);
    }
    request->probe = probe;
    (*env)->GetJavaVM(env, &request->vm);
    request->module = (*env)->NewGlobalRef(env, module);
    request->callback = (*env)->NewGlobalRef(env, callback);
    request->path = strdup(path);
    camera_address(env, request);
    if (handler_class == NULL) {
        looper_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/Looper"));
        handler_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/Handler"));
    }
    pthread_t thread;
    pthread_create(&thread, NULL, run_json_request, request);
    pthread_detach(thread);
}

static void send_json_request(JNIEnv *env, jclass module, jobject callback, const char *path) {
    send_request(env, module, callback, path, NULL, 0);
}

#define GALOIS_JSON_REQUEST(name, path) \
    JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1##name)(JNIEnv *env, jclass cls, jlong center, \
            jobject center_, jlong callback, jobject callback_) { \
        send_json_request(env, cls, callback_, path); \
    }

GALOIS_JSON_REQUEST(systemInfo, "/api/system/info")
GALOIS_JSON_REQUEST(systemRpkgList, "/api/system/rpkg/list")
GALOIS_JSON_REQUEST(scanAbility, "/api/scan/ability")
GALOIS_JSON_REQUEST(camDepthInfo, "/api/cam/depth/info")
GALOIS_JSON_REQUEST(reboot, "/api/system/reboot")

/* The battery's level: its callers wait for it (a future's get), the firmware update on the main thread, so it is
 * called back on the request's own thread, as the phone's library does. */
JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1checkBattery)(JNIEnv *env, jclass cls, jlong center,
        jobject center_, jlong callback, jobject callback_) {
    send_upload(env, cls, callback_, "/api/system/battery", NULL, 0, NULL, 1);
}
/* The camera's country and Wi-Fi settings, read once the connection watch reports connected (paths of this stand-in's
 * own choosing, which the camera stand-in answers with the value as plain text). */
GALOIS_JSON_REQUEST(configCountryGet, "/api/config/country")
GALOIS_JSON_REQUEST(configWifiModeGet, "/api/config/wifi/mode")
GALOIS_JSON_REQUEST(configWifiChannelGet, "/api/config/wifi/channel")
/* The camera's scan calls, which take the caller's strings: they go as the query's values, percent-encoded. */
static char *path_with_query(JNIEnv *env, const char *path, int n, const char *names[], jstring values[]) {
    size_t size = strlen(path) + 1;
    for (int i = 0; i < n; i++) {
        size += strlen(names[i]) + 2 + (values[i] == NULL ? 0 : 3 * (*env)->GetStringUTFLength(env, values[i]));
    }
    char *out = malloc(size), *end = out + sprintf(out, "%s", path);
    for (int i = 0; i < n; i++) {
        end += sprintf(end, "%c%s=", i == 0 ? '?' : '&', names[i]);
        const char *chars = values[i] == NULL ? NULL : (*env)->GetStringUTFChars(env, values[i], NULL);
        for (const unsigned char *c = (const unsigned char *) chars; c != NULL && *c; c++) {
            int plain = (*c >= '0' && *c <= '9') || ((*c | 32) >= 'a' && (*c | 32) <= 'z') || strchr("-._~", *c);
            end += plain ? sprintf(end, "%c", *c) : sprintf(end, "%%%02X", *c);
        }
        if (chars != NULL) (*env)->ReleaseStringUTFChars(env, values[i], chars);
    }
    return out;
}

/* A request to the camera with a query of n values, answered as JSON to the callback. */
static void galois_query(JNIEnv *env, jclass cls, jobject callback, const char *path, int n, const char *names[],
        jstring values[]) {
    char *full = path_with_query(env, path, n, names, values);
    send_json_request(env, cls, callback, full);
    free(full);
}

/* The Wi-Fi AP dialog's writes: each sets one value, given as the query's "value". */
#define GALOIS_CONFIG_SET(name, path) \
    JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1##name)(JNIEnv *env, jclass cls, jlong center, \
            jobject center_, jstring value, jlong callback, jobject callback_) { \
        const char *names[] = {"value"}; \
        jstring values[] = {value}; \
        galois_query(env, cls, callback_, path, 1, names, values); \
    }

GALOIS_CONFIG_SET(configCountrySet, "/api/config/country")
GALOIS_CONFIG_SET(configWifiModeSet, "/api/config/wifi/mode")
GALOIS_CONFIG_SET(configWifiChannelSet, "/api/config/wifi/channel")

/* Starts a scan: its id and its parameters (JSON); the CA file's path names a file on the phone, not sent here. */
JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1startShootScan)(JNIEnv *env, jclass cls, jlong center,
        jobject center_, jstring scan_id, jstring params, jstring ca_file, jlong callback, jobject callback_) {
    const char *names[] = {"scan_id", "params"};
    jstring values[] = {scan_id, params};
    galois_query(env, cls, callback_, "/api/scan/start", 2, names, values);
}

/* A scan's status ({"Progress","Status"}). */
JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1checkScanStatus)(JNIEnv *env, jclass cls, jlong center,
        jobject center_, jstring scan_id, jlong callback, jobject callback_) {
    const char *names[] = {"scan_id"};
    jstring values[] = {scan_id};
    galois_query(env, cls, callback_, "/api/scan/status", 1, names, values);
}

/* A scan's removal from the camera (once the phone holds its data), by its id. */
JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1purgeScan)(JNIEnv *env, jclass cls, jlong center,
        jobject center_, jstring scan_id, jlong callback, jobject callback_) {
    const char *names[] = {"scan_id"};
    jstring values[] = {scan_id};
    galois_query(env, cls, callback_, "/api/scan/purge", 1, names, values);
}

/* The clearing of the camera's storage: the scans taken more than day days ago go. Its caller waits for the answer (a
 * future's get), so it is called back on the request's own thread. */
JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1purgeScansBeforeDay)(JNIEnv *env, jclass cls, jlong center,
        jobject center_, jint day, jlong callback, jobject callback_) {
    char path[64];
    snprintf(path, sizeof(path), "/api/scan/purge_before_day?day=%d", (int) day);
    send_upload(env, cls, callback_, path, NULL, 0, NULL, 1);
}

static char *download_path(JNIEnv *env, jstring scan_id, jstring file_name) {
    const char *scan = (*env)->GetStringUTFChars(env, scan_id, NULL);
    const char *name = (*env)->GetStringUTFChars(env, file_name, NULL);
    char *path = malloc(strlen(scan) + strlen(name) + 16);
    sprintf(path, "/download/%s/%s", scan, name);
    (*env)->ReleaseStringUTFChars(env, scan_id, scan);
    (*env)->ReleaseStringUTFChars(env, file_name, name);
    return path;
}

/* The scan's files, at the camera's download address (/download/<scan id>/<file name>): whether one is there yet, and
 * its download into the phone's file at the path given. */
DEVICE_CALLBACK(RsFileDownloadCallback)

JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1tryTestDownloadFileExist)(JNIEnv *env, jclass cls, jlong center,
        jobject center_, jstring scan_id, jstring file_name, jlong callback, jobject callback_) {
    char *path = download_path(env, scan_id, file_name);
    send_request(env, cls, callback_, path, NULL, 1);
    free(path);
}

JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1downloadFile)(JNIEnv *env, jclass cls, jlong center,
        jobject center_, jstring scan_id, jstring file_name, jstring save_path, jlong callback, jobject callback_) {
    char *path = download_path(env, scan_id, file_name);
    send_request(env, cls, callback_, path, save_path, 0);
    free(path);
}

/* A firmware package's install: the package (the phone's file at package_path) goes up to the camera's address that
 * url names (its path and query; the camera's host as above), and the completion calls back as a download's. */
JNIEXPORT void JNICALL DEVICE(RsGaloisDeviceApiCenter_1firmwareUpdateCameraPackage)(JNIEnv *env, jclass cls,
        jlong center, jobject center_, jstring package_path, jstring url, jlong callback, jobject callback_) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    const char *scheme = strstr(chars, "://");
    const char *path = strchr(scheme == NULL ? chars : scheme + 3, '/');
    send_upload(env, cls, callback_, path == NULL ? "/" : path, NULL, 0, package_path, 0);
    (*env)->ReleaseStringUTFChars(env, url, chars);
}

/* ---- The Poincare scanner (its controller's connect and requests) ----
 * The controller talks to the scanner over the scanner's Wi-Fi at its fixed address 192.168.49.1:80, unless the JVM's
 * system property poincare.scanner.address names another "host:port" (the scanner stand-in, stubs/device, sets it to
 * itself). connect asks the scanner for its system info on a thread of its own and reports the new connect state to
 * the app's connect-state callback as the scanner answers (connected) or not (connectFailed); disconnect reports
 * unConnect with the code of a disconnect that the app asked for (68011). The requests go to the scanner's HTTP API
 * and call back with its JSON answer, as the Galois requests above do. */
#define DEVICE_CONNECT_STATE_UNCONNECT (DEVICE_CONNECT_STATE_IDLE + 1)
#define DEVICE_CONNECT_STATE_CONNECTED (DEVICE_CONNECT_STATE_IDLE + 5)
#define DEVICE_CONNECT_STATE_CONNECT_FAILED (DEVICE_CONNECT_STATE_IDLE + 6)
#define POINCARE_DISCONNECT_ASKED 68011

struct poincare_device_info {
    char name[256];
    jboolean raw_data;
};

static void scanner_address(JNIEnv *env, char *host, int *port) {
    strcpy(host, "192.168.49.1");
    *port = 80;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, (*env)->GetStaticMethodID(env, system,
            "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "poincare.scanner.address"));
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        char h[64];
        int p;
        if (sscanf(chars, "%63[^:]:%d", h, &p) == 2) {
            strcpy(host, h);
            *port = p;
        }
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static void poincare_request(JNIEnv *env, jclass module, jobject callback, const char *path) {
    if (callback == NULL) return;
    struct json_request *request = calloc(1, sizeof(struct json_request));
    (*env)->GetJavaVM(env, &request->vm);
    request->module = (*env)->NewGlobalRef(env, module);
    request->callback = (*env)->NewGlobalRef(env, callback);
    request->path = strdup(path);
    scanner_address(env, request->host, &request->port);
    if (handler_class == NULL) {
        looper_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/Looper"));
        handler_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/Handler"));
    }
    pthread_t thread;
    pthread_create(&thread, NULL, run_json_request, request);
    pthread_detach(thread);
}

/* Reports a connect state change to the app's connect-state callback (on the calling thread: the app queues it). */
static void report_connect_state(JNIEnv *env, jclass module, struct device_controller *controller, jint state,
        jint code, const char *message) {
    jint old = controller->connect_state;
    controller->connect_state = state;
    if (controller->callbacks[0] == NULL) return;
    struct poincare_device_info *info = NULL;
    if (state == DEVICE_CONNECT_STATE_CONNECTED) {
        info = calloc(1, sizeof(struct poincare_device_info));
        strcpy(info->name, controller->name);
        info->raw_data = controller->raw_data;
    }
    (*env)->CallStaticVoidMethod(env, module, (*env)->GetStaticMethodID(env, module,
            "SwigDirector_RsDeviceConnectStateCallback_connectStateChanged",
            "(Lcom/lansaren/rsdevicecontroller/RsDeviceConnectStateCallback;JIIILjava/lang/String;)V"),
            controller->callbacks[0], (jlong) (intptr_t) info, old, state, code, (*env)->NewStringUTF(env, message));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

struct poincare_connect {
    JavaVM *vm;
    jclass module;
    struct device_controller *controller;
};

static void *run_poincare_connect(void *argument) {
    struct poincare_connect *connect = argument;
    JNIEnv *env;
    (*connect->vm)->AttachCurrentThreadAsDaemon(connect->vm, (void **) &env, NULL);
    char host[64], *body = NULL;
    int port;
    size_t length;
    scanner_address(env, host, &port);
    int status = http_get(host, port, "/api/system/info", &body, &length);
    char message[160];
    snprintf(message, sizeof(message), "scanner not reachable at %s:%d", host, port);
    connect->controller->raw_data = status == 200 && strstr(body, "\"ProductRawData\":true") != NULL;
    if (status == 200) report_connect_state(env, connect->module, connect->controller, DEVICE_CONNECT_STATE_CONNECTED, 0, "");
    else report_connect_state(env, connect->module, connect->controller, DEVICE_CONNECT_STATE_CONNECT_FAILED, status, message);
    free(body);
    (*env)->DeleteGlobalRef(env, connect->module);
    JavaVM *vm = connect->vm;
    free(connect);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

#define POINCARE_CONTROLLER(c) ((struct device_controller *) (intptr_t) (c))

JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1connect)(JNIEnv *env, jclass cls, jlong controller,
        jobject controller_, jstring name) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    POINCARE_CONTROLLER(controller)->name[0] = 0;
    strncat(POINCARE_CONTROLLER(controller)->name, chars, sizeof(POINCARE_CONTROLLER(controller)->name) - 1);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    struct poincare_connect *connect = calloc(1, sizeof(struct poincare_connect));
    (*env)->GetJavaVM(env, &connect->vm);
    connect->module = (*env)->NewGlobalRef(env, cls);
    connect->controller = POINCARE_CONTROLLER(controller);
    pthread_t thread;
    pthread_create(&thread, NULL, run_poincare_connect, connect);
    pthread_detach(thread);
}

JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1disconnect)(JNIEnv *env, jclass cls, jlong controller,
        jobject controller_) {
    if (POINCARE_CONTROLLER(controller)->connect_state != DEVICE_CONNECT_STATE_CONNECTED) return;
    report_connect_state(env, cls, POINCARE_CONTROLLER(controller), DEVICE_CONNECT_STATE_UNCONNECT,
            POINCARE_DISCONNECT_ASKED, "disconnected by the app");
}

/* Re-activating a live connection asks nothing of the scanner here. */
JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1reactive)(JNIEnv *env, jclass cls, jlong controller,
        jobject controller_) {
}

JNIEXPORT jstring JNICALL DEVICE(RsPoincareDeviceController_1getDeviceNodeName)(JNIEnv *env, jclass cls,
        jlong controller, jobject controller_) {
    return (*env)->NewStringUTF(env, POINCARE_CONTROLLER(controller)->name);
}

JNIEXPORT jboolean JNICALL DEVICE(RsPoincareDeviceController_1getIsSupportProductRawData)(JNIEnv *env, jclass cls,
        jlong controller, jobject controller_) {
    return POINCARE_CONTROLLER(controller)->connect_state == DEVICE_CONNECT_STATE_CONNECTED
            && POINCARE_CONTROLLER(controller)->raw_data;
}

JNIEXPORT void JNICALL DEVICE(RsDeviceConnectStateCallback_1connectStateChangedSwigExplicitRsDeviceConnectStateCallback)(
        JNIEnv *env, jclass cls, jlong callback, jobject callback_, jlong info, jobject info_, jint old_state,
        jint new_state, jint code, jstring message) {
}

/* The callbacks' base methods, which the app's overrides call first: they do nothing. */
JNIEXPORT void JNICALL DEVICE(RsApiJsonCallback_1onResponseSwigExplicitRsApiJsonCallback)(JNIEnv *env, jclass cls,
        jlong callback, jobject callback_, jboolean success, jstring result, jint code, jstring message) {
}

JNIEXPORT jlong JNICALL DEVICE(new_1DeviceInfo)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct poincare_device_info));
}

JNIEXPORT void JNICALL DEVICE(delete_1DeviceInfo)(JNIEnv *env, jclass cls, jlong info) {
    free((void *) (intptr_t) info);
}

JNIEXPORT jstring JNICALL DEVICE(DeviceInfo_1deviceName_1get)(JNIEnv *env, jclass cls, jlong info, jobject info_) {
    return (*env)->NewStringUTF(env, ((struct poincare_device_info *) (intptr_t) info)->name);
}

JNIEXPORT jboolean JNICALL DEVICE(DeviceInfo_1isSupportProductRawData_1get)(JNIEnv *env, jclass cls, jlong info,
        jobject info_) {
    return ((struct poincare_device_info *) (intptr_t) info)->raw_data;
}

#define POINCARE_JSON_REQUEST(name, path) \
    JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1##name)(JNIEnv *env, jclass cls, jlong controller, \
            jobject controller_, jlong callback, jobject callback_) { \
        poincare_request(env, cls, callback_, path); \
    }

POINCARE_JSON_REQUEST(requestDeviceScanList, "/app/api/scans/ls?with_meta=true")
POINCARE_JSON_REQUEST(fetchDeviceStorageInfo, "/api/system/storage")
POINCARE_JSON_REQUEST(requestAutoUpdateStatus, "/api/system/rpkg/auto_update/status")
POINCARE_JSON_REQUEST(requestSystemRpkgList, "/api/system/rpkg/list")
POINCARE_JSON_REQUEST(requestDeviceWifiInfo, "/api/system/wifi/info")

/* A request that takes the caller's strings: they go as the query's values. */
static void poincare_query(JNIEnv *env, jclass cls, jobject callback, const char *path, int n, const char *names[],
        jstring values[]) {
    char *full = path_with_query(env, path, n, names, values);
    poincare_request(env, cls, callback, full);
    free(full);
}

JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1requestDeviceScanRemove)(JNIEnv *env, jclass cls,
        jlong controller, jobject controller_, jstring scan_id, jlong callback, jobject callback_) {
    const char *names[] = {"scan_id"};
    jstring values[] = {scan_id};
    poincare_query(env, cls, callback_, "/app/api/scans/rm", 1, names, values);
}

/* A scan's preview cloud, which the scans' storage list asks for each scan: asked of the scanner
 * (/app/api/scans/preview?scan_id=..). The scanner stand-in holds no preview clouds and refuses it, which the app logs
 * (the list shows the scan without its cover). */
JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1downloadScanCloudPreview)(JNIEnv *env, jclass cls,
        jlong controller, jobject controller_, jstring scan_id, jstring save_path, jlong callback, jobject callback_) {
    const char *names[] = {"scan_id"};
    jstring values[] = {scan_id};
    poincare_query(env, cls, callback_, "/app/api/scans/preview", 1, names, values);
}

JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1requestDeviceConnectWifi)(JNIEnv *env, jclass cls,
        jlong controller, jobject controller_, jstring ssid, jstring passphrase, jlong callback, jobject callback_) {
    const char *names[] = {"ssid", "passphrase"};
    jstring values[] = {ssid, passphrase};
    poincare_query(env, cls, callback_, "/api/system/wifi/connect_ap", 2, names, values);
}

JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1requestToConfirmAutoUpdate)(JNIEnv *env, jclass cls,
        jlong controller, jobject controller_, jstring version, jlong callback, jobject callback_) {
    const char *names[] = {"Version"};
    jstring values[] = {version};
    poincare_query(env, cls, callback_, "/api/system/rpkg/auto_update/confirm", 1, names, values);
}
/* A scan: the app's request (the fields it sets), started and finished on the scanner's HTTP API. startShootScan
 * reports startShooting, asks the scanner to start the scan (/app/api/scans/start?scan_id=..) and reports shooting as
 * it answers (else shootInitializeFailed with its status); finishScan reports finishingShoot, asks the scanner to stop
 * it (/app/api/scans/stop?scan_id=..) and reports shootSuccess (else shootFailed). The states go to the app's
 * shoot-state callback with no scan context (the app falls back to the scan id it started). A scan that the app started
 * with upload URLs (a scanner that uploads its scans itself) is then enqueued for upload on the scanner
 * (/app/api/scans/upload_enqueue: ScanID, CosURL the token URL, TaskURL the progress report URL, DefaultDBVersion). */
#define DEVICE_SHOOT_STATE_IDLE 0
#define DEVICE_SHOOT_STATE_SUCCESS (DEVICE_SHOOT_STATE_IDLE + 1)
#define DEVICE_SHOOT_STATE_INITIALIZE_FAILED (DEVICE_SHOOT_STATE_IDLE + 2)
#define DEVICE_SHOOT_STATE_FAILED (DEVICE_SHOOT_STATE_IDLE + 3)
#define DEVICE_SHOOT_STATE_START_SHOOTING (DEVICE_SHOOT_STATE_IDLE + 4)
#define DEVICE_SHOOT_STATE_SHOOTING (DEVICE_SHOOT_STATE_IDLE + 6)
#define DEVICE_SHOOT_STATE_FINISHING (DEVICE_SHOOT_STATE_IDLE + 7)

JNIEXPORT jint JNICALL DEVICE(DeviceShootState_1idle_1get)(JNIEnv *env, jclass cls) {
    return DEVICE_SHOOT_STATE_IDLE;
}

struct poincare_scan_request {
    char *strings[11];
    jboolean rtk_on;
    jint color_mode;
};

JNIEXPORT jlong JNICALL DEVICE(new_1DeviceShootScanRequest)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct poincare_scan_request));
}

JNIEXPORT void JNICALL DEVICE(delete_1DeviceShootScanRequest)(JNIEnv *env, jclass cls, jlong request) {
    struct poincare_scan_request *r = (struct poincare_scan_request *) (intptr_t) request;
    for (int i = 0; i < 11; i++) free(r->strings[i]);
    free(r);
}

#define SCAN_REQUEST_STRING(field, slot) \
    JNIEXPORT void JNICALL DEVICE(DeviceShootScanRequest_1##field##_1set)(JNIEnv *env, jclass cls, jlong request, \
            jobject request_, jstring value) { \
        struct poincare_scan_request *r = (struct poincare_scan_request *) (intptr_t) request; \
        free(r->strings[slot]); \
        const char *chars = value == NULL ? "" : (*env)->GetStringUTFChars(env, value, NULL); \
        r->strings[slot] = strdup(chars); \
        if (value != NULL) (*env)->ReleaseStringUTFChars(env, value, chars); \
    }

SCAN_REQUEST_STRING(scanId, 0)
SCAN_REQUEST_STRING(structureJsonSavePath, 1)
SCAN_REQUEST_STRING(trajectorySavePath, 2)
SCAN_REQUEST_STRING(certificateFilePath, 3)
SCAN_REQUEST_STRING(productFilesSaveDirPath, 4)
SCAN_REQUEST_STRING(productIndexJsonSavePath, 5)
SCAN_REQUEST_STRING(pointCloudSavePath, 6)
SCAN_REQUEST_STRING(metaJsonStr, 7)
SCAN_REQUEST_STRING(uploadDbVersion, 8)
SCAN_REQUEST_STRING(uploadTokenUrl, 9)
SCAN_REQUEST_STRING(uploadReportURL, 10)

JNIEXPORT void JNICALL DEVICE(DeviceShootScanRequest_1isRtkOn_1set)(JNIEnv *env, jclass cls, jlong request,
        jobject request_, jboolean value) {
    ((struct poincare_scan_request *) (intptr_t) request)->rtk_on = value;
}

JNIEXPORT void JNICALL DEVICE(DeviceShootScanRequest_1colorMode_1set)(JNIEnv *env, jclass cls, jlong request,
        jobject request_, jint value) {
    ((struct poincare_scan_request *) (intptr_t) request)->color_mode = value;
}

/* No scan context is handed to the app (its address is 0), so it has no request either. */
JNIEXPORT jlong JNICALL DEVICE(DeviceShootScanContext_1request_1get)(JNIEnv *env, jclass cls, jlong context,
        jobject context_) {
    return 0;
}

static void report_shoot_state(JNIEnv *env, jclass module, struct device_controller *controller, jint old, jint state,
        jint code, const char *message) {
    if (controller->callbacks[1] == NULL) return;
    (*env)->CallStaticVoidMethod(env, module, (*env)->GetStaticMethodID(env, module,
            "SwigDirector_RsDeviceShootStateCallback_shootStateChanged",
            "(Lcom/lansaren/rsdevicecontroller/RsDeviceShootStateCallback;JIIILjava/lang/String;)V"),
            controller->callbacks[1], (jlong) 0, old, state, code, (*env)->NewStringUTF(env, message));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

struct poincare_scan_call {
    JavaVM *vm;
    jclass module;
    struct device_controller *controller;
    char path[512];
    jint before, done, failed;
    char *then;
};

static void *run_poincare_scan_call(void *argument) {
    struct poincare_scan_call *call = argument;
    JNIEnv *env;
    (*call->vm)->AttachCurrentThreadAsDaemon(call->vm, (void **) &env, NULL);
    char host[64], *body = NULL, message[160];
    int port;
    size_t length;
    scanner_address(env, host, &port);
    report_shoot_state(env, call->module, call->controller, DEVICE_SHOOT_STATE_IDLE, call->before, 0, "");
    int status = http_get(host, port, call->path, &body, &length);
    snprintf(message, sizeof(message), "%s answered %d", call->path, status);
    if (status == 200) report_shoot_state(env, call->module, call->controller, call->before, call->done, 0, "");
    else report_shoot_state(env, call->module, call->controller, call->before, call->failed, status, message);
    free(body);
    if (status == 200 && call->then != NULL) {
        http_get(host, port, call->then, &body, &length);
        free(body);
    }
    free(call->then);
    (*env)->DeleteGlobalRef(env, call->module);
    JavaVM *vm = call->vm;
    free(call);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void poincare_scan_call(JNIEnv *env, jclass cls, jlong controller, const char *path, const char *scan_id,
        jint before, jint done, jint failed, const char *then) {
    struct poincare_scan_call *call = calloc(1, sizeof(struct poincare_scan_call));
    (*env)->GetJavaVM(env, &call->vm);
    call->module = (*env)->NewGlobalRef(env, cls);
    call->controller = POINCARE_CONTROLLER(controller);
    snprintf(call->path, sizeof(call->path), "%s?scan_id=%s", path, scan_id);
    call->before = before;
    call->done = done;
    call->failed = failed;
    call->then = then == NULL ? NULL : strdup(then);
    pthread_t thread;
    pthread_create(&thread, NULL, run_poincare_scan_call, call);
    pthread_detach(thread);
}

JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1startShootScan)(JNIEnv *env, jclass cls, jlong controller,
        jobject controller_, jlong request, jobject request_) {
    struct poincare_scan_request *r = (struct poincare_scan_request *) (intptr_t) request;
    struct device_controller *c = POINCARE_CONTROLLER(controller);
    free(c->upload);
    c->upload = NULL;
    if (r->strings[9] != NULL && *r->strings[9]) {
        const char *names[] = {"ScanID", "CosURL", "TaskURL", "DefaultDBVersion"};
        jstring values[] = {(*env)->NewStringUTF(env, r->strings[0] ? r->strings[0] : ""),
                (*env)->NewStringUTF(env, r->strings[9]), (*env)->NewStringUTF(env, r->strings[10] ? r->strings[10] : ""),
                (*env)->NewStringUTF(env, r->strings[8] ? r->strings[8] : "")};
        c->upload = path_with_query(env, "/app/api/scans/upload_enqueue", 4, names, values);
    }
    poincare_scan_call(env, cls, controller, "/app/api/scans/start", r->strings[0] ? r->strings[0] : "",
            DEVICE_SHOOT_STATE_START_SHOOTING, DEVICE_SHOOT_STATE_SHOOTING, DEVICE_SHOOT_STATE_INITIALIZE_FAILED, NULL);
}

JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1finishScan)(JNIEnv *env, jclass cls, jlong controller,
        jobject controller_, jstring scan_id) {
    const char *chars = (*env)->GetStringUTFChars(env, scan_id, NULL);
    poincare_scan_call(env, cls, controller, "/app/api/scans/stop", chars,
            DEVICE_SHOOT_STATE_FINISHING, DEVICE_SHOOT_STATE_SUCCESS, DEVICE_SHOOT_STATE_FAILED,
            POINCARE_CONTROLLER(controller)->upload);
    (*env)->ReleaseStringUTFChars(env, scan_id, chars);
}
/* The close-ups of a scan still to sync: the controller asks the scanner for the scan's info and hands its answer on. */
JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1checkHandleCloseupPhotoNotSync)(JNIEnv *env, jclass cls,
        jlong controller, jobject controller_, jstring scan_id, jlong callback, jobject callback_) {
    const char *names[] = {"scan_id"};
    jstring values[] = {scan_id};
    poincare_query(env, cls, callback_, "/app/api/scans/info", 1, names, values);
}
/* A scan's upload resumed: the scanner is asked to enqueue it again with the app's upload URLs. */
JNIEXPORT void JNICALL DEVICE(RsPoincareDeviceController_1requestResumeScanUpload)(JNIEnv *env, jclass cls,
        jlong controller, jobject controller_, jstring scan_id, jstring token_url, jstring report_url, jstring db_version,
        jlong callback, jobject callback_) {
    const char *names[] = {"ScanID", "CosURL", "TaskURL", "DefaultDBVersion"};
    jstring values[] = {scan_id, token_url, report_url, db_version};
    poincare_query(env, cls, callback_, "/app/api/scans/upload_enqueue", 4, names, values);
}
/* ---- end of the Poincare scanner ---- */

/*
 * The Pan and phone shots' algorithms, as plain stand-ins that run no algorithm: the panorama library
 * (panorama-lib: PanoramaCreator) "stitches" a shot by taking its first picture as the panorama, written to the output
 * and, for the full-size pictures beside the input folder (panoramas_hig), under the same name there, where the
 * aligner reads it; a resize copies the picture unchanged; the score is 1 and the head's operation right. The point
 * cloud library (PointcloudUtil) makes nothing of a phone photo. The aligner's depth-based incremental align (the
 * path AlgorithmBaseModule takes for Pan and phone scans) reports a new scan aligned with the identity pose and no
 * other scan's fused depth changed.
 */
#include <dirent.h>
#include <libgen.h>

static int copy_file(const char *from, const char *to) {
    FILE *in = fopen(from, "rb");
    if (in == NULL) return -1;
    FILE *out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    char buffer[65536];
    size_t read;
    while ((read = fread(buffer, 1, sizeof buffer, in)) > 0) fwrite(buffer, 1, read, out);
    fclose(in);
    return fclose(out) == 0 ? 0 : -1;
}

#define PANORAMA(name) Java_com_lansaren_infrastructure_panorama_PanoramaCreator_##name

JNIEXPORT jint JNICALL PANORAMA(createPanorama)(JNIEnv *env, jclass cls, jstring dir_, jstring output_, jint height,
        jint width, jint threads, jboolean small) {
    const char *dir = (*env)->GetStringUTFChars(env, dir_, NULL);
    const char *output = (*env)->GetStringUTFChars(env, output_, NULL);
    char *output_copy = strdup(output), *dir_copy = strdup(dir);
    const char *output_name = basename(output_copy);
    /* The shot's first picture (by name) of the input folder, other than the output. */
    char first[1024] = "";
    DIR *pictures = opendir(dir);
    struct dirent *entry;
    while (pictures != NULL && (entry = readdir(pictures)) != NULL) {
        const char *dot = strrchr(entry->d_name, '.');
        if (dot == NULL || (strcmp(dot, ".png") != 0 && strcmp(dot, ".jpg") != 0) || strcmp(entry->d_name, output_name) == 0)
            continue;
        if (first[0] == 0 || strcmp(entry->d_name, first) < 0) snprintf(first, sizeof first, "%s", entry->d_name);
    }
    if (pictures != NULL) closedir(pictures);
    int result = -1;
    if (first[0] != 0) {
        char from[2048], full[2048];
        snprintf(from, sizeof from, "%s/%s", dir, first);
        result = copy_file(from, output);
        snprintf(full, sizeof full, "%s/panoramas_hig", dirname(dir_copy));
        DIR *full_size = opendir(full);
        if (result == 0 && full_size != NULL) {
            closedir(full_size);
            snprintf(full + strlen(full), sizeof full - strlen(full), "/%s", output_name);
            result = copy_file(from, full);
        }
    }
    free(output_copy);
    free(dir_copy);
    (*env)->ReleaseStringUTFChars(env, dir_, dir);
    (*env)->ReleaseStringUTFChars(env, output_, output);
    return result;
}

JNIEXPORT void JNICALL PANORAMA(resizePicture)(JNIEnv *env, jclass cls, jstring from_, jstring to_, jint width,
        jint height) {
    const char *from = (*env)->GetStringUTFChars(env, from_, NULL);
    const char *to = (*env)->GetStringUTFChars(env, to_, NULL);
    copy_file(from, to);
    (*env)->ReleaseStringUTFChars(env, from_, from);
    (*env)->ReleaseStringUTFChars(env, to_, to);
}

JNIEXPORT jdouble JNICALL PANORAMA(getScore)(JNIEnv *env, jclass cls) {
    return 1.0;
}

JNIEXPORT jint JNICALL PANORAMA(getGimbalOperationStatus)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_lansaren_basicability_PointcloudUtil_PointCloudNativeLib_processMobilePhoto_1new(
        JNIEnv *env, jclass cls, jstring input, jstring depth) {
}

/* The point cloud library's PLY of a Galois scan (pgm2Ply_galois): no algorithm runs, the output (the sixth path) is a
 * PLY with no points; its depth remap (reMapDepth) is the depth image as it is. */
JNIEXPORT void JNICALL Java_com_lansaren_basicability_PointcloudUtil_PointCloudNativeLib_pgm2Ply_1galois(JNIEnv *env,
        jclass cls, jstring pano, jstring depth, jstring mpk, jstring preview, jstring partition, jstring ply_,
        jstring filtered, jboolean create, jint interval, jint height, jfloat distance, jboolean refine, jstring exif,
        jstring depth_data, jstring orientation) {
    const char *ply = (*env)->GetStringUTFChars(env, ply_, NULL);
    FILE *out = fopen(ply, "w");
    if (out != NULL) {
        fputs("ply\nformat ascii 1.0\nelement vertex 0\nproperty float x\nproperty float y\nproperty float z\nend_header\n",
                out);
        fclose(out);
    }
    (*env)->ReleaseStringUTFChars(env, ply_, ply);
}

JNIEXPORT void JNICALL Java_com_lansaren_basicability_PointcloudUtil_PointCloudNativeLib_reMapDepth(JNIEnv *env,
        jclass cls, jstring depth_, jstring png_) {
    const char *depth = (*env)->GetStringUTFChars(env, depth_, NULL);
    const char *png = (*env)->GetStringUTFChars(env, png_, NULL);
    copy_file(depth, png);
    (*env)->ReleaseStringUTFChars(env, depth_, depth);
    (*env)->ReleaseStringUTFChars(env, png_, png);
}

/* Native objects whose content the stand-in does not read: a depth-fusion input scan and the vector of them (which
 * counts its scans), and the empty vector of fused output scans. */
struct scan_count {
    jint size;
};

static struct scan_count no_output_scans;

JNIEXPORT jlong JNICALL ALIGNER(new_1DepthFusionInputScan)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct scan_count));
}

JNIEXPORT void JNICALL ALIGNER(delete_1DepthFusionInputScan)(JNIEnv *env, jclass cls, jlong scan) {
    free((void *) (intptr_t) scan);
}

#define INPUT_SCAN_FIELD(field) \
    JNIEXPORT void JNICALL ALIGNER(DepthFusionInputScan_1##field##_1set)(JNIEnv *env, jclass cls, jlong scan, \
            jobject scan_, jstring value) { \
    }

INPUT_SCAN_FIELD(scanId)
INPUT_SCAN_FIELD(depthPath)
INPUT_SCAN_FIELD(confidencePath)

JNIEXPORT jlong JNICALL ALIGNER(new_1StdVectorDepthFusionInputScan_1_1SWIG_10)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct scan_count));
}

JNIEXPORT void JNICALL ALIGNER(StdVectorDepthFusionInputScan_1doAdd_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong vector,
        jobject vector_, jlong scan, jobject scan_) {
    ((struct scan_count *) (intptr_t) vector)->size++;
}

JNIEXPORT jint JNICALL ALIGNER(StdVectorDepthFusionInputScan_1doSize)(JNIEnv *env, jclass cls, jlong vector,
        jobject vector_) {
    return ((struct scan_count *) (intptr_t) vector)->size;
}

JNIEXPORT void JNICALL ALIGNER(delete_1StdVectorDepthFusionInputScan)(JNIEnv *env, jclass cls, jlong vector) {
    free((void *) (intptr_t) vector);
}

JNIEXPORT jint JNICALL ALIGNER(StdVectorDepthFusionOutputScan_1doSize)(JNIEnv *env, jclass cls, jlong vector,
        jobject vector_) {
    return ((struct scan_count *) (intptr_t) vector)->size;
}

JNIEXPORT jlong JNICALL ALIGNER(AlignResultWrapper_1depthFusionOutputScans_1get)(JNIEnv *env, jclass cls,
        jlong result, jobject result_) {
    return (jlong) (intptr_t) &no_output_scans;
}

JNIEXPORT jlong JNICALL ALIGNER(new_1AlignResultWrapper)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct align_result));
}

JNIEXPORT void JNICALL ALIGNER(AlignResultWrapper_1isSuccess_1set)(JNIEnv *env, jclass cls, jlong result,
        jobject result_, jboolean success) {
    ((struct align_result *) (intptr_t) result)->success = success;
}

static jlong identity_pose(void) {
    struct align_result *result = calloc(1, sizeof(struct align_result));
    result->success = JNI_TRUE;
    for (int i = 0; i < 16; i += 5) result->matrix[i] = 1;
    return (jlong) (intptr_t) result;
}

JNIEXPORT jlong JNICALL ALIGNER(AlignerWrapper_1incrementalCyclops)(JNIEnv *env, jclass cls, jlong aligner,
        jobject aligner_, jstring key, jstring scan_id, jstring image, jstring pose, jstring depth, jstring confidence,
        jlong scans, jobject scans_) {
    *(jlong *) (intptr_t) aligner = 1;
    return identity_pose();
}

JNIEXPORT jlong JNICALL ALIGNER(AlignerWrapper_1getTransform)(JNIEnv *env, jclass cls, jlong aligner,
        jobject aligner_, jstring key, jstring scan_id) {
    return identity_pose();
}

JNIEXPORT void JNICALL ALIGNER(AlignerWrapper_1setAlignerParams)(JNIEnv *env, jclass cls, jlong aligner,
        jobject aligner_, jstring key, jstring params) {
}

JNIEXPORT void JNICALL ALIGNER(AlignerWrapper_1releaseAligner)(JNIEnv *env, jclass cls, jlong aligner,
        jobject aligner_, jstring key) {
}

/* The point cloud library's (PointcloudUtil) 10M cloud of a downloaded scan: no algorithm runs, the cloud written to
 * the output is a PLY with no points; the list of level-of-detail requests is kept empty (none is asked for here). */
#define POINT_CLOUD(name) Java_com_lansaren_pointcloudmodule_cppinterface_PointCloudModuleJNI_##name

static struct scan_count shared_point_cloud_wrapper;

JNIEXPORT jlong JNICALL POINT_CLOUD(new_1StdVectorPlyLodRequest_1_1SWIG_10)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(struct scan_count));
}

JNIEXPORT void JNICALL POINT_CLOUD(delete_1StdVectorPlyLodRequest)(JNIEnv *env, jclass cls, jlong vector) {
    free((void *) (intptr_t) vector);
}

JNIEXPORT jlong JNICALL POINT_CLOUD(PointCloudWrapper_1sharedInstance)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) &shared_point_cloud_wrapper;
}

JNIEXPORT void JNICALL POINT_CLOUD(delete_1PointCloudWrapper)(JNIEnv *env, jclass cls, jlong wrapper) {
}

JNIEXPORT jboolean JNICALL POINT_CLOUD(PointCloudWrapper_1newGenPly10M)(JNIEnv *env, jclass cls, jlong wrapper,
        jobject wrapper_, jstring picture, jstring depth, jstring confidence, jstring mask, jlong lods, jobject lods_,
        jstring ply_, jstring config, jstring param) {
    const char *ply = (*env)->GetStringUTFChars(env, ply_, NULL);
    FILE *out = fopen(ply, "w");
    int written = out != NULL
            && fputs("ply\nformat ascii 1.0\nelement vertex 0\nproperty float x\nproperty float y\nproperty float z\n"
                     "end_header\n", out) >= 0;
    written = out != NULL && fclose(out) == 0 && written;
    (*env)->ReleaseStringUTFChars(env, ply_, ply);
    return written ? JNI_TRUE : JNI_FALSE;
}

/* The aligner's forced (manual) align of a downloaded Pan or phone scan puts the scan at the pose that it is given,
 * no other scan's fused depth changed. */
JNIEXPORT jlong JNICALL ALIGNER(AlignerWrapper_1manualAlignCyclops)(JNIEnv *env, jclass cls, jlong aligner,
        jobject aligner_, jstring key, jstring scan_id, jstring image, jstring pose, jstring depth, jstring confidence,
        jfloatArray matrix, jboolean internode, jboolean pointcloud_align, jboolean pointcloud, jlong scans,
        jobject scans_) {
    struct align_result *result = calloc(1, sizeof(struct align_result));
    result->success = matrix != NULL && (*env)->GetArrayLength(env, matrix) == 16;
    if (result->success) (*env)->GetFloatArrayRegion(env, matrix, 0, 16, result->matrix);
    return (jlong) (intptr_t) result;
}

/* The Flutter render plugin's renderer (RSRender, which rs_basic_render loads): nothing is drawn. A renderer is an
 * empty native object, and its native view takes the handler's name and the texture's surface and succeeds (0). */
#define RENDER(name) Java_com_lansaren_rsrender_cppinterface_RSRenderModuleJNI_##name

JNIEXPORT jlong JNICALL RENDER(new_1RSRender)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(jlong));
}

JNIEXPORT void JNICALL RENDER(delete_1RSRender)(JNIEnv *env, jclass cls, jlong render) {
    free((void *) (intptr_t) render);
}

JNIEXPORT jint JNICALL RENDER(RSRender_1initNativeView)(JNIEnv *env, jclass cls, jlong render, jobject render_,
        jstring name, jobject view) {
    return 0;
}
