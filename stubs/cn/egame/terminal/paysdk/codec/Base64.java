/*
 * Stand-in for the egame pay SDK's Base64 codec: hands on to Android's own.
 */
package cn.egame.terminal.paysdk.codec;

public class Base64 {
	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}
}
