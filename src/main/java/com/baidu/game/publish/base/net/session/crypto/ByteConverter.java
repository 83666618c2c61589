/*
 * Converts between integers and little-endian byte arrays, least significant byte first.
 */
package com.baidu.game.publish.base.net.session.crypto;

public class ByteConverter {

	public static byte[] toBytes8(long value) {
		byte[] bytes = new byte[8];
		// Example: 0x0102 gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}; each mask keeps one byte per
		// shift.
		bytes[0] = (byte) (value & 0x000000ffL);
		bytes[1] = (byte) ((value >> 8) & 0x000000ffL);
		bytes[2] = (byte) ((value >> 16) & 0x000000ffL);
		bytes[3] = (byte) ((value >> 24) & 0x000000ffL);
		bytes[4] = (byte) ((value >> 32) & 0x000000ffL);
		bytes[5] = (byte) ((value >> 40) & 0x000000ffL);
		bytes[6] = (byte) ((value >> 48) & 0x000000ffL);
		bytes[7] = (byte) ((value >> 56) & 0x000000ffL);

		return bytes;
	}
	
	public static byte[] toBytes2(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (value & 0x00ff);
		bytes[1] = (byte) ((value >> 8) & 0x00ff);

		return bytes;
	}

	public static int toInt(byte[] bytes) {
		int result = 0;
		byte b;

		// Reads bytes[3] down to bytes[1], multiplying by 256 after each, then adds bytes[0]:
		// {0x01, 0x02, 0, 0} gives 2*256 + 1 = 513. Int arithmetic wraps, so bytes[3] of 0x80 or
		// more gives a negative result.
		for (int i = 0; i < 3; i++) {
			b = bytes[3 - i];

			result += (b >= 0 ? b : (256 + b));

			result *= 256;
		}

		return result
				+ (bytes[0] >= 0 ? bytes[0] : (256 + bytes[0]));
	}

}
