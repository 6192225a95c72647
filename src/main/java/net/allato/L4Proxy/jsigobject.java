/*
 * Plain holder of a byte array and two int fields.
 */
package net.allato.L4Proxy;

public class jsigobject {

	public byte[] csigned;
	public int signLen;
	public int signRet;
}
