package com.skelmir.org.apache.harmony.xnet.provider.jsse;

/**
 * Stand-in for the device VM's JSSE cipher suite: a suite by its standard name, and the default
 * list that the VM's SSL sockets would enable.
 */
public class CipherSuite {

	static CipherSuite[] defaultCipherSuites = new CipherSuite[0];

	private final String name;

	private CipherSuite(String name) {
		this.name = name;
	}

	public static CipherSuite getByName(String name) {
		return new CipherSuite(name);
	}

	public String getName() {
		return name;
	}
}
