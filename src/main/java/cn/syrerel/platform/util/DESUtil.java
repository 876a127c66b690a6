/*
 * Encrypts and decrypts strings and files with DES, using a key and an optional IV given as
 * strings. Without an IV the instance works in ECB mode and string ciphertext is Base64. With an
 * IV it uses CBC with PKCS5 padding and string ciphertext is hex from StringUtil. Every operation
 * asks getCipher for a fresh Cipher built from the key, IV and mode fixed at construction.
 */
package cn.syrerel.platform.util;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil {
    private SecretKey key;
    /**
     * TYPE_ECB or TYPE_CBC, set once in init. It selects both the cipher and the text encoding.
     */
    private int type;
    private AlgorithmParameterSpec paramSpec;
    private static final int TYPE_ECB = 1;
    private static final int TYPE_CBC = 2;
    
    public DESUtil(String strKey) {
        this(strKey, null);
    }

    public DESUtil(String strKey, String strIV) {
        init(strKey, strIV);
    }

    /**
     * Key and IV bytes come from String.getBytes in the platform default charset. A null strKey
     * throws here and is rethrown as RuntimeException. A key or IV of the wrong length passes here
     * and only fails later in cipher.init.
     */
    private void init(String strKey, String strIV) {
        try {
        	if (strIV == null) {
        		key = new SecretKeySpec(strKey.getBytes(), "DES");
                paramSpec = null;
                type = TYPE_ECB;
        	} else {
                byte[] bytIV = strIV.getBytes();
                byte[] bytKey = strKey.getBytes();
                
                paramSpec = new IvParameterSpec(bytIV); 
                key = new SecretKeySpec(bytKey, "DES");
                type = TYPE_CBC;
        	}
        } catch (Exception e) {
            throw new RuntimeException(
                    "Error initializing DESUtil class. Cause: " + e);
        }
    }

    /**
     * Returns null instead of throwing when the provider rejects the key, IV or transformation;
     * the error is logged. Callers then return an empty string or do nothing.
     */
    private Cipher getCipher(boolean isEncryptMode) {
    	Cipher cipher = null;
        
    	try {
            switch (type) {
            case TYPE_ECB:
                cipher = getEcb(isEncryptMode);
                break;
            case TYPE_CBC:
                cipher = getCbc(isEncryptMode);
                break;
                
            default:
                throw new RuntimeException(
                        "Error initializing DESUtil class. Cause: type="
                                + type);
            }
    		
    	} catch (Exception e) {
    		LogUtil.log(e);
    	}
    	
    	return cipher;
    }
    
    /**
     * Encryption requests the provider's default "DES" transformation, while decryption names
     * "DES/ECB/PKCS5Padding". Neither uses paramSpec.
     */
    private Cipher getEcb(boolean isEncryptMode) throws Exception {
        Cipher cipher;
        if(isEncryptMode) {
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
    	
    	return cipher;
    }
    
    private Cipher getCbc(boolean isEncryptMode) throws Exception {
        Cipher cipher;
        cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(isEncryptMode ? Cipher.ENCRYPT_MODE
        		: Cipher.DECRYPT_MODE, key, paramSpec);
    	
    	return cipher;
    }

    /**
     * Encrypts the UTF-8 bytes of str, and Base64.DEFAULT output may contain line breaks. Returns
     * an empty string when no cipher is available or any step throws.
     */
    public String encrypt(String str) {
        String ret = "";
        Cipher cipher = getCipher(true);
        
        if (cipher == null) {
            return ret;
        }
        
        try {
            byte[] utf8 = str.getBytes("UTF-8");
        	byte[] enc = cipher.doFinal(utf8);

            switch (type) {
            case TYPE_ECB:
                ret = Base64.encodeToString(enc, Base64.DEFAULT);
                break;
            case TYPE_CBC:
                ret = StringUtil.bin2hex(enc);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
		
        return ret;
    }

    /**
     * Decodes Base64 or hex according to the mode, decrypts, and reads the result as UTF-8. Bad
     * encoding, a wrong key or broken padding each end in a logged exception and an empty string.
     */
    public String decrypt(String str) {
        String ret = "";
        Cipher cipher = getCipher(false);

        if (cipher == null) {
            return ret;
        }

        try {
            byte[] dec = null;
            switch (type) {
            case TYPE_ECB:
                dec = Base64.decode(str, Base64.DEFAULT);
                break;
            case TYPE_CBC:
                dec = StringUtil.hex2bin(str);
                break;
            default:
                break;
            }                

            byte[] utf8 = cipher.doFinal(dec);
            ret = new String(utf8, "UTF-8");
		} catch (Exception e) {
			LogUtil.log(e);
		}

        return ret;
    }
    
    /**
     * Reads src through a CipherInputStream in 1024-byte chunks, which emits the final padded
     * block at end of input. With no cipher it returns without creating dst.
     */
    public void encryptFile(String src, String dst) throws Exception {
    	Cipher cipher = getCipher(true);
    	
    	if (cipher == null) {
    		return;
    	}
    	
        InputStream is = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        CipherInputStream cis = new CipherInputStream(is, cipher);
        
        byte[] buffer = new byte[1024];
        int r;
        
        while ((r = cis.read(buffer)) > 0) {
        	out.write(buffer, 0, r);
        }
        cis.close();
        is.close();
        out.close();
    }

    /**
     * Writes through a CipherOutputStream instead. Closing cos before out is what processes the
     * final block and strips the padding.
     */
    public void decryptFile(String src, String dst) throws Exception {
    	Cipher cipher = getCipher(false);
    	
    	if (cipher == null) {
    		return;
    	}
    	
        InputStream is = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        CipherOutputStream cos = new CipherOutputStream(out, cipher);
        
        byte[] buffer = new byte[1024];
        int r;
        
        while ((r = is.read(buffer)) >= 0) {
        	cos.write(buffer, 0, r);
        }
        cos.close();
        out.close();
        is.close();
    }
    
    /**
     * Base64 加密, 该接口只适用与Base64加密的字符串(non-CBC)
     * @param key
     * @param str
     * @return
     */
    public static String encrypt(String key, String str) {
        // Each static helper builds a new instance, so key setup runs on every call.
        DESUtil mCrypt = new DESUtil(key);
        return mCrypt.encrypt(str);
    }
    
    /**
     * Base64 解密, 该接口只适用与Base64加密的字符串(non-CBC)
     * @param key
     * @param str
     * @return
     */
    public static String decrypt(String key, String str) {
        DESUtil mCrypt = new DESUtil(key);
        return mCrypt.decrypt(str);
    }
    
    /**
     * HEX string 加密, 该接口只适用与CBC加密的HEX string
     * @param key
     * @param iv
     * @param str
     * @return
     */
    public static String encryptCbc(String key, String iv, String str) {
        // Output from this helper is reversed only by decryptCbc with the same key and IV.
        DESUtil mCrypt = new DESUtil(key, iv);
        return mCrypt.encrypt(str);
    }
    
    /**
     * HEX string 解密, 该接口只适用与CBC加密的HEX string
     * @param key
     * @param iv
     * @param str
     * @return
     */
    public static String decryptCbc(String key, String iv, String str) {
        DESUtil mCrypt = new DESUtil(key, iv);
        return mCrypt.decrypt(str);
    }
}
