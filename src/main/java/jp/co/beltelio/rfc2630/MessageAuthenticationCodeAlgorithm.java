/*
 * Named AlgorithmIdentifier subtype for the MAC algorithm, adding no members.
 */
package jp.co.beltelio.rfc2630;

import jp.co.beltelio.X209.AlgorithmIdentifier;

public class MessageAuthenticationCodeAlgorithm extends AlgorithmIdentifier {

}
