/*
 * Encrypts a file into a staging path and then moves it to its destination, repeating the whole
 * sequence up to a given number of times. Construction requires an existing folder, stored in
 * defaultFolder. The static methods use no instance state and hand the encryption to Cryptor.
 */
package com.evsara.mdt.cryptor;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;

import java.io.IOException;

import org.cryptonode.jncryptor.CryptorException;

public class CryptorMgr {
	
	private String defaultFolder;
	
	/**
	 * Throws IllegalArgumentException when FileMgr.isFolder rejects the path, so no instance is
	 * built without a folder.
	 */
	public CryptorMgr(String folderPath) {
		boolean res = FileMgr.isFolder(folderPath);
		if(!res) {
			throw new IllegalArgumentException("Folder does not exist");
		}
		this.defaultFolder = folderPath;
	}
	
	public static  boolean encryptAndMoveFile(String from, String intermediate_location, String to,int max_attempts) throws IOException{
	    boolean res = false;
		int attempt = 0;
		// With max_attempts of zero or less the loop never runs, and the failure branch below logs
		// 0 attempts.
		for(;attempt<max_attempts;attempt++) {
			Logger.log(2, " {} attempt to encrypt file:{} to file:{} and move to file:{}",
					attempt + 1, from, intermediate_location, to);
			// Each attempt starts with neither the staging file nor the destination present.
			FileMgr.rmFileIfExists(intermediate_location);
			FileMgr.rmFileIfExists(to);
			try {
				res = Cryptor.encryptDataFromFileToFile(from, intermediate_location);
			} catch (CryptorException e) {
				Logger
						.log(5, "CRYPT: Error in encrypting file {} to file {}",
								from, intermediate_location, e);
			} 
	        if(res) {
	        	res = FileMgr.mvFileWithOverwrite(intermediate_location, to, true);
	        }
	        if(res) {
	        	break;
	        }
			Logger.log(4,
					"CRYPT: {} time attempt to decrypt and move file {} failed!",
					attempt + 1, from);
		}
        // On success the break skips the increment, so attempt+1 is the try that worked: success
        // on the second try logs 2. After all tries fail, attempt equals max_attempts.
        if(res) {
        	Logger.log(2, "success on {} attempt to encrypt file:{} to file:{} and move to file:{}",
        			attempt+1, from, intermediate_location, to);
        	FileMgr.rmFileIfExists(intermediate_location);
        }
        else {
        	Logger.log(5,"failed on {} attempt(s) to encrypt file:{} to file:{} and move to file:{}",
        			attempt,from,intermediate_location,to);        	
        	// On failure both paths are removed, so no partial output is left behind.
        	FileMgr.rmFileIfExists(intermediate_location);
        	FileMgr.rmFileIfExists(to);
        }
		return res;
	}
	
	public static  boolean encryptDataFromFileToFile(String fromFile, String toFile) throws IOException, CryptorException{
		return Cryptor.encryptDataFromFileToFile(fromFile, toFile);
	}
}
