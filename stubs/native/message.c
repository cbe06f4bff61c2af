/* Stand-in for the device's native library "message": JniMessageQueue.nativePoll hands on to the
 * Java stand-in host.Messages, which the console feeds. */
#include <jni.h>

JNIEXPORT jobject JNICALL
Java_jp_co_beltelio_xcp_message_jni_JniMessageQueue_nativePoll(JNIEnv *env, jobject self, jint timeout)
{
	jclass cls = (*env)->FindClass(env, "host/Messages");
	if (cls == NULL)
		return NULL;
	jmethodID poll = (*env)->GetStaticMethodID(env, cls, "poll", "(I)Ljp/co/beltelio/xcp/message/Message;");
	if (poll == NULL)
		return NULL;
	return (*env)->CallStaticObjectMethod(env, cls, poll, timeout);
}
