package com.norraVik.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import com.norraVik.jni.CCJNI;

import java.util.Arrays;

import org.junit.Test;

/** A packet framed by WriteBuffer and encrypted by CCJNI (libccjni stand-in) decrypts back on the other side. */
public class PacketCipherTest {
    @Test
    public void encryptedPacketDecryptsBack() {
        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        WriteBuffer.getJni().setKey(key);
        WriteBuffer.getJni().setIndex(0);
        WriteBuffer packet = new WriteBuffer();
        packet.beginPacket(0x0201, 10001, 7);
        packet.writeGbkString("alice");
        packet.writeInt(42);
        packet.finalizePacket();
        byte[] plain = Arrays.copyOf(packet.getBuffer(), packet.getLength());
        assertEquals(13 + 2 + 5 + 4, (plain[0] & 0xff) << 8 | (plain[1] & 0xff));

        packet.sendToJni();
        byte[] wire = Arrays.copyOf(packet.getBuffer(), packet.getLength());
        assertFalse(Arrays.equals(plain, wire));

        CCJNI peer = new CCJNI();
        peer.setKey(key);
        peer.setIndex(0);
        // the receiver decrypts in pieces as bytes arrive; the running index carries over
        peer.decryptRange(wire, 0, 5);
        peer.decryptRange(wire, 5, wire.length - 5);
        assertArrayEquals(plain, wire);
        assertEquals(wire.length, peer.getIndex());
    }
}
