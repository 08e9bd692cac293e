/*
 * Callback MQTTConnection uses to tell its owner that the broker link dropped.
 */
package com.norraVik.push.mqtt;

public interface IConnectionLost
{
	/**
	 * 连接丢失
	 */
	public void onConnectionLost();
}
