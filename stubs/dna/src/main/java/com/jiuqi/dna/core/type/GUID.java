/* Stand-in for the DNA platform's GUID: 128 bits written as 32 hexadecimal characters. */
package com.jiuqi.dna.core.type;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class GUID {
	private static final SecureRandom random = new SecureRandom();

	public static final GUID emptyID = new GUID(new byte[16]);

	private final byte[] bytes;

	private GUID(byte[] bytes) {
		this.bytes = bytes;
	}

	public static GUID randomID() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return new GUID(bytes);
	}

	public static long randomLong() {
		return random.nextLong();
	}

	public static GUID MD5Of(String text) {
		try {
			return new GUID(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(32);
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
