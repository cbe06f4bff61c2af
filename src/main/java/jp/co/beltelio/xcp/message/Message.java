/*
 * Read-only view of a message: its topic, its body, and string properties with typed getters that
 * may throw MessageException.
 */
package jp.co.beltelio.xcp.message;

public interface Message {

    public Topic getTopic();

    public String getProperty(String key) throws MessageException;

    public int getIntProperty(String key) throws MessageException;

    public double getDoubleProperty(String key) throws MessageException;

    public short getShortProperty(String key) throws MessageException;

    public long getLongProperty(String key) throws MessageException;

    public boolean getBooleanProperty(String key) throws MessageException;

    public float getFloatProperty(String key) throws MessageException;

    public String getBody();
}
