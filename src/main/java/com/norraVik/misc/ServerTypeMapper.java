/*
 * Converts between client and server type codes: 0 and 2 map to themselves while 1 and 3 swap.
 * Both methods apply the same table, so each undoes the other. Any code outside 0..3 throws a
 * RuntimeException.
 */
package com.norraVik.misc;

/**
 * 服务器类型和客户端类型之间的转换
 */
public class ServerTypeMapper {
    public static int mapServerType(int clientType) {
        int serverType;
        switch (clientType) {
            case 0:
                serverType = 0;
                break;
            case 1:
                serverType = 3;
                break;
            case 2:
                serverType = 2;
                break;
            case 3:
                serverType = 1;
                break;
            default:
                throw new RuntimeException("invalid serverType[" + clientType + "]");
        }
        return serverType;
    }

    public static byte mapClientType(int serverType) {
        int clientType;
        switch (serverType) {
            case 0:
                clientType = 0;
                break;
            case 1:
                clientType = 3;
                break;
            case 2:
                clientType = 2;
                break;
            case 3:
                clientType = 1;
                break;
            default:
                throw new RuntimeException("invalid clientType[" + serverType + "]");
        }
        return (byte) clientType;
    }
}
