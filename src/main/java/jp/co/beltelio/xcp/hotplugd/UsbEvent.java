/*
 * Describes a USB attach or detach event through its event type, device descriptor and bus.
 * EventType is a closed set of two instances with a private constructor, so types can be compared
 * with ==.
 */
package jp.co.beltelio.xcp.hotplugd;

import jp.co.beltelio.xcp.hotplugd.usbdata.UsbBus;
import jp.co.beltelio.xcp.hotplugd.usbdata.UsbDeviceDescriptor;

/**
 * USBイベントを表すインターフェイス。
 */
public interface UsbEvent {

    public EventType getEventType();
    /**
     * USBデバイスのデスクリプタを取得する。
     *
     * @return USBデバイスのデスクリプタ
     */
    public UsbDeviceDescriptor getDeviceDescriptor();

    /**
     * USBデバイスのバスを取得する。
     *
     * @return USBデバイスのバス
     */
    public UsbBus getBus();
    
    /**
     * toString gives the lower-case name, such as "attached".
     */
    static public class EventType {
        private String name;
        public static final EventType ATTACHED = new EventType("attached");
        public static final EventType DETACHED = new EventType("detached");
        private EventType(String name) {
            this.name = name;
        }
        
        public String toString() {
            return name;
        }
    }
}
