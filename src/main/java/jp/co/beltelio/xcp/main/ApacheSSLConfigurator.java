/*
 * Changes process-wide defaults of the bundled Harmony-based JSSE provider. configure first
 * replaces the provider's default cipher suite list with three RSA suites. It then caps both the
 * server and the client session caches at 50 entries. Both steps reach non-public members through
 * reflection, so if a member name is absent, a reflective exception escapes from configure.
 */
package jp.co.beltelio.xcp.main;

import com.skelmir.org.apache.harmony.xnet.provider.jsse.CipherSuite;
import com.skelmir.org.apache.harmony.xnet.provider.jsse.SSLSessionContextImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApacheSSLConfigurator {

	private static final int DEFAULT_SESSION_CACHE_SIZE = 50;

	public void configure() throws Exception {
		setDefaultCipherSuites();
		setDefaultSessionCacheSize();
	}

	// TODO Avoid reflection API
	private static void setDefaultSessionCacheSize() throws Exception{
		// SSLParameters and its getDefault method are looked up by name and made accessible.
		// getDefault is invoked with a null receiver, as a static method. The returned default
		// parameters object supplies both session contexts used below.
		Class clazz = Class.forName("com.skelmir.org.apache.harmony.xnet.provider.jsse.SSLParameters");
		Method sslParametersGet = clazz.getDeclaredMethod("getDefault");
		sslParametersGet.setAccessible(true);
		Object sslParameters = sslParametersGet.invoke(null);

		Method sslServerContextGet = clazz.getDeclaredMethod("getServerSessionContext");
		sslServerContextGet.setAccessible(true);
		SSLSessionContextImpl sslServerContext = (SSLSessionContextImpl)sslServerContextGet.invoke(sslParameters);
		sslServerContext.setSessionCacheSize(DEFAULT_SESSION_CACHE_SIZE);

		Method sslClientContextGet = clazz.getDeclaredMethod("getClientSessionContext");
		sslClientContextGet.setAccessible(true);
		SSLSessionContextImpl sslClientContext = (SSLSessionContextImpl)sslClientContextGet.invoke(sslParameters);
		sslClientContext.setSessionCacheSize(DEFAULT_SESSION_CACHE_SIZE);
	}
	
	// TODO Avoid reflection API
	private static void setDefaultCipherSuites() throws Exception {
		// Each suite is resolved by its standard name through getByName. The resulting array is
		// then written into the static defaultCipherSuites field; the null target works because
		// the field is static.
		CipherSuite[] cipherSuites = new CipherSuite[] {
			CipherSuite.getByName("TLS_RSA_WITH_AES_128_CBC_SHA"),
			CipherSuite.getByName("TLS_RSA_WITH_AES_256_CBC_SHA"),
			CipherSuite.getByName("SSL_RSA_WITH_3DES_EDE_CBC_SHA")
		};
		
		Class<?> cipherSuiteClass =
					Class.forName("com.skelmir.org.apache.harmony.xnet.provider.jsse.CipherSuite");
		Field field = cipherSuiteClass.getDeclaredField("defaultCipherSuites");
		field.setAccessible(true);
		field.set(null, cipherSuites);
	}
}
