/* Stand-in for the device's native library "iccgapi" (the ICCG card-reading settings): each
 * native of jp.co.beltelio.xcp.iccgrsc hands on to the same-named static method of the Java
 * stand-in host.Iccgapi, which reads the settings file and prints what the host is sent. */
#include <jni.h>

#define PKG "jp/co/beltelio/xcp/iccgrsc/"
#define STRING "Ljava/lang/String;"

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, "host/Iccgapi");
	return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* ReadRsc...(data), (data, index) and (data, index, block) */
#define READ(name, type, params, sig, ...) \
	JNIEXPORT void JNICALL Java_jp_co_beltelio_xcp_iccgrsc_ICCGRsc_##name params \
	{ \
		jclass cls; \
		jmethodID m = method(env, &cls, #name, "(L" PKG type ";" sig ")V"); \
		if (m != NULL) \
			(*env)->CallStaticVoidMethod(env, cls, m, __VA_ARGS__); \
	}

READ(ReadRscPriority, "PriorityRsc", (JNIEnv *env, jclass c, jobject d), "", d)
READ(ReadRscFxicFelica, "FxicFelicaRsc", (JNIEnv *env, jclass c, jobject d), "", d)
READ(ReadRscFxicTypeA, "FxicTypeARsc", (JNIEnv *env, jclass c, jobject d), "", d)
READ(ReadRscFeliCaCustom, "FelicaCustomRsc", (JNIEnv *env, jclass c, jobject d, jint i), "I", d, i)
READ(ReadRscFeliCaCustomUserIDBlock, "FelicaCustomRsc$FelicaUserIDBlock",
		(JNIEnv *env, jclass c, jobject d, jint i, jint b), "II", d, i, b)
READ(ReadRscMifareCustom, "MifareCustomRsc", (JNIEnv *env, jclass c, jobject d), "", d)
READ(ReadRscMifareCustomUserIDBlock, "MifareCustomRsc$MifareUserIDBlock", (JNIEnv *env, jclass c, jobject d, jint b), "I", d, b)
READ(ReadRscIccgViewMode, "ICCGViewMode", (JNIEnv *env, jclass c, jobject d), "", d)

/* the array sizes */
#define SIZE(cls_name, name) \
	JNIEXPORT jint JNICALL Java_jp_co_beltelio_xcp_iccgrsc_##cls_name##_##name(JNIEnv *env, jclass c) \
	{ \
		jclass cls; \
		jmethodID m = method(env, &cls, #name, "()I"); \
		return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m); \
	}

SIZE(FxicFelicaRsc, getFxicFelicaIdNoSize)
SIZE(FxicTypeARsc, getFxicTypeAIdNoSize)
SIZE(FelicaCustomRsc, getSsfcCLCodeSize)
SIZE(FelicaCustomRsc, getUserServiceKeySize)
SIZE(FelicaCustomRsc, getGroupServiceKeySize)
SIZE(MifareCustomRsc, getAuthenticationKeySize)

JNIEXPORT jint JNICALL
Java_jp_co_beltelio_xcp_iccgrsc_FelicaCustomRsc_getAreaNoSize(JNIEnv *env, jclass c, jint rscIndex, jint blockIndex)
{
	jclass cls;
	jmethodID m = method(env, &cls, "getAreaNoSize", "(II)I");
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, cls, m, rscIndex, blockIndex);
}

/* what the host is sent */
JNIEXPORT jint JNICALL
Java_jp_co_beltelio_xcp_iccgrsc_ICCGReaderInfo_setIccgReaderInfo(JNIEnv *env, jclass c, jstring handler)
{
	jclass cls;
	jmethodID m = method(env, &cls, "setIccgReaderInfo", "(" STRING ")I");
	return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, handler);
}

JNIEXPORT jint JNICALL
Java_jp_co_beltelio_xcp_iccgrsc_ICCGViewMode_setIccgViewModeInfo(JNIEnv *env, jclass c, jstring idm,
		jstring identificationNo, jstring userID, jstring byteID, jstring hpUrl, jstring mobileUrl)
{
	jclass cls;
	jmethodID m = method(env, &cls, "setIccgViewModeInfo", "(" STRING STRING STRING STRING STRING STRING ")I");
	return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m, idm, identificationNo, userID, byteID, hpUrl,
		mobileUrl);
}
