/*
 * Extends the inherited reason flags with privilegeWithdrawn and aACompromise, mapping all nine
 * booleans to indexes 8 down to 0: setValues writes them into the bits, and LoadPrimitiveContent
 * reads them back after the parent has decoded the content.
 */
package jp.co.beltelio.rfc3280;

import java.io.IOException;
import java.io.InputStream;

public class ReasonFlags extends jp.co.beltelio.rfc2459.ReasonFlags
{
    public boolean   privilegeWithdrawn = false;
    public boolean   aACompromise       = false;
    
    public ReasonFlags()
    {
        privilegeWithdrawn = false;
        aACompromise       = false;
    }

    // Override
    protected void setValues()
    {
	set(8, unused);
	set(7, keyCompromise);
	set(6, cACompromise);
	set(5, affiliationChanged);
	set(4, superseded);
	set(3, cessationOfOperation);
	set(2, certificateHold);
	set(1, privilegeWithdrawn);
	set(0, aACompromise);
    }
    
    // Override
    public int LoadPrimitiveContent(InputStream stream) throws IOException
    {
        int length = super.LoadPrimitiveContent( stream );
        
	// These indexes must match those in setValues; privilegeWithdrawn is written and read at index
	// 1, and any mismatch would swap flags on a round trip.
	unused			= get(8);
	keyCompromise		= get(7);
	cACompromise		= get(6);
	affiliationChanged	= get(5);
	superseded		= get(4);
	cessationOfOperation	= get(3);
	certificateHold		= get(2);
	privilegeWithdrawn	= get(1);
	aACompromise		= get(0);
        
	return length;
    }
}
