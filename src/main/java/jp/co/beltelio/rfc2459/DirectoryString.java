package jp.co.beltelio.rfc2459;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.Choice;
import jp.co.beltelio.X209.EncodedObject;

/**
 * DirectoryString
 *     A DirectoryString is a directory string.
 *               <PRE>
 *               DirectoryString ::= CHOICE {
 *                     teletexString        TeletexString (SIZE (1..MAX)),
 *                     printableString      PrintableString (SIZE (1..MAX)),
 *                     universalString      UniversalString (SIZE (1..MAX)),
 *                     utf8String           UTF8String (SIZE (1..MAX)),
 *                     bmpString            BMPString (SIZE (1..MAX)) }
 *               </PRE>
 *
 * Attributes
 *     <UL>
 *     <LI><TT>String Value</TT> PrimitiveString<BR>
 *                                This object's real type is automatically
 *                                collected one of the string types,
 *                                according to the contents of this string.
 *     </UL>
 *
 * References
 *     <UL>
 *     <LI><A target="_top" href="http://www.ietf.org/rfc/rfc2459.txt">RFC2459</A><BR>
 *     </UL>
 */

public class DirectoryString extends Choice {
    public String Value;

    /*
     * Constructs/Initialize an empty DirectoryString object.
     */
    public DirectoryString() {
        init();
    }

    /**
     * Constructs/Initialize DirectoryString object with the specified value.
     *
     * @param   src         the string value.
     */
    public DirectoryString(String src) {
        init();
        Value = src;
        FitCollectType();
    }

    /*
     * Registers the accepted string types; PrintableString is the default.
     */
    private void init() {
        // Each Require registers one permitted alternative for the single Value field, keyed by
        // universal class 0 and a tag number; the CHOICE picks one of them by tag.
        Require("Value", 0, 19);
        Require("Value", 0, 28);
        Require("Value", 0, 12);
        Require("Value", 0, 30);
        Require("Value", 0, 22);
        Require("Value", 0, 20);
        
        try {
            // Class and Type may throw; the exception is dropped, so a failure leaves the choice
            // unset with no signal to the caller.
            Class(0);
            Type(19);
        } catch(Exception e){}
    }

    /*
     * Selects the string type that can hold the characters of Value.
     */
    private void FitCollectType() {
        boolean isUTF8String = false;
        boolean isT61String = false;
        boolean isIA5String = false;
        
        String val = Value;
        // A null Value throws NullPointerException here; an empty string selects the last branch
        // below.
        int    len = val.length();
        // Only characters in this set keep the default type; any other ASCII character moves the
        // choice to tag 22.
        String tmp = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 '()+,-./:=?";

        for (int i = 0; i < len; i++) {
            char c = val.charAt(i);

            if (c > 0xff) {
                isUTF8String = true;
            } else if ((c & 0x80) != 0) {
                isT61String = true;
            } else if (tmp.indexOf(c) < 0) {
                isIA5String = true;
            }
        }

        if (isUTF8String) {
            try { Enable(0, 12); } catch (Exception e) {}
        } else if (isT61String) {
            // The string filter writes UTF-8, so Latin-1 text goes out as a UTF8String.
            try { Enable(0, 12); } catch (Exception e) {}
        } else if (isIA5String) {
            try { Enable(0, 22); } catch (Exception e) {}
        } else {
            try { Enable(0, 19); } catch (Exception e) {}
        }
    }

    /*
     * <BR>
     *
     * @param   in      an input stream<BR>
     *
     * @return  how many bytes are actually read<br>
     * @exception IOException is thrown in case of no suitable next byte.
     */
    public int LoadStructureContent(InputStream in) throws IOException {
        return super.LoadStructureContent(in);
    }

    /**
     * <BR>
     *
     * @param   out     an output stream<BR>
     *
     * @return  how many bytes are actually wrote out
     */
    public int StoreContent(OutputStream out) throws IOException {
        return super.StoreContent(out);
    }

    public String toString() {
        // The text form comes from wrapping this object in an EncodedObject.
        EncodedObject tmp = new EncodedObject(this);

        return tmp.toString();
    }
}
