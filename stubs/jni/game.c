/*
 * Stand-in for the game's native library: supplies nativeGetDebugMode to both YMUtil classes and
 * answers the debug mode given at build time (-DDEBUG_MODE=1).
 */
#include <jni.h>

#ifndef DEBUG_MODE
#define DEBUG_MODE 0
#endif

JNIEXPORT jint JNICALL Java_com_elriren_lib_YMUtil_nativeGetDebugMode(JNIEnv *env, jclass cls)
{
    return DEBUG_MODE;
}

JNIEXPORT jint JNICALL Java_com_elriren_toy_en_racecar_YMUtil_nativeGetDebugMode(JNIEnv *env, jclass cls)
{
    return DEBUG_MODE;
}
