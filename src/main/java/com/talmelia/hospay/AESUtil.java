/*
 * Encrypts strings with AES in CBC mode with PKCS7 padding through the Bouncy Castle provider, and
 * carries the ciphertext as lowercase hex text. Each public encode or decode overload converts
 * between UTF-8 text and bytes and runs the matching private encrypt or decrypt, passing through
 * toHex or revert. The key and IV are hex strings that revert parses on every call. They come from
 * keyStrs and ivStrs, from Sys.GET_KEY and Sys.GET_IV when isNew is true, or from the caller.
 * Every public method returns null for null input and, after printing the stack trace, for any
 * failure.
 */
package com.talmelia.hospay;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESUtil {
	/**
	 * Default key and IV as hex text; being public and non-final, an assignment changes every
	 * later call that uses the default pair.
	 */
	public static String keyStrs = "<AES_KEY_HEX>";
	public static String ivStrs = "<AES_IV_HEX>";


	public static String encode(String s) {

		if (s == null) return null;
		try {
			byte[] enc = encrypt(s.getBytes("utf-8"));
			return toHex(enc);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * ivStr and keyStr must be even-length hex, with the IV 32 characters (16 bytes) and the key
	 * 32, 48 or 64 characters; anything else makes a later step throw, and the catch turns that
	 * into null.
	 */
	public static String encode(String s, String ivStr, String keyStr) {
		if (s == null) return null;
		try {
			byte[] enc = encrypt(s.getBytes("utf-8"), ivStr, keyStr);
			return toHex(enc);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * isNew true selects the Sys key and IV pair, and false selects the static defaults.
	 */
	public static String encode(String s, boolean isNew) {

		if (s == null) return null;
		try {
			byte[] enc = encrypt(s.getBytes("utf-8"), isNew);
			return toHex(enc);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}




	public static String decode(String s) {
		if (s == null) return null;
		try {
			// s must be hex produced by an encode with the same key pair; an odd-length or empty
			// string makes revert return null, and a wrong key usually fails padding checks, both
			// ending in null.
			byte[] b = revert(s);
			return new String(decrypt(b), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decode(String s, boolean isNew) {
		if (s == null) return null;
		try {
			byte[] b = revert(s);
			return new String(decrypt(b, isNew), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decode(String s, String ivStr, String keyStr) {
		if (s == null) return null;
		try {
			byte[] b = revert(s);
			return new String(decrypt(b, ivStr, keyStr), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] encrypt(byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] bKey = revert(keyStrs);
		SecretKeySpec key = new SecretKeySpec(bKey, "AES");
		Security.addProvider(new BouncyCastleProvider());
		// The provider instance is passed straight to getInstance, so the PKCS7Padding
		// transformation resolves through Bouncy Castle rather than through the registered
		// provider list.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", new BouncyCastleProvider());
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(revert(ivStrs)));
		return cipher.doFinal(text);
	}

	private static byte[] encrypt(byte[] text, String ivStr, String keyStr) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] bKey = revert(keyStr);
		SecretKeySpec key = new SecretKeySpec(bKey, "AES");
		Security.addProvider(new BouncyCastleProvider());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", new BouncyCastleProvider());
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(revert(ivStr)));
		return cipher.doFinal(text);
	}
	private static byte[] encrypt(byte[] text, boolean isNew) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String keyStr=isNew? Sys.GET_KEY:keyStrs;
		String ivStr=isNew? Sys.GET_IV:ivStrs;

		byte[] bKey = revert(keyStr);
		SecretKeySpec key = new SecretKeySpec(bKey, "AES");
		Security.addProvider(new BouncyCastleProvider());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", new BouncyCastleProvider());
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(revert(ivStr)));
		return cipher.doFinal(text);
	}

	private static byte[] decrypt(byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] bKey = revert(keyStrs);
		SecretKeySpec key = new SecretKeySpec(bKey, "AES");
		// Decryption also passes the provider directly, so it works even if no encrypt call has
		// registered Bouncy Castle with Security.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", new BouncyCastleProvider());
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(revert(ivStrs)));
		return cipher.doFinal(text);
	}
	private static byte[] decrypt(byte[] text, boolean isNew) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String keyStr=isNew? Sys.GET_KEY:keyStrs;
		String ivStr=isNew? Sys.GET_IV:ivStrs;
		byte[] bKey = revert(keyStr);
		SecretKeySpec key = new SecretKeySpec(bKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", new BouncyCastleProvider());
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(revert(ivStr)));
		return cipher.doFinal(text);
	}

	private static byte[] decrypt(byte[] text, String ivStr, String keyStr) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] bKey = revert(keyStr);
		SecretKeySpec key = new SecretKeySpec(bKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", new BouncyCastleProvider());
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(revert(ivStr)));
		return cipher.doFinal(text);
	}

	/**
	 * Translate HEX string to byte array.
	 *
	 * @param s The string should be hex string
	 */
	private static byte[] revert(String s) {
		// Null, empty and odd-length input all yield null instead of a partial array.
		if (s == null) return null;
		if (s.length() == 0) return null;
		if (s.length() % 2 != 0) return null;

		int byteValue = 0;

		byte[] b = new byte[s.length() / 2];
		int i = 0, j = 0;
		while (i < s.length()) {
			i += 2;
			// Each step reads the next two characters as one base-16 value; a non-hex character
			// throws NumberFormatException, which the public callers catch.
			byteValue = Integer.parseInt(s.substring(i - 2, i), 16);
			// Values above 127 map to the same two's-complement byte, e.g. "ff" is 255, 255^255 is
			// 0, plus 1 is 1, negated gives -1, stored as 0xff.
			if (byteValue > 127) b[j++] = (byte) -((byteValue ^ 255) + 1);
			else
				b[j++] = (byte) byteValue;
		}
		return b;
	}

	private static String toHex(byte[] bytes) {
		// 100 is only the starting capacity; the buffer grows for longer ciphertexts.
		StringBuffer returnString = new StringBuffer(
				100);
		String one = null;
		String[] strHex = {"0", "1", "2", "3", "4", "5",
				"6", "7", "8", "9", "a", "b", "c", "d", "e",
				"f"};
		for (int i = 0; i < bytes.length; i++) {
			int j = bytes[i];
			// Negative bytes are lifted into 0 to 255, e.g. -1 becomes 255, giving digits 15 and
			// 15 and the text "ff"; every byte yields exactly two digits, so revert can read the
			// text back.
			if (j < 0) j = 256 + j;
			int d1 = j / 16;
			int d2 = j % 16;


			one = strHex[d1] + strHex[d2];
			returnString.append(one);
		}
		return returnString.toString();
	}
}
