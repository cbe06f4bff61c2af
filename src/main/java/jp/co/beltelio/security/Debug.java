/*
 * Gives a per-module logger switched on by the java.security.debug system property, read when
 * getInstance is called; a disabled instance has no stream, so println does nothing.
 */
package jp.co.beltelio.security;

import java.io.PrintStream;

public class Debug
{
    protected String moduleName = null;
    protected PrintStream out;

    public static Debug getInstance(String module)
    {
        String  debug = System.getProperty("java.security.debug", "");
        
        if( debug.equalsIgnoreCase("all") ) {
            return new Debug( System.err, module );
        }
        else if( debug.indexOf(module) != -1 ) {
            return new Debug( System.err, module );
        }
        else {
            return new Debug();
        }
    }
    
    private Debug()
    {
        out        = null;
        moduleName = null;
    }
    
    private Debug(PrintStream out, String moduleName)
    {
        this.out        = out;
        this.moduleName = moduleName;
    }
    
    public void println(String s) 
    {
        // Each line is prefixed with the module name and a colon.
        if( out != null )
            out.println(moduleName + ": " + s);
    }
}
