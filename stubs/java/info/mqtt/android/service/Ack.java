/* Stand-in for the Android MQTT service's Ack: whether arrived messages are acknowledged at once. */
package info.mqtt.android.service;

public enum Ack {
    AUTO_ACK
}
