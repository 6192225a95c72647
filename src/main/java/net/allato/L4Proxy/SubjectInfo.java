package net.allato.L4Proxy;

/**
 * 证书内容
 */
public class SubjectInfo {
	public byte[] bDN; 			//证书DN
	public byte[] boriginatetime; //证书起始时间
	public byte[] bendtime; 		//证书截止时间
}
