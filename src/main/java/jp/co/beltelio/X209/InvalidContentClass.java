/*
 * Checked exception the Class setter throws; LoadHeader rethrows it as IOException.
 */
package jp.co.beltelio.X209;

public class InvalidContentClass
	extends Exception
{}
