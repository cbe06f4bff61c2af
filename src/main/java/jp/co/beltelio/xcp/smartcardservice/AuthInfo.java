package jp.co.beltelio.xcp.smartcardservice;

/**
 * Authentication information that a card gives; the kinds are its sub-interfaces.
 */
public interface AuthInfo {
}
