/*
 * Builds a 64-byte big-endian .snd (Sun AU) header for a recording file and can prepend a header
 * to a file's bytes. The standard fields come first: magic, data offset 64, data size taken from
 * the file length, encoding, sampling rate and channel count. Tagged extra fields follow, holding
 * four caller ids and the current time in epoch seconds. setIntvalue and set4ByteLongValue write
 * each of these values as four big-endian bytes.
 */
package com.evsara.mdt.media;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class AudioHeaderManager {

    // .snd file type encoding

    public static byte[] createHeaderForFile_andSatId_andLocalCall_andGroupId_andAnsId( String recFileName,  int sat_id,  int local_call,  int group_id, int and_id) {

        // File ext .snd
        byte[] dot_snd = { '.', 's', 'n', 'd' };
        // header size: 64 bytes
        byte[] header_size = { 0, 0, 0, (byte) 64 };

        // The whole file's length is cast to int and stored as the data-size field; a missing file
        // gives 0.
        long wavlen = (new File(recFileName).length());
        int audio_file_size_init = (int) wavlen;
        byte[] audio_file_size = ByteBuffer
                .allocate(Integer.BYTES)
                .order(ByteOrder.BIG_ENDIAN)
                .putInt(audio_file_size_init)
                .array();

        // Encoding 1 is 8-bit u-law per the table in AudioPlayer.getDataOffset, which decodes it
        // as such.
        byte[] encoding = { 0, 0, 0, 1 };
        byte[] sampling_rate = { 0, 0, (byte) 31, (byte) 64 };
        byte[] channel = { 0, 0, 0, 1 };
        byte[] cmet ={'c','m','e','t'};
        byte[] zero = { 0, 0, 0, 0 };
        byte[] rodi ={'r','o','d','i'};

        ByteArrayOutputStream headerStream = new ByteArrayOutputStream( );

        headerStream.write(dot_snd, 0, dot_snd.length);

        headerStream.write(header_size, 0, header_size.length);
        headerStream.write(audio_file_size, 0, audio_file_size.length);
        headerStream.write(encoding, 0, encoding.length);
        headerStream.write(sampling_rate, 0, sampling_rate.length);
        headerStream.write(channel, 0, channel.length);
        headerStream.write(cmet,0,cmet.length);
        headerStream.write(zero,0,zero.length);
        headerStream.write(zero,0,zero.length);
        headerStream.write(zero,0,zero.length);
        headerStream.write(rodi,0,rodi.length);
        //Satelite id
        setIntvalue(headerStream,sat_id);
        //Calling id
        setIntvalue(headerStream,local_call);
        //Group id
        setIntvalue(headerStream,group_id);
        //Ans id
        setIntvalue(headerStream,and_id);

        //Timestamp in epoch
        long  epoch = new Date().getTime()/1000;
        set4ByteLongValue(headerStream,epoch);

        // Sum of the writes: 24 bytes of standard fields, 4+12+4 of tag and padding, 16 of ids and
        // 4 of timestamp, 64 in all, matching header_size.
        int sizeOfHeader  = headerStream.size();
        Logger.log(Logger.debug, "Size of header {}", sizeOfHeader);

        return headerStream.toByteArray();

    }

    /**
     * Returns a new array of the given header followed by every byte of the file, so any header
     * already in the file stays after the new one; returns null when the file does not exist.
     */
    public static byte[] replaceHeaderForFile_withHeader(String recFileName, byte[] headerToReplace) throws IOException{
        File file = new File(recFileName);
        if(!file.exists()){
            Logger.log(Logger.error, "COULD NOT OPEN FILENAME: {}", recFileName);
            return null;
        }

        ByteArrayOutputStream fileWitNewHeader_outputStream = new ByteArrayOutputStream( );
        fileWitNewHeader_outputStream.write(headerToReplace, 0, headerToReplace.length);

        byte[] fileData = FileMgr.readFile(file);
        fileWitNewHeader_outputStream.write(fileData,0,fileData.length);

        return fileWitNewHeader_outputStream.toByteArray();
    }


    public static void set4ByteLongValue(ByteArrayOutputStream headerStream, long epoch) {
        // Writes the low 32 bits of epoch most significant first; ByteArrayOutputStream.write
        // keeps only the low 8 bits of each value, so 0x12345678 becomes 12 34 56 78.
        headerStream.write((byte) ( epoch >> 24 ));
        headerStream.write((byte) ( ( epoch >> 16 ) & 0xFF ));
        headerStream.write((byte) ( ( epoch >> 8 ) & 0xFF ));
        headerStream.write((byte) ( epoch & 0xFF));
    }


    int little2big(int i) {
        // Reverses the byte order of i, so 0x11223344 becomes 0x44332211.
        return (i&0xff)<<24 | (i&0xff00)<<8 | (i&0xff0000)>>8 | (i>>24)&0xff;
    }

    public static void setIntvalue(ByteArrayOutputStream headerStream,int id) {

        byte[] requestData = new byte[4];
        // Unsigned shifts give the two's-complement bytes for negative ids, so -1 becomes FF FF FF
        // FF.
        requestData[0] = (byte)(id >>> 24);
        requestData[1] = (byte)(id >>> 16 & 0xFF);
        requestData[2] = (byte)(id >>> 8 & 0xFF);
        requestData[3] = (byte)(id & 0xFF);

        headerStream.write(requestData[0]);
        headerStream.write(requestData[1]);
        headerStream.write(requestData[2]);
        headerStream.write(requestData[3]);

    }
}
