/* Stand-in for the device's native library "hotplugd": Initializer.createNativeThread runs the given
 * Runnable on a thread of its own. Here that is a Java daemon thread named "hotplugd", made and
 * started through JNI. */
#include <jni.h>

JNIEXPORT void JNICALL
Java_jp_co_beltelio_xcp_hotplugd_Initializer_createNativeThread(JNIEnv *env, jclass cls, jobject runnable)
{
	jclass thread = (*env)->FindClass(env, "java/lang/Thread");
	if (thread == NULL)
		return;
	jmethodID init = (*env)->GetMethodID(env, thread, "<init>", "(Ljava/lang/Runnable;Ljava/lang/String;)V");
	jmethodID daemon = (*env)->GetMethodID(env, thread, "setDaemon", "(Z)V");
	jmethodID start = (*env)->GetMethodID(env, thread, "start", "()V");
	if (init == NULL || daemon == NULL || start == NULL)
		return;
	jstring name = (*env)->NewStringUTF(env, "hotplugd");
	if (name == NULL)
		return;
	jobject t = (*env)->NewObject(env, thread, init, runnable, name);
	if (t == NULL)
		return;
	(*env)->CallVoidMethod(env, t, daemon, JNI_TRUE);
	(*env)->CallVoidMethod(env, t, start);
}
