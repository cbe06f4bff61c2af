/*
 * Holds an ordered list of SMIMECapability entries on the SequenceOf base: newInstance gives the
 * element type the base creates, add and get wrap addItem and getItem with that type, and toString
 * prints the entries as tab-indented lines.
 */
package jp.co.beltelio.rfc2633;

import jp.co.beltelio.X209.SequenceOf;
import jp.co.beltelio.X209.X209Object;

public class SMIMECapabilities extends SequenceOf
{
    @Override
    protected X209Object newInstance()
    {
        return new SMIMECapability();
    }
    
    public void add(SMIMECapability obj)
    {
        addItem(obj);
    }
    
    public SMIMECapability get(int offset)
    {
        return (SMIMECapability) getItem(offset);
    }
    
    @Override
    public String toString()
    {
        String result = "";
        String lineFeed = System.getProperty("line.separator");
        
        for(int i = 0; i < length(); i++)
        {
            // Every entry but the last ends with a comma and the platform line separator; entries
            // A and B give "\tA," + separator + "\tB", and an empty list gives an empty string.
            if( i != (length()-1) )
            {
                result += "\t" + get(i).toString() + "," + lineFeed;
            }
            else
            {
                result += "\t" + get(i).toString();
            }
        }
        return result;
    }
}
