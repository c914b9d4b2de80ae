/*
 * Encrypts and decrypts field values with AES-GCM. The 12-byte random IV is written in front of
 * the ciphertext, and GCM adds its 128-bit tag after it. The String methods wrap the ByteString
 * ones with UTF-8 and Base64. The key is decoded once, when the class loads, from the
 * configuration bundle, so a missing or non-Base64 key makes class initialization fail.
 */
package sk.quanorix.era.g2webconsole.server.modules.tools;

import com.google.protobuf.ByteString;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sk.quanorix.era.g2webconsole.server.modules.config.ConfigurationResources;

/**
 * Field encryption shared by the console and the management server: AES-GCM with the key
 * {@code rpc_encryption_key} of the configuration (Base64) and a fresh IV before each value.
 * Strings travel as Base64.
 */
public class Encryption {

  private static final int IV_LENGTH = 12;
  private static final int TAG_LENGTH_BITS = 128;
  private static final SecureRandom RANDOM = new SecureRandom();
  /**
   * A decoded key of 16, 24 or 32 bytes selects AES-128, AES-192 or AES-256. A key of another
   * length makes cipher.init fail, which crypt reports as IllegalArgumentException.
   */
  private static final SecretKeySpec KEY = new SecretKeySpec(Base64.getDecoder().decode(
      ConfigurationResources.getConfigResourceBundle().getString("rpc_encryption_key")), "AES");

  private Encryption() {
  }

  public static String Encrypt(String plain) {
    // The layout is IV, then ciphertext, then tag. A 5-byte plain value becomes 12 + 5 + 16 = 33
    // bytes, which is 44 Base64 characters.
    return Base64.getEncoder().encodeToString(Encrypt(ByteString.copyFromUtf8(plain)).toByteArray());
  }

  public static String Decrypt(String encrypted) {
    return Decrypt(ByteString.copyFrom(Base64.getDecoder().decode(encrypted))).toStringUtf8();
  }

  public static ByteString Encrypt(ByteString plain) {
    byte[] iv = new byte[IV_LENGTH];
    // GCM needs a new IV for each encryption under the same key, so one is drawn on every call.
    // This also makes equal plain values encrypt differently.
    RANDOM.nextBytes(iv);
    return ByteString.copyFrom(iv).concat(ByteString.copyFrom(crypt(Cipher.ENCRYPT_MODE, iv, plain.toByteArray())));
  }

  /** @throws IllegalArgumentException when the value was not encrypted with this key */
  public static ByteString Decrypt(ByteString encrypted) {
    // A shorter value cannot hold an IV. A value of at least 12 bytes that is too short for the
    // tag fails later, in doFinal.
    if (encrypted.size() < IV_LENGTH) {
      throw new IllegalArgumentException("Encrypted value too short");
    }
    byte[] iv = encrypted.substring(0, IV_LENGTH).toByteArray();
    return ByteString.copyFrom(crypt(Cipher.DECRYPT_MODE, iv, encrypted.substring(IV_LENGTH).toByteArray()));
  }

  private static byte[] crypt(int mode, byte[] iv, byte[] input) {
    try {
      // A new Cipher is made on each call, because the methods are static and a Cipher holds state
      // between init and doFinal.
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(mode, KEY, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
      return cipher.doFinal(input);
    } catch (GeneralSecurityException e) {
      // A wrong key, altered bytes or a bad tag make doFinal throw a GeneralSecurityException.
      // Callers therefore see only IllegalArgumentException.
      throw new IllegalArgumentException("Field encryption failed", e);
    }
  }
}
