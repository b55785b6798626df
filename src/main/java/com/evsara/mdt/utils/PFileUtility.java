/*
 * Holds a property-list dictionary and the file path it belongs to, reading and writing it with
 * the dd-plist library. An instance is filled in one of three ways: by reading a file
 * (getInstance), by parsing a stream, or by writing a given dictionary or HashMap as XML and
 * reading it back (initializeInstance). Reads go through the getters, and changes go through
 * setPlistValueForKey_object, which only updates keys already present. Nothing reaches disk until
 * save rewrites the whole file as XML.
 */
package com.evsara.mdt.utils;

import android.text.TextUtils;

import com.dd.plist.PropertyListFormatException;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

/*
    A barebones, general-use persistent class of data file utility.
 */

public class PFileUtility {
    /**
     * Null after the no-argument constructor until getInstance or initializeInstance runs;
     * dictionaryToString handles that case, while the key getters and setter dereference it
     * directly.
     */
    private NSDictionary plistDict;
    /**
     * Stays null for instances built from a stream.
     */
    private String plistFilepath;

    public PFileUtility() {
    }

    public boolean deleteBackingFile() {
        // Removes the file at the remembered path through FileMgr and leaves the in-memory
        // dictionary as it is.
        return FileMgr.rmFileIfExists(getPlistFilepath());
    }

    protected String dictionaryToString() {
        String returnString = "";
        if (plistDict != null) {
            // Entries are joined as "key=value" with ", " between them, e.g. "a=1, b=2"; an empty
            // or absent dictionary gives "".
            for (Map.Entry keyValPair : plistDict.entrySet()) {
                if (!TextUtils.isEmpty(returnString)) {
                    returnString += ", ";
                }
                returnString += keyValPair.getKey() + "=" + keyValPair.getValue();
            }
        }
        return returnString;
    }

    /**
     * Loads the file at propertyFilePath into this object. Any read or parse failure replaces
     * plistDict with a fresh NSDictionary and is only logged, not thrown.
     */
    public void getInstance(String propertyFilePath) {
        this.plistFilepath = propertyFilePath;

        File file = new File(this.plistFilepath);
        if (!file.exists()) {
            Logger.log(Logger.error, "config file {} could not be located", this.plistFilepath);
        }
        Logger.log(Logger.debug, "config file {} located, and read", this.plistFilepath);
        try {
            // The parser detects the file's format itself, but a root that is not a dictionary
            // makes this cast throw ClassCastException, which is not among the caught types.
            this.plistDict = (NSDictionary) PropertyListParser.parse(new File(this.plistFilepath));
        } catch (IOException | PropertyListFormatException | ParserConfigurationException | ParseException | SAXException | IndexOutOfBoundsException e) {
            this.plistDict = new NSDictionary();
            Logger.log(Logger.error, "Property file parsing error", e);
        }
    }

    public NSDictionary getPlistDict() {
        return plistDict;
    }

    public String getPlistFilepath() {
        return plistFilepath;
    }

    public String getPlistStringValueForKey(String key) {
        NSObject plistValue = plistDict.objectForKey(key);
        // Absent keys give null; present values are rendered through their own toString.
        if (plistValue == null) return null;
        return plistValue.toString();
    }

    public NSObject getPlistValueForKey(String key) {
        NSObject plistValue = plistDict.objectForKey(key);
        return plistValue;
    }

    /**
     * Writes newPlistDict to the path and then rereads the file, so plistDict holds what was read
     * back, not the passed object. If the write fails, the existing file content or a fresh NSDictionary is
     * used.
     */
    public void initializeInstance(NSDictionary newPlistDict, String plistFilepath) {
        this.plistFilepath = plistFilepath;

        try {
            // The write comes first so that the read below finds the file; a failed write is only
            // logged.
            PropertyListParser.saveAsXML(newPlistDict, new File(this.plistFilepath));
        } catch (IOException e) {
            Logger.log(Logger.error, "Error saving property file", e);
        }

        File file = new File(this.plistFilepath);
        if (!file.exists()) {
            Logger.log(Logger.error, "config file {} could not be located", this.plistFilepath);
        }
        Logger.log(Logger.debug, "config file {} created, read", this.plistFilepath);
        try {
            this.plistDict = (NSDictionary) PropertyListParser.parse(new File(this.plistFilepath));
        } catch (IOException | PropertyListFormatException | ParserConfigurationException | ParseException | SAXException e) {
            this.plistDict = new NSDictionary();
            Logger.log(Logger.error, "Property file parsing error", e);
        }
    }

    public void save() {
        try {
            PropertyListParser.saveAsXML(plistDict, new File(plistFilepath));
        } catch (IOException e) {
            Logger.log(Logger.error, "error writing plist file", e);
        }
    }

    public boolean setPlistValueForKey_object(String plistKey, Object plistObjectValue) {
        // Only keys that already exist can be changed; a new key is refused with false and an
        // error log.
        if (plistDict.get(plistKey) == null) {
            Logger.log(Logger.error, "did not set key {} to a new value {}, the key does not exist " +
                    "in dictionary yet", plistKey, plistObjectValue);
            return false;
        }
        // The change lives only in memory until save is called.
        plistDict.put(plistKey, plistObjectValue);
        Logger.log(Logger.debug, "new object value: {} set for key {}", plistDict.get(plistKey), plistKey);
        return true;
    }

    @Override
    public String toString() {
        return dictionaryToString();
    }

    /*
        Use this constructor if you want a content read from an input stream, e.g. an internal asset resource.
     */
    public PFileUtility(InputStream inputStream) {
        // A null stream is rejected up front with a logged NullPointerException rather than
        // failing inside the parser.
        if (inputStream == null) {
            Logger.log(Logger.error, "pFile input stream is empty");
            throw new NullPointerException("Error: InputStream is null");
        }

        try {
            this.plistDict = (NSDictionary) PropertyListParser.parse(inputStream);
        } catch (IOException | PropertyListFormatException | ParseException | ParserConfigurationException | SAXException e) {
            this.plistDict = new NSDictionary();
            Logger.log(Logger.error, "Property file parsing error", e);
        }
    }

    public PFileUtility(String propertyFilePath) {
        getInstance(propertyFilePath);
    }

    public PFileUtility(NSDictionary newPlistDict, String plistFilepath) {
        initializeInstance(newPlistDict, plistFilepath);
    }

    public void initializeInstance(HashMap _hashMapDict, String plistFilepath) {
        NSDictionary initializedDict = new NSDictionary();
        // Each key becomes its toString text, so an Integer key 5 is stored as "5"; values are
        // converted with NSObject.fromJavaObject before the NSDictionary overload writes and
        // rereads the file.
        for (Object origKey : _hashMapDict.keySet()) {
            initializedDict.put(origKey.toString(),
                    NSObject.fromJavaObject(_hashMapDict.get(origKey)));
        }

        initializeInstance(initializedDict, plistFilepath);
    }

}
