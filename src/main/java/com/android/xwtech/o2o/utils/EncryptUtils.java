/*
 * Two static digest helpers, MD5 and HMAC-SHA1, that share toHex for their output. Each wraps the
 * checked exceptions of the JCA lookups in RuntimeException, so callers handle no checked
 * exceptions.
 */
package com.android.xwtech.o2o.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具. Both digests are over the UTF-8 bytes and come out as lowercase hex.
 */
public class EncryptUtils {

	/**
	 * 密码的 MD5, 32 位小写十六进制
	 */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 请求签名: HMAC-SHA1(data, key), 40 位小写十六进制
	 */
	public static String HMAC_SHA1(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff gives the byte's unsigned value, e.g. -1 becomes 255 and prints "ff"; %02x
			// pads to two digits, so 10 prints "0a" and a 16-byte MD5 always yields 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
