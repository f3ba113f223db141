/*
 * fusion-jni: natives of com.galsavan.android.common.ActivityDelegate, of
 * universal.connector.ActivityBridgeConnector (initHybrid), of jni.HybridData$Destructor
 * (deleteNative) and FusionSDK.f.
 *
 * Every ActivityDelegate hook is forwarded to the same-named method of one
 * com.galsavan.android.universal.connector.ActivityBridgeConnector, created on first use with its
 * no-argument constructor (which calls initHybrid) and kept as a global reference.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <pthread.h>

#define CONNECTOR_CLASS "com/galsavan/android/universal/connector/ActivityBridgeConnector"
#define HYBRID_DATA_CLASS "com/galsavan/android/jni/HybridData"
#define DESTRUCTOR_CLASS "com/galsavan/android/jni/HybridData$Destructor"

#define SIG_CTX "Landroid/content/Context;"
#define SIG_BUNDLE "Landroid/os/Bundle;"
#define SIG_INTENT "Landroid/content/Intent;"
#define SIG_CONFIG "Landroid/content/res/Configuration;"
#define SIG_KEYEVENT "Landroid/view/KeyEvent;"

/* Native side of the connector's HybridData. */
struct connector_native {
    unsigned int magic;
};

static pthread_mutex_t connector_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject connector = NULL; /* global reference */

/* Returns the connector (a global reference), creating it on first use; NULL when it can't be made. */
static jobject get_connector(JNIEnv *env)
{
    jobject result;

    pthread_mutex_lock(&connector_lock);
    if (connector == NULL) {
        jclass cls = (*env)->FindClass(env, CONNECTOR_CLASS);
        if (cls == NULL) {
            (*env)->ExceptionClear(env);
        } else {
            jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
            if (ctor == NULL) {
                (*env)->ExceptionClear(env);
            } else {
                jobject obj = (*env)->NewObject(env, cls, ctor);
                if (obj != NULL && !(*env)->ExceptionCheck(env)) {
                    connector = (*env)->NewGlobalRef(env, obj);
                }
                if (obj != NULL)
                    (*env)->DeleteLocalRef(env, obj);
            }
            (*env)->DeleteLocalRef(env, cls);
        }
    }
    result = connector;
    pthread_mutex_unlock(&connector_lock);

    return result;
}

/* Looks up a method of the connector; NULL (exception cleared) when it has none. */
static jmethodID connector_method(JNIEnv *env, jobject target, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    if (mid == NULL)
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
    return mid;
}

#define FORWARD_VOID(name, sig, ...)                                      \
    do {                                                                  \
        jobject target = get_connector(env);                              \
        jmethodID mid;                                                    \
        if (target == NULL)                                               \
            return;                                                       \
        mid = connector_method(env, target, name, sig);                   \
        if (mid == NULL)                                                  \
            return;                                                       \
        (*env)->CallVoidMethod(env, target, mid, __VA_ARGS__);            \
    } while (0)

#define FORWARD_BOOLEAN(name, sig, ...)                                   \
    do {                                                                  \
        jobject target = get_connector(env);                              \
        jmethodID mid;                                                    \
        if (target == NULL)                                               \
            return JNI_FALSE;                                             \
        mid = connector_method(env, target, name, sig);                   \
        if (mid == NULL)                                                  \
            return JNI_FALSE;                                             \
        return (*env)->CallBooleanMethod(env, target, mid, __VA_ARGS__);  \
    } while (0)

#define AD(name) Java_com_galsavan_android_common_ActivityDelegate_##name

/* ---- attachBaseContext */

JNIEXPORT void JNICALL AD(nativePreAttachBaseContext)(JNIEnv *env, jobject thiz, jobject context, jobject base)
{
    FORWARD_VOID("preAttachBaseContext", "(" SIG_CTX SIG_CTX ")V", context, base);
}

JNIEXPORT void JNICALL AD(nativePostAttachBaseContext)(JNIEnv *env, jobject thiz, jobject context, jobject base)
{
    FORWARD_VOID("postAttachBaseContext", "(" SIG_CTX SIG_CTX ")V", context, base);
}

/* ---- onActivityResult */

JNIEXPORT void JNICALL AD(nativeOnPreActivityResult)(JNIEnv *env, jobject thiz, jobject context,
        jint requestCode, jint resultCode, jobject data)
{
    FORWARD_VOID("onPreActivityResult", "(" SIG_CTX "II" SIG_INTENT ")V", context, requestCode, resultCode, data);
}

JNIEXPORT void JNICALL AD(nativeOnPostActivityResult)(JNIEnv *env, jobject thiz, jobject context,
        jint requestCode, jint resultCode, jobject data)
{
    FORWARD_VOID("onPostActivityResult", "(" SIG_CTX "II" SIG_INTENT ")V", context, requestCode, resultCode, data);
}

/* ---- onBackPressed */

JNIEXPORT void JNICALL AD(nativeOnPreBackPressed)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPreBackPressed", "(" SIG_CTX ")V", context);
}

JNIEXPORT void JNICALL AD(nativeOnPostBackPressed)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPostBackPressed", "(" SIG_CTX ")V", context);
}

/* ---- onConfigurationChanged */

JNIEXPORT void JNICALL AD(nativeOnPreConfigurationChanged)(JNIEnv *env, jobject thiz, jobject context, jobject config)
{
    FORWARD_VOID("onPreConfigurationChanged", "(" SIG_CTX SIG_CONFIG ")V", context, config);
}

JNIEXPORT void JNICALL AD(nativeOnPostConfigurationChanged)(JNIEnv *env, jobject thiz, jobject context, jobject config)
{
    FORWARD_VOID("onPostConfigurationChanged", "(" SIG_CTX SIG_CONFIG ")V", context, config);
}

/* ---- onCreate */

JNIEXPORT void JNICALL AD(nativeOnPreCreate)(JNIEnv *env, jobject thiz, jobject context, jobject bundle)
{
    FORWARD_VOID("onPreCreate", "(" SIG_CTX SIG_BUNDLE ")V", context, bundle);
}

JNIEXPORT void JNICALL AD(nativeOnPostCreate)(JNIEnv *env, jobject thiz, jobject context, jobject bundle)
{
    FORWARD_VOID("onPostCreate", "(" SIG_CTX SIG_BUNDLE ")V", context, bundle);
}

/* ---- onDestroy */

JNIEXPORT void JNICALL AD(nativeOnPreDestroy)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPreDestroy", "(" SIG_CTX ")V", context);
}

JNIEXPORT void JNICALL AD(nativeOnPostDestroy)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPostDestroy", "(" SIG_CTX ")V", context);
}

/* ---- onKeyDown */

JNIEXPORT jboolean JNICALL AD(nativeOnPreKeyDown)(JNIEnv *env, jobject thiz, jobject context, jint keyCode, jobject event)
{
    FORWARD_BOOLEAN("onPreKeyDown", "(" SIG_CTX "I" SIG_KEYEVENT ")Z", context, keyCode, event);
}

JNIEXPORT jboolean JNICALL AD(nativeOnPostKeyDown)(JNIEnv *env, jobject thiz, jobject context, jint keyCode, jobject event)
{
    FORWARD_BOOLEAN("onPostKeyDown", "(" SIG_CTX "I" SIG_KEYEVENT ")Z", context, keyCode, event);
}

/* ---- onNewIntent */

JNIEXPORT void JNICALL AD(nativeOnPreNewIntent)(JNIEnv *env, jobject thiz, jobject context, jobject intent)
{
    FORWARD_VOID("onPreNewIntent", "(" SIG_CTX SIG_INTENT ")V", context, intent);
}

JNIEXPORT void JNICALL AD(nativeOnPostNewIntent)(JNIEnv *env, jobject thiz, jobject context, jobject intent)
{
    FORWARD_VOID("onPostNewIntent", "(" SIG_CTX SIG_INTENT ")V", context, intent);
}

/* ---- onPause */

JNIEXPORT void JNICALL AD(nativeOnPrePause)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPrePause", "(" SIG_CTX ")V", context);
}

JNIEXPORT void JNICALL AD(nativeOnPostPause)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPostPause", "(" SIG_CTX ")V", context);
}

/* ---- onRequestPermissionsResult */

JNIEXPORT void JNICALL AD(nativeOnPreRequestPermissionsResult)(JNIEnv *env, jobject thiz, jobject context,
        jint requestCode, jobjectArray permissions, jintArray grantResults)
{
    FORWARD_VOID("onPreRequestPermissionsResult", "(" SIG_CTX "I[Ljava/lang/String;[I)V",
                 context, requestCode, permissions, grantResults);
}

JNIEXPORT void JNICALL AD(nativeOnPostRequestPermissionsResult)(JNIEnv *env, jobject thiz, jobject context,
        jint requestCode, jobjectArray permissions, jintArray grantResults)
{
    FORWARD_VOID("onPostRequestPermissionsResult", "(" SIG_CTX "I[Ljava/lang/String;[I)V",
                 context, requestCode, permissions, grantResults);
}

/* ---- onRestart */

JNIEXPORT void JNICALL AD(nativeOnPreRestart)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPreRestart", "(" SIG_CTX ")V", context);
}

JNIEXPORT void JNICALL AD(nativeOnPostRestart)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPostRestart", "(" SIG_CTX ")V", context);
}

/* ---- onRestoreInstanceState */

JNIEXPORT void JNICALL AD(nativeOnPreRestoreInstanceState)(JNIEnv *env, jobject thiz, jobject context, jobject bundle)
{
    FORWARD_VOID("onPreRestoreInstanceState", "(" SIG_CTX SIG_BUNDLE ")V", context, bundle);
}

JNIEXPORT void JNICALL AD(nativeOnPostRestoreInstanceState)(JNIEnv *env, jobject thiz, jobject context, jobject bundle)
{
    FORWARD_VOID("onPostRestoreInstanceState", "(" SIG_CTX SIG_BUNDLE ")V", context, bundle);
}

/* ---- onResume */

JNIEXPORT void JNICALL AD(nativeOnPreResume)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPreResume", "(" SIG_CTX ")V", context);
}

JNIEXPORT void JNICALL AD(nativeOnPostResume)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPostResume", "(" SIG_CTX ")V", context);
}

/* ---- onSaveInstanceState */

JNIEXPORT void JNICALL AD(nativeOnPreSaveInstanceState)(JNIEnv *env, jobject thiz, jobject context, jobject bundle)
{
    FORWARD_VOID("onPreSaveInstanceState", "(" SIG_CTX SIG_BUNDLE ")V", context, bundle);
}

JNIEXPORT void JNICALL AD(nativeOnPostSaveInstanceState)(JNIEnv *env, jobject thiz, jobject context, jobject bundle)
{
    FORWARD_VOID("onPostSaveInstanceState", "(" SIG_CTX SIG_BUNDLE ")V", context, bundle);
}

/* ---- onStart */

JNIEXPORT void JNICALL AD(nativeOnPreStart)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPreStart", "(" SIG_CTX ")V", context);
}

JNIEXPORT void JNICALL AD(nativeOnPostStart)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPostStart", "(" SIG_CTX ")V", context);
}

/* ---- onStop */

JNIEXPORT void JNICALL AD(nativeOnPreStop)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPreStop", "(" SIG_CTX ")V", context);
}

JNIEXPORT void JNICALL AD(nativeOnPostStop)(JNIEnv *env, jobject thiz, jobject context)
{
    FORWARD_VOID("onPostStop", "(" SIG_CTX ")V", context);
}

/* ---- onWindowFocusChanged */

JNIEXPORT void JNICALL AD(nativeOnPreWindowFocusChanged)(JNIEnv *env, jobject thiz, jobject context, jboolean hasFocus)
{
    FORWARD_VOID("onPreWindowFocusChanged", "(" SIG_CTX "Z)V", context, hasFocus);
}

JNIEXPORT void JNICALL AD(nativeOnPostWindowFocusChanged)(JNIEnv *env, jobject thiz, jobject context, jboolean hasFocus)
{
    FORWARD_VOID("onPostWindowFocusChanged", "(" SIG_CTX "Z)V", context, hasFocus);
}

/* ---- HybridData */

JNIEXPORT jobject JNICALL
Java_com_galsavan_android_universal_connector_ActivityBridgeConnector_initHybrid(JNIEnv *env, jclass clazz)
{
    struct connector_native *native;
    jclass hybridClass, destructorClass;
    jmethodID ctor;
    jfieldID destructorField, pointerField;
    jobject hybrid, destructor;

    hybridClass = (*env)->FindClass(env, HYBRID_DATA_CLASS);
    if (hybridClass == NULL)
        return NULL;
    ctor = (*env)->GetMethodID(env, hybridClass, "<init>", "()V");
    destructorField = (*env)->GetFieldID(env, hybridClass, "mDestructor", "L" DESTRUCTOR_CLASS ";");
    if (ctor == NULL || destructorField == NULL)
        return NULL;

    destructorClass = (*env)->FindClass(env, DESTRUCTOR_CLASS);
    if (destructorClass == NULL)
        return NULL;
    pointerField = (*env)->GetFieldID(env, destructorClass, "mNativePointer", "J");
    if (pointerField == NULL)
        return NULL;

    hybrid = (*env)->NewObject(env, hybridClass, ctor);
    if (hybrid == NULL)
        return NULL;

    destructor = (*env)->GetObjectField(env, hybrid, destructorField);
    if (destructor == NULL)
        return hybrid;

    native = (struct connector_native *) malloc(sizeof(struct connector_native));
    if (native == NULL)
        return hybrid;
    native->magic = 0x46534a4e;

    (*env)->SetLongField(env, destructor, pointerField, (jlong) (intptr_t) native);
    (*env)->DeleteLocalRef(env, destructor);

    return hybrid;
}

JNIEXPORT void JNICALL
Java_com_galsavan_android_jni_HybridData_00024Destructor_deleteNative(JNIEnv *env, jclass clazz, jlong nativePointer)
{
    if (nativePointer != 0)
        free((void *) (intptr_t) nativePointer);
}

/* ---- FusionSDK.f: a web window (1 center, 2 scale) was closed; logged through android.util.Log. */

JNIEXPORT void JNICALL
Java_com_galsavan_android_fusion_FusionSDK_f(JNIEnv *env, jclass clazz, jint what, jint args1, jint args2)
{
    char text[96];
    jclass logClass;
    jmethodID logI;
    jstring tag, msg;

    logClass = (*env)->FindClass(env, "android/util/Log");
    if (logClass == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    logI = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (logI == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }

    snprintf(text, sizeof(text), "##F II: f(%d, %d, %d)", (int) what, (int) args1, (int) args2);
    tag = (*env)->NewStringUTF(env, "fusion-jni");
    msg = (*env)->NewStringUTF(env, text);
    if (tag != NULL && msg != NULL)
        (*env)->CallStaticIntMethod(env, logClass, logI, tag, msg);
}
