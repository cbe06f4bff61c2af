package jp.co.beltelio.rfc2630;

/**
 * Pseudo class.
 * Make "add" typed.
 *
 */
public class AuthAttributes extends Attributes {

}
