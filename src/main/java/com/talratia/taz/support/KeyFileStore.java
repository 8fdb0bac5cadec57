package com.talratia.taz.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * KeyFileStore handles the encryption of a string with its unique key.</p>
 * <p/>
 * The key is generated and encrypted, then the encrypted key is stored as a file.
 * The original value and keys are encrypted before storing on flash. </p>
 * <p/>
 * To encrypt and store a value, the method {@see #encryptAndStore} should be called.
 * The stored value can then be read by the {@see #readDecrypted} method, which decrypts the
 * value read from the file.
 */
public final class KeyFileStore
{
	/** result code for success */
	public final static int RESULT_OK = 0;

	/** result code for file not found */
	public final static int RESULT_FILE_NOT_FOUND = 1;

	/** result code for IO error */
	public final static int RESULT_IO_ERROR = 2;

	/** result code for errors during encryption or decryption */
	public final static int RESULT_CRYPTO_ERROR = 3;

	/** result code for failed key generation */
	public final static int RESULT_KEY_ERROR = 4;

	/** The master key used to encrypt the keys. Base64 encoded. */
	private final static String MASTER_KEY = "0LszkCknPs3opqwZ1uvuzDPs1WggjAma52zqiwMojoc=";

	/** The file name where the currently used key is stored. */
	private final static String KEY_FILE_NAME = "encKeyName";

	/** cipher algorithm (block cipher) used for encryption */
	private final static String CIPHER_ALGORITHM = "AES";

	/** The directory in which files saved by this store are saved */
	private static final String STORE_DIR = "/tas/";

	/**
	 * creates the key used for encryption if it is missing and encrypts the given value.
	 *
	 * @param context the context used for file storage
	 * @param fileName the file name to store the value
	 * @param value the value to store
	 */
	private static int encryptAndStore(Context context, String fileName, String value)
	{
		int result;

		// The same path is built by writeFile and readFile from KEY_FILE_NAME.
		String keyFileName = getDataDir(context) + STORE_DIR + KEY_FILE_NAME;
		File keyFile = new File(keyFileName);
		// The key is generated only once and reused afterwards, so earlier values stay readable.
		// Replacing the key file makes them undecryptable.
		if (!keyFile.exists())
		{
			// store a generated key
			SecretKey key = generateAesKey();
			if (key == null)
			{
				return RESULT_KEY_ERROR;
			}
			// The key is Base64-encoded so encryptAes, with clearIsEncoded true, decodes it back
			// to raw bytes before encrypting it.
			String stringKey = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);

			CryptoResult res = encryptAes(MASTER_KEY, stringKey, true);
			if (res.getCode() != RESULT_OK)
			{
				result = res.getCode();
			}
			else
			{
				result = writeFile(context, KEY_FILE_NAME, res.getValue());
			}
			// A failed key write returns here, before any value is written.
			if (result != RESULT_OK)
			{
				return result;
			}
		}
		// The key is reloaded from its file even right after generation, so every store uses the
		// same path as readDecrypted.
		CryptoResult keyResult = loadKey(context);
		if (keyResult.getCode() != RESULT_OK)
		{
			result = keyResult.getCode();
		}
		else
		{
			String key = keyResult.getValue();
			// The value is encrypted as default-charset bytes. readDecrypted turns the bytes back
			// with new String, so both sides must use the same charset.
			CryptoResult resultEncr = encryptAes(key, value, false);
			if (resultEncr.getCode() != RESULT_OK)
			{
				result = resultEncr.getCode();
			}
			else
			{
				result = writeFile(context, fileName, resultEncr.getValue());
			}
		}

		return result;
	}

	/**
	 * Loads the encrypted key using the master key and returns the decrypted value.
	 *
	 * @param context the Context used to access the file system
	 * @return The result of the reading and decryption, containing the decrypted key in case of success.
	 */
	private static CryptoResult loadKey(Context context)
	{
		CryptoResult keyResult = readFile(context, KEY_FILE_NAME);
		if (keyResult.getCode() != RESULT_OK)
		{
			return keyResult;
		}
		// The result is the raw key bytes in Base64, the form encryptAes and decryptAes take as a
		// key.
		return decryptAes(MASTER_KEY, keyResult.getValue());
	}

	/**
	 * Reads a value stored using the {@see #encryptAndStore} method.
	 *
	 * @param context  The Context used to access the file system.
	 * @param fileName the file name to read from
	 * @return The read value (decrypted).
	 */
	private static CryptoResult readDecrypted(Context context, String fileName)
	{
		CryptoResult readRes = readFile(context, fileName);
		if (readRes.getCode() == RESULT_OK)
		{
			// decrypt the value
			CryptoResult resultLoadKey = loadKey(context);
			if (resultLoadKey.getCode() != RESULT_OK)
			{
				return resultLoadKey;
			}
			readRes = decryptAes(resultLoadKey.getValue(), readRes.getValue());
			// decryptAes returns Base64 of the plaintext, so decode it to bytes before building
			// the string. The code from decryptAes is kept, so check it before using the value.
			readRes.setValue(new String((Base64.decode(readRes.getValue(), Base64.DEFAULT))));
		}
		return readRes;
	}

	/**
	 * Helper method to deal with the actual decryption, so that it is not duplicated 
	 * for reading and loading the key.
	 * 
	 * @param key The key to be used for decryption (BASE64 encoded).
	 * @param encrypted The content to be decrypted (BASE64 encoded).
	 * @return The result of the decryption.
	 */
	private static CryptoResult decryptAes(String key, String encrypted)
	{
		// Any failure, such as bad Base64, a wrong key length or bad padding, collapses to
		// RESULT_CRYPTO_ERROR with an empty value.
		CryptoResult result;
		try
		{
			byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
			// Re-encoded as Base64 so binary plaintext, such as key bytes, survives as a String.
			result = new CryptoResult(Base64.encodeToString(decrypted, Base64.DEFAULT), RESULT_OK);
		}
		catch (Exception e)
		{
			result = new CryptoResult("", RESULT_CRYPTO_ERROR);
		}
		return result;
	}

	/**
	 * Helper method to deal with the actual encryption, so that it is not duplicated
	 * for writing and storing the key.
	 *
	 * @param key The key to use for encryption (Base64 encoded)
	 * @param clear The content to be encrypted
	 * @param clearIsEncoded Flag indicating whether the cleartext is non-encoded or Base64 encoded
	 * @return The result of the encryption.
	 */
	private static CryptoResult encryptAes(String key, String clear, boolean clearIsEncoded)
	{
		CryptoResult result;
		try
		{
			byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
			SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// If clearIsEncoded is true, clear is Base64 and is decoded first, which is how keys
			// are passed. Otherwise its default-charset bytes are used.
			byte[] encrypted = clearIsEncoded ? cipher.doFinal(Base64.decode(clear, Base64.DEFAULT)) :
					cipher.doFinal(clear.getBytes());
			// Base64.DEFAULT inserts line breaks, and decode accepts them.
			result = new CryptoResult(Base64.encodeToString(encrypted, Base64.DEFAULT), RESULT_OK);
		}
		catch (Exception e)
		{
			result = new CryptoResult("", RESULT_CRYPTO_ERROR);
		}
		return result;
	}

	/**
	 * Generates an AES key, 256 bit long.
	 *
	 * @return The key generated or null if the crypto service is not available.
	 */
	private static SecretKey generateAesKey()
	{
		SecretKey sk = null;
		try
		{
			// Only NoSuchAlgorithmException is caught, and it makes this method return null.
			KeyGenerator keyGen = KeyGenerator.getInstance(CIPHER_ALGORITHM);
			SecureRandom random = new SecureRandom();
			// 256 bits is 32 bytes, which Base64.DEFAULT encodes as 44 characters plus a trailing
			// newline.
			keyGen.init(256, random);
			sk = keyGen.generateKey();

		}
		catch (NoSuchAlgorithmException nsae)
		{
			// key generator is not available
		}
		return sk;
	}

	/**
	 * Save content to the given file.
	 * 
	 * @param context The context used to access the file system.
	 * @param fileName The name of the file to be saved to.
	 * @param content The content to be saved.
	 * @return The code indicating the success of the save operation.
	 */
	private static int writeFile(Context context, String fileName, String content)
	{
		int result = RESULT_OK;
		try
		{
			OutputStream out;
			String dirName = getDataDir(context) + STORE_DIR;
			File dir = new File(dirName);
			// mkdir creates only the last directory, and its result is ignored. A missing
			// directory then surfaces as RESULT_FILE_NOT_FOUND from the stream below.
			if (!dir.exists())
				dir.mkdir();
			// false means an existing file is truncated, not appended to.
			out = new FileOutputStream((dirName + fileName), false);
			// Written as UTF-8, while readFile maps each byte to one char. The two agree only for
			// ASCII content such as Base64.
			try
			{
				out.write(content.getBytes("utf-8"));
			}
			finally
			{
				out.close();
			}
		}
		catch (FileNotFoundException e)
		{
			result = RESULT_FILE_NOT_FOUND;
		}
		catch (IOException ioe)
		{
			result = RESULT_IO_ERROR;
		}
		return result;
	}

	/**
	 * Reads the file content from the given file.
	 *
	 * @param context The context used to access the file system.
	 * @param fileName The file name of the file to be read from.
	 * @return The file content, or an empty value with an error code.
	 */
	private static CryptoResult readFile(Context context, String fileName)
	{
		CryptoResult result;
		InputStream in;
		try
		{
			String dirName = getDataDir(context) + STORE_DIR;
			in = new FileInputStream(dirName + fileName);
			String value = "";
			int intch;

			// One char per byte; see writeFile.
			try
			{
				while ((intch = in.read()) != -1)
				{
					value += Character.toString((char) intch);
				}
			}
			finally
			{
				in.close();
			}

			result = new CryptoResult(value, RESULT_OK);
		}
		catch (FileNotFoundException e)
		{
			result = new CryptoResult("", RESULT_FILE_NOT_FOUND);
		}
		catch (IOException ioe)
		{
			result = new CryptoResult("", RESULT_IO_ERROR);
		}
		return result;
	}

	/**
	 * Returns the system data directory, where the application can store files.
	 * 
	 * @param context Context to be used to retrieve the package name
	 * @return The system application data directory for this application; empty string if it fails.
	 */
	private static String getDataDir(Context context)
	{
		// Any failure is logged and this method returns an empty string, so callers never get
		// null.
		String dataDir = "";
		PackageManager packageManager = context.getPackageManager();
		try
		{
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
			dataDir = appInfo.dataDir;
		}
		catch (Exception e)
		{
			Log.e("TAZ", "error getting package name " + e.getMessage());
		}
		return dataDir;
	}


	/**
	 * encrypts and saves the given key to the key file.
	 *
	 * @param context the context used to access the file system
	 * @param key the key to encrypt and save
	 * @return A result code indicating the success of the operation.
	 */
	private static int saveKeyFile(Context context, String key)
	{
		// The key must be Base64 of the raw key bytes. This overwrites the key file, so values
		// stored under the previous key can no longer be decrypted.
		int result;
		CryptoResult encryptedKey = encryptAes(MASTER_KEY, key, true);
		if (encryptedKey.getCode() != RESULT_OK)
		{
			result = encryptedKey.getCode();
		}
		else
		{
			result = writeFile(context, KEY_FILE_NAME, encryptedKey.getValue());
		}
		return result;
	}

	/**
	 * Deletes the file with the given name from internal storage.
	 *
	 * @param context the context used to access the file system.
	 * @param keyFilename the filename of the file to delete.
	 */
	private static int deleteFile(Context context, String keyFilename)
	{
		int result;
		String filePath = getDataDir(context) + STORE_DIR + keyFilename;
		File toDelete = new File(filePath);
		// File.delete also returns false when the file does not exist, which gives
		// RESULT_IO_ERROR.
		if (toDelete.delete())
		{
			result = RESULT_OK;
		}
		else
		{
			result = RESULT_IO_ERROR;
		}
		return result;
	}

	/**
	 * Container class for responses from one of the encryption methods.
	 * 
	 */
	public final static class CryptoResult
	{
		/**
		 * Check code before using value; value holds data only when code is RESULT_OK.
		 */
		private String value;
		private int code;

		public CryptoResult(String value, int code)
		{
			this.value = value;
			this.code = code;
		}

		/**
		 * Private, but the outer class can still call it, which readDecrypted does.
		 */
		private void setValue(String value)
		{
			this.value = value;
		}

		/**
		 * Returns the value for this CryptoResult.
		 * 
		 * @return The value.
		 */
		public final String getValue()
		{
			return value;
		}

		/**
		 * Returns the code for this CryptoResult.
		 * 
		 * @return The code
		 */
		public final int getCode()
		{
			return code;
		}
	}
}
