// Stand-in for IBM's WebSphere MQ Telemetry client (com.ibm.mqtt, "wmqtt"), which no repository
// serves: a small MQTT 3.1 client over TCP speaking the packets the legacy push path uses.
package com.ibm.mqtt;

public interface IMqttClient {
    void connect(String clientId, boolean cleanStart, short keepAliveSeconds) throws MqttException;

    void disconnect() throws MqttPersistenceException;

    boolean isConnected();

    int subscribe(String[] topics, int[] qos) throws MqttNotConnectedException, MqttException, IllegalArgumentException;

    int publish(String topic, byte[] payload, int qos, boolean retained)
            throws MqttNotConnectedException, MqttPersistenceException, MqttException, IllegalArgumentException;

    void registerSimpleHandler(MqttSimpleCallback callback);
}
