/*
 * Identifies a message channel by name.
 */
package jp.co.beltelio.xcp.message;

public interface Topic {
    public String getName();
}
