/*
 * Checked exception for a missing element, with or without a message.
 */
package jp.co.beltelio.PKI;

/**
 * 要素が見つからない場合に発生します。
 */
public class NotFoundException extends Exception {
    public NotFoundException( ) {}
    public NotFoundException( String fault ) { super( fault ); }
}
