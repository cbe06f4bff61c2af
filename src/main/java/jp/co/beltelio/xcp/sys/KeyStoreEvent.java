/*
 * Fixed set of key-store change events, each pairing a message name with whether it concerns the
 * SSL server certificate or the SSL client certificate. toString gives the name that
 * KeyStoreEventManager compares with message bodies.
 */
package jp.co.beltelio.xcp.sys;

public class KeyStoreEvent {
    public static final int PURPOSE_SSL_SERVER = 0;
    public static final int PURPOSE_SSL_CLIENT = 1;
    
    private int purpose;
    private String name;
    
    public static final KeyStoreEvent SSLSERVER_CERT_CHANGED
    = new KeyStoreEvent( "ssl.servercert.changed" , PURPOSE_SSL_SERVER);

    public static final KeyStoreEvent SSLCLINET_CERT_CHANGED
    = new KeyStoreEvent( "ssl.clientcert.changed" , PURPOSE_SSL_CLIENT);
    
    /**
     * This must stay below the two constants it lists, or static initialization would fill it with
     * nulls; values() returns this array itself.
     */
    private static KeyStoreEvent[] ALL = new KeyStoreEvent[] {
        SSLSERVER_CERT_CHANGED, 
        SSLCLINET_CERT_CHANGED
    };

    
    public static KeyStoreEvent[] values() { return ALL; }
    
    
    public KeyStoreEvent(String name, int purpose) { 
        this.name = name; 
        this.purpose = purpose;
    }
    public int getPurpose() {
        return purpose;
    }
    
    public String toString() { 
        return name; 
    }
}
