/*
 * Models one capability as a Sequence with a required object identifier and an optional integer
 * parameter; both constructors register the two fields through init, and setParameter stores the
 * value and then enables the optional field.
 */
package jp.co.beltelio.rfc2633;

import jp.co.beltelio.X209.ObjectID;
import jp.co.beltelio.X209.Sequence;

public class SMIMECapability extends Sequence
{
    public ObjectID capabilityID;
    /**
     * Defaults to 0 and is printed by toString even when setParameter was never called.
     */
    public int param;
    
    public SMIMECapability()
    {
        init();
    }
    
    public SMIMECapability(int[] oid)
    {
        init();
        capabilityID = new ObjectID( oid );
    }
    
    private void init()
    {
        Require("capabilityID",  0,  6);
        Optional("param",        0,  2);
        capabilityID = new ObjectID();
    }
    
    public int getParameter()
    {
        return param;
    }
    
    public void setParameter(int param)
    {
        this.param = param;
        // A failure to enable is printed to standard error and swallowed, so param keeps the new
        // value either way.
        try
        {
            Enable("param");
        }
        catch( Exception e )
        {
            e.printStackTrace( System.err );
        }
    }
    
    public String toString()
    {
        return capabilityID.toString() + "(" + param + ")";
    }
}
