/*
 * Pulls messages from a native library through JNI and logs each one it receives. Loading the
 * class loads the library. The constructor picks a logger, and poll calls the native method and
 * writes the topic and body of any non-null result at INFO. A nested private Message
 * implementation builds its topic from a name and parses its properties from .properties text. Its
 * getters check keys the same way as DefaultMessage.
 */
package jp.co.beltelio.xcp.message.jni;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.beltelio.xcp.message.DefaultTopic;
import jp.co.beltelio.xcp.message.Message;
import jp.co.beltelio.xcp.message.MessageException;
import jp.co.beltelio.xcp.message.MessageQueue;
import jp.co.beltelio.xcp.message.Topic;

public class JniMessageQueue implements MessageQueue {

    private String loggerName = null;
    private Logger logger = null;
    
    static {
        // Runs once when the class initializes. System.loadLibrary maps "message" to the platform
        // file name, such as libmessage.so or message.dll. If that file is not on
        // java.library.path, loading this class fails with UnsatisfiedLinkError.
        System.loadLibrary("message");
    }
    
    public JniMessageQueue() {
        // The logger name comes from the system property jp.co.beltelio.xcp.framework.loggername,
        // or this class name if it is unset. Logger.getLogger returns the same logger for the same
        // name, so all instances share it.
        this.loggerName = System.getProperty("jp.co.beltelio.xcp.framework.loggername", JniMessageQueue.class
            .getName());
        this.logger = Logger.getLogger(this.loggerName);
    }
    
    /*
     * @see jp.co.beltelio.xcp.message.MessageQueue#poll(int)
     */
    public Message poll(int timeout) throws MessageException {
        // The result of the native call is passed back unchanged, including null.
        Message message = this.nativePoll(timeout);
        if (message != null) {
            // String concatenation calls the topic's toString, which for DefaultTopic is its name.
            // A null topic or body prints as "null".
            this.logger.info(message.getTopic() + ":" + message.getBody());
        }
        return message;
    }

    /**
     * Implemented in the library loaded by the static block.
     */
    private native Message nativePoll(int timeout);

    /**
     * Topic, body and properties are set once in the constructor and never changed afterwards.
     */
    private static class NativeMessage implements Message {

        private Topic type;

        private String body;

        private Properties properties;

        public NativeMessage(String topicName, String body,
                String bodyProperties) throws IOException {
            // Only the name is kept, wrapped in a DefaultTopic, so equality with subscriber topics
            // goes by name.
            this.type = new DefaultTopic(topicName);
            this.body = body;
            this.properties = toProperties(bodyProperties);
        }

        /**
         * Properties text is read with Properties.load, which decodes ISO-8859-1, so characters
         * beyond Latin-1 are first written as unicode escapes.
         * A null string throws NullPointerException here.
         */
        private static Properties toProperties(String bodyProperties)
                throws IOException {
            ByteArrayInputStream bin = new ByteArrayInputStream(jp.co.beltelio.xcp.message.jni.NativeMessage
                    .escapeNonLatin1(bodyProperties).getBytes("ISO-8859-1"));
            Properties properties = new Properties();
            // Properties.load reads key=value lines, so "a=1\nb=x" yields a -> "1" and b -> "x".
            properties.load(bin);
            return properties;
        }

        public String getBody() {
            return this.body;
        }

        /**
         * A null key, or a key absent from the loaded text, throws MessageException carrying the
         * key.
         */
        public boolean getBooleanProperty(String key) throws MessageException {
            if (key == null || this.properties.getProperty(key) == null) {
                throw new MessageException(key);
            }
            return jp.co.beltelio.xcp.plugin.java.lang.Boolean.parseBoolean(this.properties.getProperty(key));
        }

        /**
         * A missing key gives MessageException(key). A value Double.parseDouble rejects is wrapped
         * as the cause of a MessageException.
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
         * With text "x=12", getIntProperty("x") returns 12. "x=abc" gives a MessageException
         * caused by NumberFormatException.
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

        /**
         * Unlike the top-level NativeMessage, an absent key raises MessageException here rather
         * than returning null.
         */
        public String getProperty(String key) throws MessageException {
            if (key == null || this.properties.getProperty(key) == null) {
                throw new MessageException(key);
            }
            return this.properties.getProperty(key);
        }

        /**
         * A value outside -32768..32767, such as "40000", fails parseShort and is wrapped in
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
            return this.type;
        }

    }
}
