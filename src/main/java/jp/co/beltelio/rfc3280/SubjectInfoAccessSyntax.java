/*
 * Lists AccessDescription entries over SequenceOf: newInstance gives the element type the base
 * builds, and get and add wrap the base accessors with that type.
 */
package jp.co.beltelio.rfc3280;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;
import jp.co.beltelio.rfc2459.AccessDescription;

public class SubjectInfoAccessSyntax extends SequenceOf
{
    public X209Object newInstance()
    {
        return new AccessDescription();
    }
    
    public AccessDescription get( int offset )
    {
        return (AccessDescription) getItem( offset );
    }
    
    public void add( AccessDescription obj )
    {
        addItem( obj );
    }
}
