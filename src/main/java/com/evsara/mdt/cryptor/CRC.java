/*
 * Computes file checksums: a table-driven 16-bit CRC with polynomial 0x1021 (start value 0, no
 * final XOR), and a CRC-32 through java.util.zip.CRC32. The static initializer fills the 256-entry
 * table by running the bitwise step icrc1 once per possible high byte, and icrc then uses that
 * table for one lookup per input byte.
 */
package com.evsara.mdt.cryptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRC {
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 32;
	private static int[] crcTable = new int[256];
	
	// CRC-CCITT lookup table for the polynomial 0x1021
	static {
		for (int aviInt = 0; aviInt < 256; aviInt++)
		{
			// Passing zero as the data char leaves only the eight shift-and-XOR rounds on i<<8;
			// for i=1, 0x0100 shifts up to 0x8000, and the eighth round drops that bit and XORs
			// 0x1021, so crcTable[1] is 0x1021.
			int initial = SHORT(aviInt << 8);
			crcTable[aviInt] = icrc1(initial, (char)0);
		}
	}
	
	public static int CRC16WithFile(String fileName) throws IOException {
		InputStream is = new FileInputStream(fileName);
		try {
			// The stream is not buffered, so icrc makes one read call per byte.
			return icrc(is);
		} finally {
			is.close();
		}
	}
	
	public static long CRC32WithFile(String fileName) throws IOException {
		CRC32 crc = new CRC32();
		FileInputStream in = new FileInputStream(fileName);
		try {
			byte[] buf = new byte[32 * 1024];
			for (;;)
			{
				int size = in.read(buf);
				if (size == -1)
				{
					break;
				}
				// Only the count actually read is fed, because the last read may fill the buffer
				// partly.
				crc.update(buf, 0, size);
			}
			return crc.getValue();
		} finally {
			in.close();
		}
	}
	
	
	public static int HIBYTE(int x)
	{
		return ((x >> 8) & 0xFF);
	}
	
	public static int LOBYTE(int x)
	{
		return (x & 0xFF);
	}
	
	public static int SHORT(int x)
	{
		return (x & 0xFFFF);
	}
	
	public static int icrc(InputStream is) throws IOException {
		int crc = 0;
		for (;;)
		{
			int b = is.read();
			// An empty stream returns the start value 0.
			if (b == -1)
			{
				break;
			}
			// The high byte leaving the register, XORed with the input byte, selects the table
			// entry; the low byte moves up to become the new high byte, and SHORT keeps the result
			// within 16 bits.
			int ix = HIBYTE(crc)^b;
			int lo = LOBYTE(crc);
			crc = (crcTable[ix] ^ (lo << 8));
			crc = SHORT(crc);
		}
		
		return crc;
	}
	
	// Bitwise CRC-16 step over one character
	public static int icrc1(int crc, char b)
	{
		crc = SHORT(crc ^ b<<8);
		
		for (int j = 0; j < 8; j++)
		{
			if ((crc & 0x8000) > 0)
			{
				crc = SHORT(crc<<1);
				crc ^= 0x1021;
			}
			else
			{
				crc = SHORT(crc<<1);
			}
		}
		
		return crc;
	}
}
