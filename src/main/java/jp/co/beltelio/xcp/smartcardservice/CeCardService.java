/*
 * Adds to a smart card service a query for whether the card has CE capability.
 */
package jp.co.beltelio.xcp.smartcardservice;

public interface CeCardService extends SmartCardService {
    public boolean hasCeCapability() throws SmartCardException;
}
