// Stand-in for IBM's WebSphere MQ Telemetry client (com.ibm.mqtt, "wmqtt"), which no repository
// serves: a small MQTT 3.1 client over TCP speaking the packets the legacy push path uses.
package com.ibm.mqtt;

public interface MqttSimpleCallback {
    void connectionLost() throws Exception;

    void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception;
}
