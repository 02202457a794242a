/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text. Both methods build the cipher key from key and the IV from
 * initializationVector, so setInitializationVector must be called before either method. The same
 * key and IV must be set on both sides.
 */
package com.quabevel.encryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TESEncryption
{
	private String key = "KEY_PLACEHOLDER_";
	private String initializationVector;
	
	public String encryptText(String plainText) throws Exception
	{ 
		   byte[] plainTextbytes = plainText.getBytes();
		   byte[] keyBytes = key.getBytes();
		   Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		   SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DESede");
		   // The IV string must give exactly 8 bytes, the DESede block size, or cipher.init
		   // throws.
		   IvParameterSpec ivSpec = new IvParameterSpec(initializationVector.getBytes());
		   cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		   byte[] cipherText = cipher.doFinal(plainTextbytes);
		   return Base64.encodeToString(cipherText, Base64.DEFAULT);
	}
	 
	public String decryptText(String encryptedText) throws Exception 
	{ 
		   // Base64.DEFAULT matches the encoding used by encryptText, including the line breaks it
		   // inserts.
		   byte[] encryptedTextBytes = Base64.decode(encryptedText,Base64.DEFAULT);
		   Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		   byte[] keyBytes = key.getBytes();
		   SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DESede");
		   IvParameterSpec ivSpec = new IvParameterSpec(initializationVector.getBytes());
		   cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		   byte[] plainText = cipher.doFinal(encryptedTextBytes);
		   // Decodes with the platform default charset, the same one getBytes used in encryptText.
		   return new String(plainText);
	}
	
	
	// SETTERS
	public void setKey(String id) {
		this.key = id;
	}
	
	public void setInitializationVector(String id) {
		this.initializationVector = id;
	}
}
