/*
 * Encrypts and decrypts byte arrays, strings and files with JNCryptor AES-256 under one
 * class-level passphrase. The byte-array methods do the work; the file variants read input with
 * FileMgr.readFile, call them, and write output with FileMgr.writeByteBufferToFile. Encryption
 * failures reach callers as CryptorException. decryptData instead catches them and returns null,
 * so each decrypt-to-file method checks for null and returns false without writing.
 */
package com.evsara.mdt.cryptor;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.cryptonode.jncryptor.CryptorException;

import org.cryptonode.jncryptor.AES256JNCryptor;

public class Cryptor {
	/**
	 * Every encrypt and decrypt call uses this value, so data encrypted here decrypts only under
	 * the same passphrase.
	 */
	private static String passphrase = "PASSPHRASE_PLACEHOLDER";
	public Cryptor() {
    }
	/**
	 * The string is turned into bytes with the caller's charset; decrypting gives back those
	 * bytes, not the string.
	 */
	public static byte[] encryptData(String data, Charset data_charset) throws CryptorException {
        return encryptData(data.getBytes(data_charset));
    }
	
	// encrypt the given bytes with the passphrase
	public static  byte[] encryptData(byte[] data) throws CryptorException {
		// A new cryptor is created on each call, so no cryptor state is shared between calls.
		AES256JNCryptor encryptor = new AES256JNCryptor();
		byte[] enc_data = encryptor.encryptData(data, passphrase.toCharArray());
		return enc_data;   
    }
	
	public static byte[] encryptDataFromContentsOfFile(String file) throws IOException, CryptorException {
	    byte[] data = FileMgr.readFile(file);
	    return encryptData(data);
    }
	
	/**
	 * Returns true whenever it returns normally; failures are thrown instead.
	 */
	public static boolean encryptDataToFile(byte[] data,String file) throws IOException, CryptorException {
        FileMgr.writeByteBufferToFile(encryptData(data),new File(file));
        return true;
    }
	
	public static boolean encryptDataFromFileToFile(String fromFile, String toFile) throws IOException, CryptorException{
		FileMgr.writeByteBufferToFile(encryptDataFromContentsOfFile(fromFile),new File(toFile));
		return true;
	}
	
	
	public static  boolean encryptDataUsingStreamFromFile_toFile(String fromFile, String toFile) {
		return false;
    }
	
	
	// decrypt the given bytes with the passphrase; returns null on failure
	public static  byte[] decryptData(byte[] encrypted_data){
        AES256JNCryptor decryptor = new AES256JNCryptor();
        byte[] dec_data = null;
        try {
                dec_data = decryptor.decryptData(encrypted_data, passphrase.toCharArray());
        } catch (CryptorException e) {
            // The exception stops here: it is logged at level 5 and its stack trace printed, so
            // callers only get a null result.
            Logger.log(5,e.getLocalizedMessage()+"\n");
            e.printStackTrace();
        }
        return dec_data;
    }
	
	public static  byte[] decryptDataFromContentsOfFile(String fromFile)throws IOException{
	    // One stopwatch times the file read and then the decryption separately, each logged at
	    // level 1 with the file name.
	    Stopwatch stopwatch = new Stopwatch();
	    stopwatch.start();
	    byte[] data = FileMgr.readFile(fromFile);
        stopwatch.stop();
        Logger.log(1,"reading file:{} in:{}",fromFile,stopwatch.getRuntimeInString());
	    stopwatch.start();
	    // This is null when decryption failed, and is passed back to the caller unchanged.
	    byte[] res = decryptData(data);
	    stopwatch.stop();
        Logger.log(1,"decrypting file:{} in:{}",fromFile,stopwatch.getRuntimeInString());
	    return res;
	}
	
	public static boolean decryptDataToFile(byte[] data,String file) throws IOException{
        // This returns false when decryption fails, and nothing is written in that case.
        byte[] dec_data = decryptData(data);
        if (dec_data == null) {
            return false;
        }
        FileMgr.writeByteBufferToFile(dec_data,new File(file));
        return true;
    }
	
	public static  boolean decryptDataFromFileToFile(String fromFile, String toFile) throws IOException{
		Logger.log(2, "Decrypting {} to {}", fromFile, toFile);
        byte[] dec_data = decryptDataFromContentsOfFile(fromFile);
        // Returning here leaves toFile untouched and skips the completion log.
        if (dec_data == null) {
            return false;
        }
        FileMgr.writeByteBufferToFile(dec_data,new File(toFile));
        Logger.log(2, "Done Decrypting {} to {}", fromFile, toFile);
		return true;
	}
	
	
    public static  boolean decryptDataUsingStream(String fromFile, String toFile){
        return false;
    }

}
