/*
 * Reuses GeneralNames unchanged under another type name: a sequence of GeneralName items.
 */
package jp.co.beltelio.rfc2459;

public class IssuerAltName extends GeneralNames {
}
