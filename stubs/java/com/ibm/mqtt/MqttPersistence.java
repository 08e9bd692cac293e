// Stand-in for IBM's WebSphere MQ Telemetry client (com.ibm.mqtt, "wmqtt"), which no repository
// serves: a small MQTT 3.1 client over TCP speaking the packets the legacy push path uses.
package com.ibm.mqtt;

/** Storage for in-flight messages; with null (as the app passes) they are kept in memory only. */
public interface MqttPersistence {
}
