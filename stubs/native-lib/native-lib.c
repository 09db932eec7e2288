/*
 * Stand-in for the game's native engine (libnative-lib.so), which is not part of this project.
 * It is not a game: each JNI entry point of AppActivity and rlxApplication prints one line to
 * stderr naming itself and its arguments (strings quoted), and returns the plain value that lets
 * the Java side go on (native_isCompatible 1, every other int 0).
 *
 * Two system properties serve runs and tests:
 *   native-lib.log          a file that every line is also appended to;
 *   native-lib.<function>   the int that function answers instead of its plain value.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdarg.h>

#define ARGS_MAX 2048

/* System.getProperty(name) as a C string (the caller frees it), or NULL. */
static char *property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    char *result = NULL;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        result = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    return result;
}

static void add_text(char *args, const char *text) {
    size_t used = strlen(args);
    snprintf(args + used, ARGS_MAX - used, "%s%s", used > 0 ? ", " : "", text);
}

static void add_format(char *args, const char *format, ...) {
    char text[64];
    va_list list;
    va_start(list, format);
    vsnprintf(text, sizeof(text), format, list);
    va_end(list);
    add_text(args, text);
}

static void add_string(JNIEnv *env, char *args, jstring value) {
    if (value == NULL) {
        add_text(args, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *quoted = malloc(strlen(chars) + 3);
    sprintf(quoted, "\"%s\"", chars);
    add_text(args, quoted);
    free(quoted);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void add_object(JNIEnv *env, char *args, jobject value) {
    if (value == NULL) {
        add_text(args, "null");
        return;
    }
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallObjectMethod(env, value, toString);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    add_text(args, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, object);
}

/* One line a call: stderr, and the log file when one is set. */
static void received(JNIEnv *env, const char *name, const char *args) {
    fprintf(stderr, "%s(%s)\n", name, args);
    fflush(stderr);
    char *log = property(env, "native-lib.log");
    if (log != NULL) {
        FILE *file = fopen(log, "a");
        if (file != NULL) {
            fprintf(file, "%s(%s)\n", name, args);
            fclose(file);
        }
        free(log);
    }
}

static jint answer(JNIEnv *env, const char *name, jint plain) {
    char key[128];
    snprintf(key, sizeof(key), "native-lib.%s", name);
    char *value = property(env, key);
    if (value == NULL) {
        return plain;
    }
    jint result = (jint) atoi(value);
    free(value);
    return result;
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onCreate(JNIEnv *env, jclass cls, jstring packageName, jstring versionName, jstring signature) {
    char args[ARGS_MAX] = "";
    add_string(env, args, packageName);
    add_string(env, args, versionName);
    add_string(env, args, signature);
    received(env, "native_onCreate", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onDestroy(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onDestroy", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onStart(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onStart", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onStop(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onStop", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onResume(JNIEnv *env, jclass cls, jobject context, jobject activity) {
    char args[ARGS_MAX] = "";
    add_object(env, args, context);
    add_object(env, args, activity);
    received(env, "native_onResume", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onPause(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onPause", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onAttitudeValues(JNIEnv *env, jclass cls, jint mode, jfloat alpha, jfloat beta, jfloat gamma) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) mode);
    add_format(args, "%g", (double) alpha);
    add_format(args, "%g", (double) beta);
    add_format(args, "%g", (double) gamma);
    received(env, "native_onAttitudeValues", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onAccelerometerValues(JNIEnv *env, jclass cls, jint mode, jfloat x, jfloat y, jfloat z) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) mode);
    add_format(args, "%g", (double) x);
    add_format(args, "%g", (double) y);
    add_format(args, "%g", (double) z);
    received(env, "native_onAccelerometerValues", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onGyroscopeValues(JNIEnv *env, jclass cls, jint mode, jfloat x, jfloat y, jfloat z, jfloat w) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) mode);
    add_format(args, "%g", (double) x);
    add_format(args, "%g", (double) y);
    add_format(args, "%g", (double) z);
    add_format(args, "%g", (double) w);
    received(env, "native_onGyroscopeValues", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onDisplayGeometryChanged(JNIEnv *env, jclass cls, jint width, jint height, jint dpiWidth, jint dpiHeight) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) width);
    add_format(args, "%d", (int) height);
    add_format(args, "%d", (int) dpiWidth);
    add_format(args, "%d", (int) dpiHeight);
    received(env, "native_onDisplayGeometryChanged", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onTouchEvent(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, jint phase, jlong eventTime) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) id);
    add_format(args, "%g", (double) x);
    add_format(args, "%g", (double) y);
    add_format(args, "%d", (int) phase);
    add_format(args, "%lld", (long long) eventTime);
    received(env, "native_onTouchEvent", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1applicationDidFinishLaunching(JNIEnv *env, jclass cls, jstring packagePath, jstring dataPath) {
    char args[ARGS_MAX] = "";
    add_string(env, args, packagePath);
    add_string(env, args, dataPath);
    received(env, "native_applicationDidFinishLaunching", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitFS(JNIEnv *env, jclass cls, jstring packagePath, jstring dataPath, jint storageMode) {
    char args[ARGS_MAX] = "";
    add_string(env, args, packagePath);
    add_string(env, args, dataPath);
    add_format(args, "%d", (int) storageMode);
    received(env, "native_onInitFS", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitOS(JNIEnv *env, jclass cls, jstring version, jint sdk) {
    char args[ARGS_MAX] = "";
    add_string(env, args, version);
    add_format(args, "%d", (int) sdk);
    received(env, "native_onInitOS", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitModel(JNIEnv *env, jclass cls, jstring model) {
    char args[ARGS_MAX] = "";
    add_string(env, args, model);
    received(env, "native_onInitModel", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitLanguage(JNIEnv *env, jclass cls, jstring language, jstring country) {
    char args[ARGS_MAX] = "";
    add_string(env, args, language);
    add_string(env, args, country);
    received(env, "native_onInitLanguage", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitUserName(JNIEnv *env, jclass cls, jstring userName) {
    char args[ARGS_MAX] = "";
    add_string(env, args, userName);
    received(env, "native_onInitUserName", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitUUID(JNIEnv *env, jclass cls, jstring uuid) {
    char args[ARGS_MAX] = "";
    add_string(env, args, uuid);
    received(env, "native_onInitUUID", args);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitGameAPI(JNIEnv *env, jclass cls, jint status) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) status);
    received(env, "native_onInitGameAPI", args);
    return answer(env, "native_onInitGameAPI", 0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickConnected(JNIEnv *env, jclass cls, jint mode, jint nbButtons, jint nbAxes) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) mode);
    add_format(args, "%d", (int) nbButtons);
    add_format(args, "%d", (int) nbAxes);
    received(env, "native_onJoystickConnected", args);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickSetup(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onJoystickSetup", args);
    return answer(env, "native_onJoystickSetup", 0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickAxisMoved(JNIEnv *env, jclass cls, jint vendor, jint axis, jint value) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) vendor);
    add_format(args, "%d", (int) axis);
    add_format(args, "%d", (int) value);
    received(env, "native_onJoystickAxisMoved", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickButton(JNIEnv *env, jclass cls, jint vendor, jint button) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) vendor);
    add_format(args, "%d", (int) button);
    received(env, "native_onJoystickButton", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onJoystickBatteryStatus(JNIEnv *env, jclass cls, jint level) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) level);
    received(env, "native_onJoystickBatteryStatus", args);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onAdsRequest(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onAdsRequest", args);
    return answer(env, "native_onAdsRequest", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onEnterFullscreen(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onEnterFullscreen", args);
    return answer(env, "native_onEnterFullscreen", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onDrawFrame(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onDrawFrame", args);
    return answer(env, "native_onDrawFrame", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onLowStorageSpace(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onLowStorageSpace", args);
    return answer(env, "native_onLowStorageSpace", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onKeyEvent(JNIEnv *env, jclass cls, jint code, jint flags) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) code);
    add_format(args, "%d", (int) flags);
    received(env, "native_onKeyEvent", args);
    return answer(env, "native_onKeyEvent", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onTrimMemory(JNIEnv *env, jclass cls, jint level) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) level);
    received(env, "native_onTrimMemory", args);
    return answer(env, "native_onTrimMemory", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onLicenseExpired(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onLicenseExpired", args);
    return answer(env, "native_onLicenseExpired", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onQuitRequested(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_onQuitRequested", args);
    return answer(env, "native_onQuitRequested", 0);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onSurfaceCreated(JNIEnv *env, jclass cls, jint enabled) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) enabled);
    received(env, "native_onSurfaceCreated", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onSupportGLContext(JNIEnv *env, jclass cls, jint enabled) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) enabled);
    received(env, "native_onSupportGLContext", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onSupportStereo(JNIEnv *env, jclass cls, jint enabled) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) enabled);
    received(env, "native_onSupportStereo", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onPermissionGranted(JNIEnv *env, jclass cls, jstring permission, jint flags) {
    char args[ARGS_MAX] = "";
    add_string(env, args, permission);
    add_format(args, "%d", (int) flags);
    received(env, "native_onPermissionGranted", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onInitBillingAPI(JNIEnv *env, jclass cls, jint status) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) status);
    received(env, "native_onInitBillingAPI", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_v3x_AppActivity_native_1onIabQueueCallback(JNIEnv *env, jclass cls, jint status, jint index, jstring productId) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) status);
    add_format(args, "%d", (int) index);
    add_string(env, args, productId);
    received(env, "native_onIabQueueCallback", args);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1shouldAutoRotate(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_shouldAutoRotate", args);
    return answer(env, "native_shouldAutoRotate", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1hasAppNotifications(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_hasAppNotifications", args);
    return answer(env, "native_hasAppNotifications", 0);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_v3x_AppActivity_native_1isCompatible(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "native_isCompatible", args);
    return answer(env, "native_isCompatible", 1);
}

JNIEXPORT void JNICALL Java_com_dorrovo_ironfist_rlxApplication_setSku(JNIEnv *env, jclass cls, jint listenerKey) {
    char args[ARGS_MAX] = "";
    add_format(args, "%d", (int) listenerKey);
    received(env, "setSku", args);
}

JNIEXPORT void JNICALL Java_com_dorrovo_ironfist_rlxApplication_onSendTextValue(JNIEnv *env, jclass cls, jstring data) {
    char args[ARGS_MAX] = "";
    add_string(env, args, data);
    received(env, "onSendTextValue", args);
}

JNIEXPORT jint JNICALL Java_com_dorrovo_ironfist_rlxApplication_getRequestedOrientation(JNIEnv *env, jclass cls) {
    char args[ARGS_MAX] = "";
    received(env, "getRequestedOrientation", args);
    return answer(env, "getRequestedOrientation", 0);
}
