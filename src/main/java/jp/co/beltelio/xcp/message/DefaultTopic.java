/*
 * Names a topic and compares topics by that name, so separate instances with the same name match
 * in DefaultMessagePublisher.
 */
package jp.co.beltelio.xcp.message;

public class DefaultTopic implements Topic {

    private String name = null;
    
    public DefaultTopic(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }

    /**
     * Two null names are equal. Any object that is not a DefaultTopic is unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DefaultTopic) {
            DefaultTopic other = (DefaultTopic) obj;
            if (this.name == null) {
                return other.name == null;
            }
            return this.name.equals(other.name);
        }
        return false;
    }

    public int hashCode() {
        return (this.name == null) ? 0 : this.name.hashCode();
    }

    public String toString() {
        return this.name;
    }
}
