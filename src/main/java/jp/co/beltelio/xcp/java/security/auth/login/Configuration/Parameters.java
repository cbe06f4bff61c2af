/*
 * Empty interface whose class Service's static initializer loads as the Configuration constructor
 * parameter type.
 */
package jp.co.beltelio.xcp.java.security.auth.login.Configuration;

public interface Parameters {

}
