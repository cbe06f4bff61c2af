/*
 * Keeps the CRL revocation reasons as seven boolean fields and mirrors them into the inherited bit
 * string. Encoding first copies the fields into bits, and decoding copies the bits back into the
 * fields afterwards, both through the same field-to-bit mapping. A command-line entry point builds
 * a set of flags from argument text and writes its encoding to a file.
 */
package jp.co.beltelio.rfc2459;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.beltelio.X209.BitString;

/**
 * <pre><code>
 *   ReasonFlags ::= BIT STRING {
 *     unused(0),
 *     keyCompromise(1),
 *     cACompromise(2),
 *     affiliationChanged(3),
 *     superseded(4),
 *     cessationOfOperation(5),
 *     certificateHold(6)
 * </pre></code>
 */
public class ReasonFlags
  extends BitString 
{
    // フラグの宣言
    public boolean unused               = false;
    public boolean keyCompromise        = false;
    public boolean cACompromise         = false;
    public boolean affiliationChanged   = false;
    public boolean superseded           = false;
    public boolean cessationOfOperation = false;
    public boolean certificateHold      = false;

    // StoreContentメソッドのオーバライド
    public int StoreContent( OutputStream out )
      throws IOException
    {
        // Fields are copied into bits right before encoding, so whatever the fields hold at store
        // time is what gets written. unused maps to bit 6 and certificateHold to bit 0.
        // LoadPrimitiveContent reads the same indices, so a store followed by a load round-trips
        // every flag.
        setValues();
        return super.StoreContent( out );
    }

    // メンバ変数からビット文字列に設定する共通処理
    protected void setValues() {
        set( 6, unused );
        set( 5, keyCompromise );
        set( 4, cACompromise );
        set( 3, affiliationChanged );
        set( 2, superseded );
        set( 1, cessationOfOperation );
        set( 0, certificateHold );
    }
    
    // LoadPrimitiveContentメソッドのオーバライド
    public int LoadPrimitiveContent( InputStream in )
      throws IOException
    {
        // The base class decodes the bits first, and only then are the fields refreshed from them.
        int l = super.LoadPrimitiveContent( in );
        // ビット文字列からメンバ変数にセットする
        unused               = get( 6 );
        keyCompromise        = get( 5 );
        cACompromise         = get( 4 );
        affiliationChanged   = get( 3 );
        superseded           = get( 2 );
        cessationOfOperation = get( 1 );
        certificateHold      = get( 0 );

        return l;
    }

    public static void main( String[] argv )
      throws Exception
    {
        ReasonFlags result = new ReasonFlags();
        
        // Every argument is searched for every flag name as a substring, so one argument such as
        // "keyCompromise,superseded" sets two flags. A repeated name just sets its flag again.
        // Each match is echoed to standard output.
        int count = argv.length;
        for( int i=0; i<count; i++ ) {
            String src = argv[i];
            int index;
        
            index = src.indexOf("unused");
            if( index >= 0 )
            {
                result.unused = true;
                System.out.print( " unused" );
            }
            index = src.indexOf("keyCompromise");
            if( index >= 0 )
            {
                result.keyCompromise = true;
                System.out.print( " keyCompromise" );
            }
            index = src.indexOf("cACompromise");
            if( index >= 0 )
            {
                result.cACompromise = true;
                System.out.print( " cACompromise" );
            }
            index = src.indexOf("affiliationChanged");
            if( index >= 0 )
            {
                result.affiliationChanged = true;
                System.out.print( " affiliationChanged" );
            }
            index = src.indexOf("superseded");
            if( index >= 0 )
            {
                result.superseded = true;
                System.out.print( " superseded" );
            }
            index = src.indexOf("cessationOfOperation");
            if( index >= 0 )
            {
                result.cessationOfOperation = true;
                System.out.print( " cessationOfOperation" );
            }
            index = src.indexOf("certificateHold");
            if( index >= 0 )
            {
                result.certificateHold = true;
                System.out.print( " certificateHold" );
            }
        }
        
        // Writes the encoding to test.der in the working directory; with no arguments all seven
        // flags stay false.
        result.Store( new FileOutputStream("test.der") );
    }
}
