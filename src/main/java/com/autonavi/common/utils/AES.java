/*
 * Converts strings and files between plain text and AES ciphertext, carrying the ciphertext as
 * upper-case hex or Base64 text. encrypt and Decrypt pair through byte2hex and hex2byte, so text
 * from one must go to the other; encECBBase64 and decECBBase64 pair the same way through Base64.
 * The hex and byte methods return null on a null key, on a key whose length is not a non-zero
 * multiple of 16 characters, or on any cipher failure, while the Base64 methods throw instead.
 * decryptFile streams a file through a decrypting cipher keyed from the static key field, not from
 * a parameter.
 */
package com.autonavi.common.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	private static final String CHARSET = "UTF-8";
	
	public static final String AES_KEY = "";
	
	// 密钥
	static String key = AES_KEY;

	public static String encrypt(String sSrc, String key) {
		if (key == null) {
			return null;
		}

		int strLen = key.length();
		// The check counts characters, not bytes. Sixteen single-byte characters give a 16-byte
		// AES-128 key. Forty-eight characters pass this check, but init rejects the 48-byte key,
		// and the catch then returns null.
		if (strLen % 16 == 0 && strLen != 0) {

			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE,
						new SecretKeySpec(key.getBytes(CHARSET), "AES"));
				byte[] encrypted = cipher.doFinal(sSrc.getBytes(CHARSET));
				// Each ciphertext byte becomes two hex digits, so the text is twice the ciphertext
				// length.
				return byte2hex(encrypted);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} else {
			return null;
		}

	}

	public static String Decrypt(String input, String key) {

		if (key == null) {
			return null;
		}

		int strLen = key.length();
		if (strLen % 16 == 0 && strLen != 0) {

			try {
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE,
						new SecretKeySpec(key.getBytes(CHARSET), "AES"));// 设置密钥

				// The input must be hex text from encrypt. An empty input gives null from
				// hex2byte, so the cipher call fails and the catch returns null.
				byte[] bytes = cipher.doFinal(hex2byte(input));
				return new String(bytes, CHARSET);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} else {
			return null;
		}

	}
	
	/**
	 * AES解密，结果以byte[]返回
	 * @param src
	 * @param key
	 * @return
	 */
	public static byte[] DecryptForByte(byte[] src, String key) {

		if (key == null) {
			return null;
		}
		int strLen = key.length();
		if (strLen % 16 == 0 && strLen != 0) {

			try {
				// Works on raw bytes with no hex step; the key bytes come from the platform
				// default charset rather than UTF-8.
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE,
						new SecretKeySpec(key.getBytes(), "AES"));// 设置密钥

				return cipher.doFinal(src);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Reads two hex digits per byte, high digit first: "3F" gives 3*16+15 = 63. An odd final digit
	 * is dropped, a non-hex character throws NumberFormatException, and an empty string returns
	 * null.
	 */
	public static byte[] hex2byte(String hex) {
		if (hex.length() < 1) {
			return null;
		} else {
			byte[] result = new byte[hex.length() / 2];
			for (int i = 0; i < hex.length() / 2; ++i) {
				int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
				int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2),
						16);
				result[i] = (byte) (high * 16 + low);
			}
			return result;
		}
	}

	// 二行制转字符串
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			// The mask makes negative bytes read as 0 to 255, and one-digit values get a leading
			// zero: byte -1 gives "ff", byte 10 gives "a" and then "0a". The whole result is
			// upper-cased at the end.
			stmp = (Integer.toHexString(b[n] & 0xFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}
	
	/**
	 * Writes two hex characters per char, from the bits above the low four and from the low four
	 * bits, so 0xAB gives 'A','B'. Only chars up to 0xFF map fully, because a larger upper part
	 * falls outside 0 to 15.
	 */
	char[] ucharToHex(char s[]) {
        if (s == null)
                return null;
        char[] hexStr = new char[s.length * 2];
        int i;
        for (i = 0; i < s.length; i++) {
                char temp = (char) (s[i] >> 4);
                hexStr[i * 2] = valueToHexCh(temp);
                temp = (char) (s[i] & 0xF);
                hexStr[i * 2 + 1] = valueToHexCh(temp);
        }
        return hexStr;
	}

	/**
	 * Maps 0 to 9 to '0' to '9' and 10 to 15 to 'A' to 'F'; any other value yields char 0.
	 */
	char valueToHexCh (int value) {
        char ch = 0;
        if (value >= 0 && value <= (9)) {
			ch = (char) (value + '0');
        } else if (value >= 10 && value <= (15)) {// 给A-F赋值
			ch = (char) (value - 10 + 'A');
        }
        return ch;
	}
	
	/**
	 * AES/ECB加密后转为base64字符串
	 * @param src
	 * @param key
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public synchronized static String encECBBase64(String src, String key)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The method is synchronized on the class, so it and decECBBase64 never run at once. The
		// key length is not checked here: a bad length makes init throw InvalidKeyException to the
		// caller, and a null key throws NullPointerException.
		Cipher c1 = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c1.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(AES.CHARSET),"AES"));
		// The plain text is encoded with the platform default charset, while the key uses UTF-8.
		byte[] output = c1.doFinal(src.getBytes());
		output = Base64.encode(output, Base64.NO_WRAP);
		String base64 = new String(output);

		// NO_WRAP already leaves out line breaks, so this replace normally finds nothing.
		String s = base64.replaceAll("\r\n", "");

		return s;
	}
	
	/**
	 * base64解码后AES/ECB解密
	 * @param web
	 * @param key
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public synchronized static String decECBBase64(String web, String key)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher c1 = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c1.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(AES.CHARSET),"AES"));
		// Expects Base64 without line breaks, as produced by encECBBase64; the decrypted bytes
		// become text in the platform default charset.
		byte[] output = c1.doFinal(Base64.decode(web, Base64.NO_WRAP));
		return new String(output);
	}
	
	public static void decryptFile(String inputFile,String outputFile) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
	  File fi = new File(inputFile);
      File fo = new File(outputFile);
      // A missing input, or one that is a directory, returns before the output file is created.
      if(!fi.exists() || !fi.isFile())
              return;
      // An output path with no parent part makes getParentFile return null, so this line throws
      // NullPointerException.
      if(!fo.getParentFile().exists())
              fo.getParentFile().mkdirs();
      fo.createNewFile();
      FileInputStream fis = new FileInputStream(fi);
      FileOutputStream fos = new FileOutputStream(fo);
      // The static key's bytes fill a 16-byte AES-128 key: longer keys are cut to 16 bytes, and
      // shorter ones keep zero bytes at the end.
      byte[] bk = key.getBytes();
      byte[] realBk = new byte[16];
      for (int i = 0; i < bk.length && i < realBk.length; i++)
              realBk[i] = bk[i];
      SecretKeySpec skey = new SecretKeySpec(realBk, "AES");
      Cipher c1 = Cipher.getInstance("AES/ECB/PKCS5Padding");
      c1.init(Cipher.DECRYPT_MODE, skey);
      CipherOutputStream cos = new CipherOutputStream(fos,c1);
      byte[] b = new byte[1024];
      int i = 0;
      while ((i = fis.read(b))!=-1)
      {
              // The stream decrypts as data arrives; the last padded block is only finished, and
              // its padding removed, when cos is closed.
              cos.write(b,0,i);
              cos.flush();
      }
      // Closing cos also closes fos, so cos must close first for the final block to reach the
      // file.
      cos.close();
      fos.close();
      fis.close();
	}
	
}
