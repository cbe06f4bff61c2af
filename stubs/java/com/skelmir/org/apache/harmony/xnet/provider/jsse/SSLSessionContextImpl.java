package com.skelmir.org.apache.harmony.xnet.provider.jsse;

import javax.net.ssl.SSLSessionContext;

/**
 * Stand-in for the device VM's SSL session context: hands the cache size on to the JDK's own
 * session context.
 */
public class SSLSessionContextImpl {

	private final SSLSessionContext context;

	SSLSessionContextImpl(SSLSessionContext context) {
		this.context = context;
	}

	public void setSessionCacheSize(int size) {
		context.setSessionCacheSize(size);
	}
}
