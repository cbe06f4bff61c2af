package com.skelmir.org.apache.harmony.xnet.provider.jsse;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the device VM's default SSL parameters: the session contexts of the JDK's default
 * SSLContext.
 */
class SSLParameters {

	private static SSLParameters instance;

	private final SSLContext context;

	private SSLParameters(SSLContext context) {
		this.context = context;
	}

	static synchronized SSLParameters getDefault() throws Exception {
		if (instance == null) {
			instance = new SSLParameters(SSLContext.getDefault());
		}
		return instance;
	}

	SSLSessionContextImpl getServerSessionContext() {
		return new SSLSessionContextImpl(context.getServerSessionContext());
	}

	SSLSessionContextImpl getClientSessionContext() {
		return new SSLSessionContextImpl(context.getClientSessionContext());
	}
}
