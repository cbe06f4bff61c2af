/*
 * Keeps the JVM-wide HTTP and HTTPS proxy system properties in step with messages on the
 * "proxyconfig" topic. A body of "proxy.enabled" or "proxy.changed" sets the host, port, optional
 * credentials and non-proxy hosts from the message's properties. "proxy.disabled" removes them,
 * and any other body, or none, changes nothing. These are process-wide properties, so the change
 * applies to all code in the JVM that reads them.
 */
package jp.co.beltelio.xcp.sys;

import java.util.Iterator;
import java.util.logging.Logger;

import jp.co.beltelio.xcp.message.DefaultTopic;
import jp.co.beltelio.xcp.message.Message;
import jp.co.beltelio.xcp.message.MessageException;
import jp.co.beltelio.xcp.message.MessageSubscriber;
import jp.co.beltelio.xcp.message.Topic;

public class ProxyConfigManager implements MessageSubscriber {
    private static final Topic TOPIC = new DefaultTopic("proxyconfig");
    private static ProxyConfigManager instance = new ProxyConfigManager();
    private String loggerName = System.getProperty("jp.co.beltelio.xcp.framework.loggername",
            ProxyConfigManager.class.getName());
    private Logger logger = Logger.getLogger(
              loggerName);
    private static final String ENABLED 
     = "proxy.enabled";
    private static final String DISABLED
     = "proxy.disabled";
    private static final String CHANGED 
     = "proxy.changed";
    
    public Topic getTopic() {
        return TOPIC;
    }
    
    /**
     * Enabled and changed are handled alike, so each such message rewrites the settings instead of
     * merging them with earlier ones.
     */
    public void onMessage(Message message) throws MessageException {
        String body = message.getBody();
        if (body != null) {
            if (body.equals(ENABLED) || body.equals(CHANGED)) {
                logger.info("Proxy:Enabled");
                System.setProperty("http.proxySet", "true");
                // System.setProperty throws NullPointerException on a null value, so the message
                // must carry http.proxyHost and http.proxyPort. A missing https host or port fails
                // only after the http settings have already been applied.
                System.setProperty("http.proxyHost", message.getProperty("http.proxyHost"));
                System.setProperty("http.proxyPort", message.getProperty("http.proxyPort"));

                // Credentials are optional: an absent one is removed so that a value from an
                // earlier message does not stay in effect.
                if(message.getProperty("http.proxyUserName")!=null){
                    System.setProperty("http.proxyUserName", 
                                       message.getProperty("http.proxyUserName"));
                }
                else{
                    System.getProperties().remove("http.proxyUserName");
                }
                if(message.getProperty("http.proxyPassword")!=null){
                    System.setProperty("http.proxyPassword", 
                                       message.getProperty("http.proxyPassword"));
                }
                else{
                    System.getProperties().remove("http.proxyPassword");
                }
                // The https host and port are read from their own message properties, not copied
                // from the http ones.
                System.setProperty("https.proxySet", "true");
                if(message.getProperty("https.proxyUserName")!=null){
                    System.setProperty("https.proxyUserName", 
                            message.getProperty("https.proxyUserName"));
                }
                else{
                    System.getProperties().remove("https.proxyUserName");
                }
                if(message.getProperty("https.proxyPassword")!=null){
                    System.setProperty("https.proxyPassword", 
                            message.getProperty("https.proxyPassword"));
                }
                else{
                    System.getProperties().remove("https.proxyPassword");
                }
                System.setProperty("https.proxyHost", message.getProperty("https.proxyHost"));
                System.setProperty("https.proxyPort", message.getProperty("https.proxyPort"));
                
                String nonProxyHosts = message.getProperty("http.nonProxyHosts");
                // localhost is always put in the non-proxy list. Null or empty gives "localhost",
                // and "a.example|b.example" gives "localhost|a.example|b.example". The test is a
                // substring search, so any value containing "localhost" is used unchanged. The
                // same list is applied to both http and https.
                if(nonProxyHosts == null || nonProxyHosts.indexOf("localhost") == -1){
                	if(nonProxyHosts == null || nonProxyHosts.length() == 0){
                        System.setProperty("http.nonProxyHosts", "localhost");
                        System.setProperty("https.nonProxyHosts", "localhost");
                	}else{
	                    System.setProperty("http.nonProxyHosts", "localhost|"+nonProxyHosts);
	                    System.setProperty("https.nonProxyHosts", "localhost|"+nonProxyHosts);
                	}
                }else{
                    System.setProperty("http.nonProxyHosts", nonProxyHosts);
                    System.setProperty("https.nonProxyHosts", nonProxyHosts);
                }
                
            } else if (body.equals(DISABLED)) {
                // Removes the host, port, non-proxy and credential properties and the http flag,
                // so no proxy host stays configured.
                logger.info("Proxy:Disabled");
                System.getProperties().remove("http.proxyHost");
                System.getProperties().remove("http.proxyPort");
                System.getProperties().remove("https.proxyHost");
                System.getProperties().remove("https.proxyPort");
                System.getProperties().remove("http.nonProxyHosts");  
                System.getProperties().remove("https.nonProxyHosts"); 
                
                System.getProperties().remove("http.proxySet"); 
                System.getProperties().remove("http.proxyUserName");
                System.getProperties().remove("http.proxyPassword");
                System.getProperties().remove("https.proxyUserName");
                System.getProperties().remove("https.proxyPassword");
            }
        }
    }
    
    public static ProxyConfigManager getInstance() {
        return instance;
    }
    
    private static void showProperties() {
        Iterator i = System.getProperties().keySet().iterator();
        System.out.println("===Start Properties===");
        while (i.hasNext()) {
            String key = (String) i.next();
            System.out.println(key + ": " + System.getProperty(key));
        }
        System.out.println("===End Properties===");
    }
}
