/*
 * Stand-in (not the product's code) for the app's native library libnativetester-jni, which
 * WelcomeActivity and both NativeTester classes load. Built with the machine's gcc at build time
 * (pom: antrun, into target/native, found through java.library.path). It binds NativeTester.isNeon
 * and answers whether this machine's CPU has NEON (Arm), as the real library does on a phone.
 */
#include <jni.h>

static jboolean isNeon(void)
{
#if defined(__aarch64__) || defined(__ARM_NEON) || defined(__ARM_NEON__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT jboolean JNICALL Java_com_huawei_netopen_smarthome_securitymonitoring_NativeTester_isNeon(JNIEnv *env, jobject self)
{
    return isNeon();
}

JNIEXPORT jboolean JNICALL Java_com_huawei_netopen_smarthome_videoview_NativeTester_isNeon(JNIEnv *env, jobject self)
{
    return isNeon();
}
