/*
 * Stores string values in a private SharedPreferences file, with values encrypted by AES in CBC
 * mode and Base64-encoded. When encryptKeys is set, preference names are also encrypted, by AES in
 * ECB mode. Each static helper builds a fresh instance through getSecurePreferences, which hashes
 * a constant key string with SHA-256 into the cipher key, so every instance derives the same key
 * and IV and can read what another wrote. Crypto failures surface as the unchecked
 * SecurePreferencesException, which the static helpers log and turn into null or a no-op.
 */
package ir.teldelin.bimepasargad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
    private static final String CHARSET = "UTF-8";


    /**
     * writer and reader share one key and IV; keyWriter uses the same key without an IV.
     */
    private final Cipher writer;
    private final Cipher reader;
    private final Cipher keyWriter;

    private final SharedPreferences preferences;
    /**
     * When true, names are stored encrypted too, so lookups must go through toKey.
     */
    private final boolean encryptKeys;

    protected SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) throws SecurePreferencesException {
        try {
            this.writer = Cipher.getInstance(TRANSFORMATION);
            this.reader = Cipher.getInstance(TRANSFORMATION);
            this.keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);

            initCiphers(secureKey);

            this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException e) {
            throw new SecurePreferencesException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    protected void initCiphers(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec ivSpec = getIv();
        SecretKeySpec secretKey = getSecretKey(secureKey);

        writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    protected IvParameterSpec getIv() {
        byte[] iv = new byte[writer.getBlockSize()];
        // Takes the first getBlockSize() bytes, 16 for AES, of the literal's default-charset
        // bytes. Using the same IV on every instance is what lets reader decrypt values written by
        // an earlier instance.
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, writer.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = createKeyBytes(key);
        return new SecretKeySpec(keyBytes, TRANSFORMATION);
    }

    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        // SHA-256 gives 32 bytes, so the AES key is 256 bits whatever the length of the key
        // string.
        byte[] keyBytes = md.digest(key.getBytes(CHARSET));
        return keyBytes;
    }

    protected void put(String key, String value) {
        // A null value removes the entry instead of storing an encrypted null.
        if (value == null) {
            preferences.edit().remove(toKey(key)).apply();
        } else {
            putValue(toKey(key), value);
        }
    }

    protected boolean containsKey(String key) {
        return preferences.contains(toKey(key));
    }

    protected void removeValue(String key) {
        preferences.edit().remove(toKey(key)).apply();
    }


    protected String getString(String key) throws SecurePreferencesException {
        String s = null;
        // An absent entry returns null. A present one is decrypted, throwing
        // SecurePreferencesException if the stored text does not decrypt under this key.
        if (preferences.contains(toKey(key))) {
            String securedEncodedValue = preferences.getString(toKey(key), "");
            s = decrypt(securedEncodedValue);
        }
        return s;
    }

    protected void clear() {
        preferences.edit().clear().apply();
    }

    private String toKey(String key) {
        // ECB without an IV is deterministic, so the same name always encrypts to the same stored
        // name, which is what lets contains, get and remove find an entry.
        return encryptKeys ? encrypt(key, keyWriter) : key;
    }

    private void putValue(String key, String value) throws SecurePreferencesException {
        String secureValueEncoded = encrypt(value, writer);
        preferences.edit().putString(key, secureValueEncoded).apply();
    }

    protected String encrypt(String value, Cipher writer) throws SecurePreferencesException {
        byte[] secureValue;
        try {
            // doFinal leaves the cipher ready for reuse with the same key and IV, so one writer
            // serves every call on this instance.
            secureValue = convert(writer, value.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
        // NO_WRAP keeps the Base64 text on one line with no line breaks; decrypt must decode with
        // the same flag.
        String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
        return secureValueEncoded;
    }

    protected String decrypt(String securedEncodedValue) {
        byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
        byte[] value = convert(reader, securedValue);
        try {
            return new String(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    private static byte[] convert(Cipher cipher, byte[] bs) throws SecurePreferencesException {
        try {
            // Any cipher failure, such as bad padding from a different key, is wrapped in the
            // unchecked SecurePreferencesException.
            return cipher.doFinal(bs);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    public static void put(Context context, String key, String value) {
        try {
            getSecurePreferences(context).put(key, value);
        } catch (Exception e) {
            Log.d("shera", e.toString());
        }
    }

    public static String get(Context context, String key) throws Exception {
        String string = null;
        try {
            string = getSecurePreferences(context).getString(key);
        } catch (SecurePreferencesException e) {
            Log.d("shera", e.toString());
        }
        return string;
    }

    public static Boolean contains(Context context, String key) throws Exception {
        // Returns null, not false, when the store cannot be built or queried.
        Boolean b = null;
        try {
            b = getSecurePreferences(context).containsKey(key);
        } catch (SecurePreferencesException e) {
            Log.d("shera", e.toString());
        }
        return b;
    }

    public static void removeValue(Context context, String key) throws Exception {
        try {
            getSecurePreferences(context).removeValue(key);
        } catch (SecurePreferencesException e) {
            Log.d("shera", e.toString());
        }
    }

    public static void clear(Context context) throws Exception {
        try {
            getSecurePreferences(context).clear();
        } catch (SecurePreferencesException e) {
            Log.d("shera", e.toString());
        }
    }

    private static SecurePreferences getSecurePreferences(Context context) {
        // A new instance, with new ciphers, is built on every call; the file name and key string
        // are constants.
        return new SecurePreferences(context, "shera-preferences", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true);
    }

    /**
     * Unchecked, so crypto failures can pass through methods like toKey without throws clauses.
     */
    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Throwable e) {
            super(e);
        }
    }

}
