/*
 * Attribute list type for unauthenticated attributes, adding nothing to Attributes.
 */
package jp.co.beltelio.rfc2630;

public class UnauthAttributes extends Attributes {

}
