package com.daldevik.ycsfrz.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncryptionUtils {

	/**
	 * 异或算法加密字符串（与 116 异或）
	 * 
	 * @param string
	 *            需要加密的字符串
	 * @return 返回加密后的字符串
	 */
	public static String KL(String string) {
		// Each char is XORed with 116, so 'a' (97) becomes 21. XOR is its own inverse, so applying
		// KL or JM twice returns the input. A null argument throws NullPointerException.
		char[] chars = string.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 116);
		}
		return new String(chars);
	}

	/**
	 * 异或算法解密字符串（与 116 异或）
	 * 
	 * @param string
	 *            需要解密的字符串
	 * @return 返回解密后的字符串
	 */
	public static String JM(String string) {
		// This is the same transform as KL, so either method undoes the other.
		char[] chars = string.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 116);
		}
		return new String(chars);
	}

	public static String readSDFile(String fileName) throws IOException {
          File file = new File(fileName);


		// The buffer is sized from available() and filled with one read. IOException is passed on
		// to the caller.
		FileInputStream fis = new FileInputStream(file);
		byte[] buffer = new byte[fis.available()];

		fis.read(buffer);
		String res = new String(buffer, "UTF-8");

		fis.close();
		return res;
	}
	//当需要从U盘读文件时，也可以使用FileReader和BufferedReader方式读取  
	public static String readFile(String fname)  
	{  
	      // Lines are joined without line breaks. On any exception, whatever was read so far is
	      // returned, possibly "".
	      String res="";  
	       try{  
	              File fl=new File(fname);  
	              FileReader fr=new FileReader(fl);  
	              BufferedReader br=new BufferedReader(fr);  
	              String line="";  
	              while((line=br.readLine())!=null)  
	             {  
	                     res+=line;  
	              }  
	       }catch(Exception e)  
	       {  
	             System.out.println(e.getMessage());  
	       }  
	      return res;  
	}
	//将文件读取成字符串，文件为空时返回null  
	public static  String readFileToString(File f){
		// Returns null for a file that reports no available bytes, a missing file or a read error.
		// Otherwise the whole file is returned, decoded as UTF-8.
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			is = new FileInputStream(f);
			baos = new ByteArrayOutputStream();
			int n;
			if (is.available() != 0) {
				byte[] buf = new byte[1024];
				while ((n = is.read(buf)) != -1) {
					baos.write(buf, 0, n);
				}
				return new String(baos.toByteArray(), "UTF-8");
			}else{
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }

	/**
	 * AES/CBC/PKCS5Padding 解密Base64密文
	 */
	public static String AESDecrypt(String content, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return new String(cipher.doFinal(Base64.Base64Decoder.decodeToBytes(content)), "UTF-8");
	}
	}
