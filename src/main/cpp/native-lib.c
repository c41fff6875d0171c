#include <jni.h>

/* The API key is kept out of the sources: an empty key is returned, and MainActivity logs it as missing. */
JNIEXPORT jstring JNICALL
Java_com_application_vin01_vin01_MainActivity_00024Companion_getTheAPI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
