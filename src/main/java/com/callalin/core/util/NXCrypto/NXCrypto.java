package com.callalin.core.util.NXCrypto;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Digests, and AES encryption with the keys of the settings. */
public class NXCrypto {

    /** The SHA-512 digest of data, in lower-case hex. */
    public static String sha512(byte[] data) {
        return digestHex("SHA-512", data);
    }

    /** The SHA-256 digest of text's UTF-8 bytes, in lower-case hex; null for null. */
    public static String sha256HexString(String text) {
        return text == null ? null : digestHex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * AES/CBC of data with the key of type from the settings; nonce fills the IV's last eight bytes.
     * Null when the key is missing or the cipher fails.
     */
    public byte[] encrypt(byte[] data, NXToyCryptoType type, long nonce) {
        byte[] key = NXPApplicationConfigManager.getInstance().getCryptoKey(type.name());
        if (key == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = ByteBuffer.allocate(16).putLong(8, nonce).array();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static String digestHex(String algorithm, byte[] data) {
        try {
            return NXByteUtil.bytesToHexString(MessageDigest.getInstance(algorithm).digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
