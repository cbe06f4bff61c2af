package jp.co.beltelio.xcp.smartcardservice;

/**
 * A service that signs with a key held on the card; with CryptoCardService it marks a card as
 * PKI-capable.
 */
public interface SignatureCardService extends SmartCardService {
}
