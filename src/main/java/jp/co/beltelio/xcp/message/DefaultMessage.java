/*
 * Holds one message as a topic, a text body and a set of string properties, and converts property
 * values between text and primitive types. Typed getters read the stored string and parse it,
 * turning a null or absent key, or text that does not parse, into a MessageException. Typed
 * setters store the value's toString form and return the previous value parsed as the same type,
 * or false/0 when the key had no value.
 */
package jp.co.beltelio.xcp.message;

import java.util.Properties;

public class DefaultMessage implements Message {

    private Topic topic;

    private String body;

    /**
     * Every value is kept as a string, so a value written with one type can be read with another
     * if its text parses: setIntProperty("n", 5) stores "5", and getDoubleProperty("n") then
     * returns 5.0.
     */
    private Properties properties;

    /**
     * The topic is left null.
     */
    public DefaultMessage(String body) {
        this(null, body);
    }

    public DefaultMessage(Topic topic, String body) {
        this.topic = topic;
        this.body = body;
        this.properties = new Properties();
    }

    public String getBody() {
        return body;
    }

    /**
     * A null or absent key throws MessageException with the key as its message. Parsing is
     * delegated to jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean, so no format error is
     * wrapped here.
     */
    public boolean getBooleanProperty(String key) throws MessageException {
        if (key == null || this.properties.getProperty(key) == null) {
            throw new MessageException(key);
        }
        return jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean(this.properties.getProperty(key));
    }

    /**
     * An absent key gives MessageException(key). Text that Double.parseDouble rejects gives a
     * MessageException whose cause is the NumberFormatException.
     */
    public double getDoubleProperty(String key) throws MessageException {
        if (key == null || this.properties.getProperty(key) == null) {
            throw new MessageException(key);
        }
        try {
            return Double.parseDouble(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    public float getFloatProperty(String key) throws MessageException {
        if (key == null || this.properties.getProperty(key) == null) {
            throw new MessageException(key);
        }
        try {
            return Float.parseFloat(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    /**
     * "12" gives 12. "12.0" or "3000000000" fail Integer.parseInt and come back as
     * MessageException with the NumberFormatException as cause.
     */
    public int getIntProperty(String key) throws MessageException {
        if (key == null || this.properties.getProperty(key) == null) {
            throw new MessageException(key);
        }
        try {
            return Integer.parseInt(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    public long getLongProperty(String key) throws MessageException {
        if (key == null || this.properties.getProperty(key) == null) {
            throw new MessageException(key);
        }
        try {
            return Long.parseLong(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    public String getProperty(String key) throws MessageException {
        if (key == null || this.properties.getProperty(key) == null) {
            throw new MessageException(key);
        }
        return this.properties.getProperty(key);
    }

    /**
     * Only text in the short range -32768..32767 parses, so a stored "40000" ends in a
     * MessageException.
     */
    public short getShortProperty(String key) throws MessageException {
        if (key == null || this.properties.getProperty(key) == null) {
            throw new MessageException(key);
        }
        try {
            return Short.parseShort(this.properties.getProperty(key));
        } catch (NumberFormatException e) {
            throw new MessageException(e);
        }
    }

    public Topic getTopic() {
        return this.topic;
    }

    /**
     * Returns the previous string, or null if the key was unset. Properties is a Hashtable, so a
     * null key or value throws NullPointerException.
     */
    public String setProperty(String key, String value) {
        return (String) this.properties.setProperty(key, value);
    }

    /**
     * The new value is stored before the old one is parsed. A first call on a key returns false.
     */
    public boolean setBooleanProperty(String key, boolean value) {
        String old = (String) this.properties.setProperty(key, Boolean
                .toString(value));
        if (old == null) {
            return false;
        }
        return jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean(old);
    }

    public double setDoubleProperty(String key, double value) {
        String old = (String) this.properties.setProperty(key, Double
                .toString(value));
        if (old == null) {
            return 0.0;
        }
        return Double.parseDouble(old);
    }

    public float setFloatProperty(String key, float value) {
        String old = (String) this.properties
                .setProperty(key, Float.toString(value));
        if (old == null) {
            return 0;
        }
        return Float.parseFloat(old);
    }

    /**
     * Trace: setIntProperty("n", 5) returns 0, then setIntProperty("n", 7) returns 5. If the old
     * text is not an int, such as "1.5" from setDoubleProperty, Integer.parseInt throws
     * NumberFormatException, but the new value is already stored.
     */
    public int setIntProperty(String key, int value) {
        String old = (String) this.properties.setProperty(key, Integer
                .toString(value));
        if (old == null) {
            return 0;
        }
        return Integer.parseInt(old);
    }

    public long setLongProperty(String key, long value) {
        String old = (String) this.properties
                .setProperty(key, Long.toString(value));
        if (old == null) {
            return 0;
        }
        return Long.parseLong(old);
    }

    public short setShortProperty(String key, short value) {
        String old = (String) this.properties.setProperty(key, Short
                .toString(value));
        if (old == null) {
            return 0;
        }
        return Short.parseShort(old);
    }
}
