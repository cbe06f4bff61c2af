/*
 * Thrown by Choice.Enable when no element matches the class and type.
 */
package jp.co.beltelio.X209;

public class NoSuchChoiceField
	extends Exception
{}
