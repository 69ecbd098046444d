/*
 * Converts bytes to and from standard Base64 text with '=' padding. encode packs every 3 bytes
 * into a 24-bit value and emits four 6-bit indexes into alphabet, adding a space after every 15
 * full groups. decodeTo skips whitespace between groups, maps each group of 4 characters back
 * through base64Index and writes up to three bytes into a stream. decode collects that stream into
 * an array.
 */
package com.sz.yuanqu.health.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Util {
		  
	   /**
	    * base64Index must return each character's position in this array, for example 26 for 'a'
	    * and 62 for '+'.
	    */
	   private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"  
	     .toCharArray();  

	   private static int base64Index(char c)
	   {
	     if ((c >= 'A') && (c <= 'Z'))
	      return c - 'A' + 0;
	     else if ((c >= 'a') && (c <= 'z'))
	      return c - 'a' + 26;
	     else if ((c >= '0') && (c <= '9'))
	      return c - '0' + 52;
	     else switch (c)
	     {
	     case '+':
	      return 62;
	     case '/':
	      return 63;
	     // Padding maps to 0 so that a final group can still be combined; decodeTo then stops
	     // before writing the bytes that padding stands for.
	     case '=':
	      return 0;
	     }

	     // Any other character ends decoding with an unchecked exception, and this includes
	     // whitespace inside a group.
	     throw new RuntimeException("unexpected code: " + c);
	   }

	   public static String encode(byte[] data)
	   {
	     StringBuffer sb = new StringBuffer(data.length * 3 / 2);
	     int len = data.length;

	     int outCount = 0;

	     int i = 0;
	     for (; i <= len - 3; i += 3) {
	       // Example: the bytes 0x4D 0x61 0x6E form 0x4D616E, whose 6-bit slices 19, 22, 5 and 46
	       // give "TWFu".
	       int thewhole = ((data[i] & 0xFF) << 16 & 0xFFFFFF) | (
	        (data[(i + 1)] & 0xFF) << 8 & 0xFFFF) | (
	        data[(i + 2)] & 0xFF);

	       sb.append(alphabet[(thewhole >> 18 & 0x3F)]);
	       sb.append(alphabet[(thewhole >> 12 & 0x3F)]);
	       sb.append(alphabet[(thewhole >> 6 & 0x3F)]);
	       sb.append(alphabet[(thewhole & 0x3F)]);

	       outCount++;

	       // Only full groups are counted, so the space comes after 45 input bytes (60
	       // characters), and a 45-byte input ends with a trailing space.
	       if (outCount >= 15)
	       {
	        sb.append(" ");
	        outCount = 0;
	       }
	     }

	     // Two leftover bytes give three characters plus one '=', and one leftover byte gives two
	     // characters plus '=='.
	     if (i == len - 2) {
	       int thewhole = ((data[i] & 0xFF) << 16 & 0xFFFFFF) | (
	        (data[(i + 1)] & 0xFF) << 8 & 0xFFFF);

	       sb.append(alphabet[(thewhole >> 18 & 0x3F)]);
	       sb.append(alphabet[(thewhole >> 12 & 0x3F)]);
	       sb.append(alphabet[(thewhole >> 6 & 0x3F)]);

	       sb.append("=");
	     }
	     else if (i == len - 1) {
	       int thewhole = (data[i] & 0xFF) << 16 & 0xFFFFFF;

	       sb.append(alphabet[(thewhole >> 18 & 0x3F)]);
	       sb.append(alphabet[(thewhole >> 12 & 0x3F)]);

	       sb.append("==");
	     }

	     return sb.toString();
	   }

	   private static void decodeTo(String s, OutputStream out)
	     throws IOException
	   {
	     int len = s.length();

	     // After whitespace, the text must hold complete groups of 4 characters; a trailing
	     // partial group reads past the end and throws StringIndexOutOfBoundsException.
	     for (int i = 0; ; )
	     {
	       if (i < len && s.charAt(i) <= ' ') {
	        i++;
	       }
	       else
	       {
	        if (i == len) {
	         break;
	        }

	        int thewhole = (base64Index(s.charAt(i)) << 18) + 
	         (base64Index(s.charAt(i + 1)) << 12) + 
	         (base64Index(s.charAt(i + 2)) << 6) + 
	         base64Index(s.charAt(i + 3));
	        out.write(thewhole >> 16 & 0xFF);

	        // An '=' in the third or fourth position ends decoding, so any text after a padded
	        // group is ignored.
	        if (s.charAt(i + 2) == '=') break;
	        out.write(thewhole >> 8 & 0xFF);

	        if (s.charAt(i + 3) == '=') break;
	        out.write(thewhole & 0xFF);

	        i += 4;
	       }
	     }
	   }

	   public static byte[] decode(String s)
	   {
	     ByteArrayOutputStream bos = new ByteArrayOutputStream();
	     try {
	       decodeTo(s, bos);
	     } catch (IOException e) {
	       throw new RuntimeException();
	     }
	     byte[] decodedBytes = bos.toByteArray();
	     try {
	       bos.close();
	     } catch (IOException ex) {
	       System.err.println("Error while decoding BASE64: " + ex.toString());
	     }
	     return decodedBytes;
	   }
	 }
