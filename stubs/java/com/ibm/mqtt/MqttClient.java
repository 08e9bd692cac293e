// Stand-in for IBM's WebSphere MQ Telemetry client (com.ibm.mqtt, "wmqtt"), which no repository
// serves: a small MQTT 3.1 client over TCP speaking the packets the legacy push path uses.
package com.ibm.mqtt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MqttClient implements IMqttClient {
    private static final int CONNECT = 1, CONNACK = 2, PUBLISH = 3, PUBACK = 4, PUBREC = 5, PUBREL = 6,
            PUBCOMP = 7, SUBSCRIBE = 8, PINGREQ = 12, DISCONNECT = 14;

    private final String host;
    private final int port;
    private Socket socket;
    private OutputStream out;
    private volatile boolean connected;
    private volatile MqttSimpleCallback callback;
    private int nextMessageId = 1;

    /** connection is "tcp://host@port". */
    public static IMqttClient createMqttClient(String connection, MqttPersistence persistence) throws MqttException {
        if (connection == null || !connection.startsWith("tcp://") || connection.indexOf('@') < 0) {
            throw new MqttException("bad connection string " + connection);
        }
        String hostPort = connection.substring("tcp://".length());
        int at = hostPort.lastIndexOf('@');
        try {
            return new MqttClient(hostPort.substring(0, at), Integer.parseInt(hostPort.substring(at + 1)));
        } catch (NumberFormatException e) {
            throw new MqttException("bad port in " + connection);
        }
    }

    private MqttClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public synchronized void connect(String clientId, boolean cleanStart, short keepAliveSeconds) throws MqttException {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 15000);
            out = socket.getOutputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeString(body, "MQIsdp");
            body.write(3);
            body.write(cleanStart ? 0x02 : 0x00);
            body.write(keepAliveSeconds >> 8);
            body.write(keepAliveSeconds & 0xFF);
            writeString(body, clientId);
            send(CONNECT << 4, body.toByteArray());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int header = in.readUnsignedByte();
            byte[] ack = new byte[readLength(in)];
            in.readFully(ack);
            if (header >> 4 != CONNACK || ack.length < 2 || ack[1] != 0) {
                close();
                throw new MqttException("connection refused, code " + (ack.length > 1 ? ack[1] : -1));
            }
            connected = true;
            startReader(in);
            startPinger(keepAliveSeconds);
        } catch (IOException e) {
            close();
            throw new MqttException("cannot connect to " + host + ":" + port, e);
        }
    }

    @Override
    public synchronized int subscribe(String[] topics, int[] qos) throws MqttNotConnectedException, MqttException {
        if (topics.length != qos.length) {
            throw new IllegalArgumentException("topics and qos differ in length");
        }
        checkConnected();
        int id = messageId();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(id >> 8);
        body.write(id & 0xFF);
        for (int i = 0; i < topics.length; i++) {
            writeString(body, topics[i]);
            body.write(qos[i]);
        }
        sendChecked((SUBSCRIBE << 4) | 0x02, body.toByteArray());
        return id;
    }

    @Override
    public synchronized int publish(String topic, byte[] payload, int qos, boolean retained)
            throws MqttNotConnectedException, MqttPersistenceException, MqttException {
        if (qos < 0 || qos > 2) {
            throw new IllegalArgumentException("qos " + qos);
        }
        checkConnected();
        int id = qos > 0 ? messageId() : 0;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeString(body, topic);
        if (qos > 0) {
            body.write(id >> 8);
            body.write(id & 0xFF);
        }
        body.write(payload, 0, payload.length);
        sendChecked((PUBLISH << 4) | (qos << 1) | (retained ? 1 : 0), body.toByteArray());
        return id;
    }

    @Override
    public synchronized void disconnect() throws MqttPersistenceException {
        if (connected) {
            try {
                send(DISCONNECT << 4, new byte[0]);
            } catch (IOException ignored) {
            }
        }
        close();
    }

    private void checkConnected() throws MqttNotConnectedException {
        if (!connected) {
            throw new MqttNotConnectedException("not connected");
        }
    }

    private int messageId() {
        int id = nextMessageId;
        nextMessageId = nextMessageId == 0xFFFF ? 1 : nextMessageId + 1;
        return id;
    }

    private void sendChecked(int header, byte[] body) throws MqttException {
        try {
            send(header, body);
        } catch (IOException e) {
            lost();
            throw new MqttException("connection lost", e);
        }
    }

    private synchronized void send(int header, byte[] body) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream(body.length + 5);
        packet.write(header);
        int length = body.length;
        do {
            int digit = length % 128;
            length /= 128;
            packet.write(length > 0 ? digit | 0x80 : digit);
        } while (length > 0);
        packet.write(body, 0, body.length);
        out.write(packet.toByteArray());
        out.flush();
    }

    private static int readLength(DataInputStream in) throws IOException {
        int length = 0;
        int multiplier = 1;
        int digit;
        do {
            digit = in.readUnsignedByte();
            length += (digit & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);
        return length;
    }

    private static void writeString(ByteArrayOutputStream body, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        body.write(bytes.length >> 8);
        body.write(bytes.length & 0xFF);
        body.write(bytes, 0, bytes.length);
    }

    /** Delivers incoming messages and answers the broker's acknowledgement handshakes. */
    private void startReader(final DataInputStream in) {
        Thread reader = new Thread("mqtt-reader") {
            @Override
            public void run() {
                try {
                    while (connected) {
                        int header = in.readUnsignedByte();
                        byte[] body = new byte[readLength(in)];
                        in.readFully(body);
                        int type = header >> 4;
                        if (type == PUBLISH) {
                            int qos = (header >> 1) & 0x03;
                            int topicLength = ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
                            String topic = new String(body, 2, topicLength, StandardCharsets.UTF_8);
                            int pos = 2 + topicLength;
                            int id = 0;
                            if (qos > 0) {
                                id = ((body[pos] & 0xFF) << 8) | (body[pos + 1] & 0xFF);
                                pos += 2;
                            }
                            byte[] payload = new byte[body.length - pos];
                            System.arraycopy(body, pos, payload, 0, payload.length);
                            if (qos == 1) {
                                send(PUBACK << 4, new byte[]{(byte) (id >> 8), (byte) id});
                            } else if (qos == 2) {
                                send(PUBREC << 4, new byte[]{(byte) (id >> 8), (byte) id});
                            }
                            MqttSimpleCallback cb = callback;
                            if (cb != null) {
                                cb.publishArrived(topic, payload, qos, (header & 0x01) != 0);
                            }
                        } else if (type == PUBREC) {
                            send((PUBREL << 4) | 0x02, body);
                        } else if (type == PUBREL) {
                            send(PUBCOMP << 4, body);
                        }
                    }
                } catch (Exception e) {
                    lost();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void startPinger(final short keepAliveSeconds) {
        if (keepAliveSeconds <= 0) {
            return;
        }
        Thread pinger = new Thread("mqtt-ping") {
            @Override
            public void run() {
                try {
                    while (connected) {
                        Thread.sleep(keepAliveSeconds * 1000L);
                        if (connected) {
                            send(PINGREQ << 4, new byte[0]);
                        }
                    }
                } catch (Exception e) {
                    lost();
                }
            }
        };
        pinger.setDaemon(true);
        pinger.start();
    }

    private void lost() {
        boolean wasConnected = connected;
        close();
        MqttSimpleCallback cb = callback;
        if (wasConnected && cb != null) {
            try {
                cb.connectionLost();
            } catch (Exception ignored) {
            }
        }
    }

    private void close() {
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
