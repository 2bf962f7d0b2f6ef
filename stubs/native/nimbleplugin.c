/*
 * Stand-in for the engine's native plug-in, which can't be had here: the two JNI functions that
 * com.ea.nimble.plugin.UnityUtility declares. Each writes what it got to android.util.Log under
 * the tag "NimblePlugin" instead of running the callback.
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *message)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "NimblePlugin"),
                                (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_ea_nimble_plugin_UnityUtility_sendMessageDirectly(JNIEnv *env, jclass cls,
                                                                                  jint callbackID, jboolean dispose)
{
    char message[64];
    snprintf(message, sizeof message, "sendMessageDirectly(%d, %s)", (int) callbackID, dispose ? "true" : "false");
    logCall(env, message);
}

JNIEXPORT void JNICALL Java_com_ea_nimble_plugin_UnityUtility_dropCallback(JNIEnv *env, jclass cls, jint callbackID)
{
    char message[64];
    snprintf(message, sizeof message, "dropCallback(%d)", (int) callbackID);
    logCall(env, message);
}
