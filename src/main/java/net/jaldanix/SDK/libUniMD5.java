/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the digest as 32 lowercase hex digits.
 */
package net.jaldanix.SDK;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class libUniMD5
{
	public String EncodeMD5(String szText)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(szText.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for(byte b : digest)
			{
				// Masking with 0xff keeps a negative byte from being sign-extended, so each byte
				// gives exactly two digits; for example, byte -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must support MD5, so this case is not expected to occur.
			throw new IllegalStateException(e);
		}
	}
}
