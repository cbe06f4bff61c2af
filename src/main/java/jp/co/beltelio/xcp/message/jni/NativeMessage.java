package jp.co.beltelio.xcp.message.jni;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import jp.co.beltelio.xcp.message.DefaultTopic;
import jp.co.beltelio.xcp.message.Message;
import jp.co.beltelio.xcp.message.MessageException;
import jp.co.beltelio.xcp.message.Topic;

public class NativeMessage implements Message {

    private Topic type;

    private String body;

    private Properties properties;

    public NativeMessage(String topicName, String body,
            String bodyProperties) throws IOException {
        this.type = new DefaultTopic(topicName);
        this.body = body;
        this.properties = toProperties(bodyProperties);
    }

    private static Properties toProperties(String bodyProperties)
            throws IOException {
        ByteArrayInputStream bin = new ByteArrayInputStream(escapeNonLatin1(
                bodyProperties).getBytes("ISO-8859-1"));
        Properties properties = new Properties();
        properties.load(bin);
        return properties;
    }

    static String escapeNonLatin1(String s) {
        StringBuffer buf = new StringBuffer(s.length());
        boolean escaped = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0xFF) {
                if (escaped) {
                    buf.setLength(buf.length() - 1);
                }
                // OR-ing with 0x10000 forces five hex digits, and substring(1) keeps the last
                // four: 0x3042 gives "13042", then "3042".
                buf.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
                escaped = false;
            } else {
                buf.append(c);
                // escaped is true only when the last char appended is a backslash not already
                // paired with the one before it. Two backslashes in a row leave it false, so both
                // are kept.
                escaped = c == '\\' && !escaped;
            }
        }
        return buf.toString();
    }
    
    public String getBody() {
        return this.body;
    }

    /**
     * Null throws NullPointerException and empty throws IllegalArgumentException. Both are
     * unchecked, so they bypass the declared MessageException.
     */
    private static void checkKey(String key) {
        if (key == null) {
            throw new NullPointerException("key is null");
        }
        if (key.length() == 0) {
            throw new IllegalArgumentException("key is empty");
        }
    }
    
    public boolean getBooleanProperty(String key) throws MessageException {
        checkKey(key);
        // The looked-up value is passed on as is, null for an absent key.
        return jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean(this.properties.getProperty(key));
    }

    /**
     * An absent key reaches Double.parseDouble as null, which throws NullPointerException, so it
     * is not wrapped in MessageException. Float.parseFloat behaves the same way.
     */
    public double getDoubleProperty(String key) throws MessageException {
        checkKey(key);
        try {
            return Double.parseDouble(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    public float getFloatProperty(String key) throws MessageException {
        checkKey(key);
        try {
            return Float.parseFloat(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    /**
     * An absent key reaches Integer.parseInt as null, which throws NumberFormatException, so it
     * surfaces as MessageException. The same holds for the long and short getters.
     */
    public int getIntProperty(String key) throws MessageException {
        checkKey(key);
        try {
            return Integer.parseInt(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    public long getLongProperty(String key) throws MessageException {
        checkKey(key);
        try {
            return Long.parseLong(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    /**
     * No checkKey here, so an absent key returns null. A null key makes the Hashtable lookup throw
     * NullPointerException.
     */
    public String getProperty(String key) throws MessageException {
        return this.properties.getProperty(key);
    }

    public short getShortProperty(String key) throws MessageException {
        checkKey(key);
        try {
            return Short.parseShort(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    public Topic getTopic() {
        return this.type;
    }
}
