/* Stand-in for the device's native library "ConnectivityManager": the network status read from
 * this machine's own interfaces. Active: an up, non-loopback interface with an IPv4 address;
 * APIPA: that address is 169.254.x.x. */
#include <jni.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <arpa/inet.h>

JNIEXPORT jobject JNICALL
Java_jp_co_beltelio_xcp_net_ConnectivityManager_getNetworkStatusNative(JNIEnv *env, jclass cls)
{
	struct ifaddrs *list, *i;
	jboolean active = JNI_FALSE, apipa = JNI_FALSE;

	if (getifaddrs(&list) == 0) {
		for (i = list; i != NULL; i = i->ifa_next) {
			if (i->ifa_addr == NULL || i->ifa_addr->sa_family != AF_INET)
				continue;
			if (!(i->ifa_flags & IFF_UP) || (i->ifa_flags & IFF_LOOPBACK))
				continue;
			unsigned long a = ntohl(((struct sockaddr_in *)i->ifa_addr)->sin_addr.s_addr);
			active = JNI_TRUE;
			apipa = (a >> 16) == ((169 << 8) | 254);
			if (!apipa)
				break;
		}
		freeifaddrs(list);
	}
	jclass status = (*env)->FindClass(env, "jp/co/beltelio/xcp/net/NetworkStatus");
	if (status == NULL)
		return NULL;
	jmethodID init = (*env)->GetMethodID(env, status, "<init>", "(ZZ)V");
	return (*env)->NewObject(env, status, init, active, apipa);
}
