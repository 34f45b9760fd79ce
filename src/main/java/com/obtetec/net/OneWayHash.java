/*
 * Hashes strings with a salt on both sides and renders the digest in Base64 without padding.
 * Hash256 and Digest put an h1 prefix on a SHA-256 result. A 32-byte digest becomes 43 Base64
 * characters, and the prefix brings the total to 45.
 */
package com.obtetec.net;

import java.security.MessageDigest;

public final class OneWayHash {
	
	public static String mSalt = "SALT_PLACEHOLDER";

    /**
     * Returns null if the algorithm is unknown or hashing fails, and Hash256 passes that null on.
     */
    public static String HashGen(String origin, String alg) {
        StringBuilder rtn = null;
        try {
        	origin = mSalt + origin + mSalt;
        	final byte [] src = origin.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance(alg);
            md.update(src, 0, src.length);
            
            byte [] bt = md.digest();
            byte [] mdbytes = new byte[bt.length];
            System.arraycopy(bt, 0, mdbytes, 0, bt.length);
            
            rtn = new StringBuilder();
            rtn.append(bytesToBase64(mdbytes));
        } catch (Exception ex) {
        	System.out.printf("HashGen: %s: %s%n", alg, ex.toString());
        	return null;
        }
        return rtn.toString();
    }

    public static String Hash256(String origin) {
    	String digest = HashGen(origin, "SHA-256");
    	if (digest == null)
    		return null;
        return "h1" + digest;
    }

    public static String Digest(String origin) {
    	return Hash256(origin);
    }
	
	static final String s_Base64_Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Maps an ASCII code to its 6-bit value; characters outside the alphabet stay 0, the same
	 * value as A.
	 */
	public final static byte [] ALPHABET_DECODE = new byte[128];
	
	static {
		for (int i = 0; i < 64; ++i)
			ALPHABET_DECODE[s_Base64_Alphabet.charAt(i)] = (byte)i;
	}
	
	public static String bytesToBase64(byte[] bB)
	{
		final StringBuilder stringBuilder = new StringBuilder();
		int pad = 0;
		int size = bB.length;
		
		// Each pass packs three bytes into four characters, and a short last group ends the loop.
		// For example, the single byte 0xFF gives 63 ('/') and then (3<<4)=48 ('w'), with pad 2.
		// An empty array yields "".
		for (int i = 0; i < size;)
		{
			int b1 = bB[i++] & 0xff;
			int b2 = i < size ? bB[i++] & 0xff : -1;
			int b3 = i < size ? bB[i++] & 0xff : -1;
			
			stringBuilder.append(s_Base64_Alphabet.charAt((b1 >> 2) & 0x3f));
			if (b2 == -1)
			{
				stringBuilder.append(s_Base64_Alphabet.charAt((b1 & 0x3) << 4));
				pad = 2;
				break;
			}
			stringBuilder.append(s_Base64_Alphabet.charAt(((b1 & 0x3) << 4) | ((b2 >> 4) & 0xf)));
			if (b3 == -1)
			{
				stringBuilder.append(s_Base64_Alphabet.charAt((b2 & 0xf) << 2));
				pad = 1;
				break;
			}
			stringBuilder.append(s_Base64_Alphabet.charAt(((b2 & 0xf) << 2) | ((b3 >> 6) & 0x3)));
			stringBuilder.append(s_Base64_Alphabet.charAt(b3 & 0x3f));
		}
		for (int i = 0; i < pad; ++i)
			stringBuilder.append('=');
		// Every = is stripped, so the 0xFF example returns "/w".
		return stringBuilder.toString().replace("=", "");
	}

}
