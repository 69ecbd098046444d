/*
 * encrypt and decrypt wrap a value with AES-CBC and write it as the hex IV followed by the hex
 * ciphertext, so one long key round-trips a value. The three-argument encrypt re-keys a stored
 * cipher. exportCipher opens the in-memory cipher with its key and re-encrypts the plain bytes
 * with SM2. Any failure inside these steps becomes an IllegalStateException.
 */
package com.misarel.safekb.sec;

import com.misarel.safekb.api.KbSettings;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 键盘的密文：内存中以AES(密钥由long型key派生, 随机IV)保存, 导出时用服务端的SM2公钥加密。
 * 空串的密文、导出值均为空串。
 */
public class SafeKBCrypter {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final SecureRandom RANDOM = new SecureRandom();

    private static Cipher aes(int opmode, long key, byte[] iv) throws Exception {
        // The long is split into 8 bytes, least significant first. For example, key 0x0102 gives
        // the seed 02 01 00 00 00 00 00 00. SHA-256 of that seed, cut to its first 16 bytes, is
        // the AES-128 key.
        byte[] seed = new byte[8];
        for (int i = 0; i < 8; i++) {
            seed[i] = (byte) (key >>> (8 * i));
        }
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(opmode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encrypt(CharSequence plain, long key) {
        if (plain == null || plain.length() == 0) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            // A new random IV for each call makes equal inputs produce different output. decrypt
            // reads the IV back from the first 16 bytes.
            RANDOM.nextBytes(iv);
            byte[] out = aes(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.toString().getBytes(UTF8));
            // Length example: a 6-character ASCII value pads to one 16-byte block. The result is
            // 32 hex characters of IV plus 32 of ciphertext, 64 in all.
            return Hex.toHexString(iv) + Hex.toHexString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String cipher, long key) {
        if (cipher == null || cipher.length() == 0) {
            return "";
        }
        try {
            byte[] data = Hex.decode(cipher);
            // Those 64 hex characters decode to 32 bytes. Bytes 0 to 15 form the IV, and only the
            // remaining bytes are decrypted.
            byte[] out = aes(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
            return new String(out, UTF8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 换密钥：oldKey解密后以newKey重新加密 */
    public static String encrypt(String cipher, long oldKey, long newKey) {
        return encrypt(decrypt(cipher, oldKey), newKey);
    }

    /**
     * 导出给服务端的密文：明文经SM2(sm2p256v1)公钥加密, 十六进制输出。
     *
     * @param mode   密文排列, 0 = C1C2C3, 1 = C1C3C2
     * @param params params[0]为SM2公钥(非压缩点, "04..."的十六进制)
     */
    public static String exportCipher(String cipher, long key, int mode, KbSettings.CryptoType type, String[] params) {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
        // params[0] is decoded before the empty check below, so it must hold a valid curve point
        // even when the value is empty.
        ECPublicKeyParameters pub = new ECPublicKeyParameters(x9.getCurve().decodePoint(Hex.decode(params[0])), domain);
        // mode indexes the engine's Mode enum, where 0 is C1C2C3 and 1 is C1C3C2. Any other index
        // throws ArrayIndexOutOfBoundsException.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.values()[mode]);
        engine.init(true, new ParametersWithRandom(pub, RANDOM));
        byte[] plain = decrypt(cipher, key).getBytes(UTF8);
        if (plain.length == 0) {
            return ""; // 与键盘一致：空值导出为空串
        }
        try {
            return Hex.toHexString(engine.processBlock(plain, 0, plain.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
