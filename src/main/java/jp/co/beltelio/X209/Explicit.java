/*
 * A sequence with one required field, target, holding the wrapped object (null in the no-argument
 * form).
 */
package jp.co.beltelio.X209;

public class Explicit
	extends Sequence
{
	public X209Object target ;

	public Explicit(X209Object target)
	{
		this.target = target ;
		Require("target") ;	// init.
	}

	public Explicit()
	{
		this.target = null ;
		Require("target") ;	// init.
	}
}
