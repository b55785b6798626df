package stubserver;

/*
 * Part of the stand-in for the test-delivery backend (see StubServer): the content encryption
 * (JNCryptor password format, the same as the app's Cryptor) and the two checksums the protocol
 * carries (CRC32 for media, test definitions and logs; CRC-16/XMODEM for uploaded responses).
 */

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.PasswordKey;

import java.util.zip.CRC32;

final class Codec {

    private final char[] passphrase;
    private final AES256JNCryptor cryptor = new AES256JNCryptor();
    // Derived once: the key derivation is the slow part, and every file served then carries the
    // same salts (the IV is still new per file).
    private final PasswordKey encryptionKey;
    private final PasswordKey hmacKey;

    Codec(String passphrase) throws CryptorException {
        this.passphrase = passphrase.toCharArray();
        this.encryptionKey = cryptor.getPasswordKey(this.passphrase);
        this.hmacKey = cryptor.getPasswordKey(this.passphrase);
    }

    byte[] encrypt(byte[] clear) throws CryptorException {
        return cryptor.encryptData(clear, encryptionKey, hmacKey);
    }

    /** Throws when the data is not a blob made with the passphrase (format or HMAC mismatch). */
    byte[] decrypt(byte[] encrypted) throws CryptorException {
        return new AES256JNCryptor().decryptData(encrypted, passphrase);
    }

    /** CRC32 as the app writes it: unsigned decimal. */
    static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    /** CRC-16/XMODEM: polynomial 0x1021, initial value 0, no reflection, no final xor. */
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
