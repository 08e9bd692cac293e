// Stand-in for IBM's WebSphere MQ Telemetry client (com.ibm.mqtt, "wmqtt"), which no repository
// serves: a small MQTT 3.1 client over TCP speaking the packets the legacy push path uses.
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
    public MqttNotConnectedException(String message) {
        super(message);
    }
}
