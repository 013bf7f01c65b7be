/*
 * Stores files in an app-private cache directory and, when external storage is mounted, an
 * external one, naming every file by a hash of its key. makeValid must run first to set the
 * context, both directories and the executor that cacheUrl uses for downloads. Each writer syncs
 * the file descriptor before closing. cacheInputStream writes to a temporary file and renames it,
 * so the final path never holds a partial copy. The reading methods return null instead of
 * throwing when a file or asset cannot be opened or read.
 */
package com.core.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.core.async.AsyncExecutor;
import com.core.network.Request;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class SdkCache {
	private static final SdkCache instance = new SdkCache();

	private Context context;

	private String externalDir;
	private String internalDir;

	private AsyncExecutor executor;

	public static interface CacheCallback {
		void onSuccess(int id, String path);
		void onFailure(int id);
	}

	public static SdkCache cache() {
		return instance;
	}

	/**
	 * A null stream makes readByte fail inside readSecureStream; the throwable is caught here,
	 * logged and turned into null, which is how readSecureText(name, ...) reports a missing cache
	 * file.
	 */
	public static String readSecureText(InputStream in) {
		try {
			return readSecureStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		return null;
	}

	// Layout: key byte, number of encoded bytes, payload length, payload
	private static String readSecureStream(InputStream in) {
		try {
			DataInputStream stream = new DataInputStream(in);

			int key1 = stream.readByte();
			int state = stream.readInt();

			int length = stream.readInt();
			byte[] bytes = new byte[length];
			stream.read(bytes);

			// Each of the first state bytes has key1 subtracted and the rest pass through
			// unchanged; the result is decoded with the platform charset and trimmed.
			for (int i = 0; i < length; i++) {
				byte temp = bytes[i];
				if (state > 0 && (temp + key1 <= 255 || temp < 128))
					temp = (byte) (temp - key1);
				state--;
				bytes[i] = temp;
			}

			stream.close();
			return new String(bytes).trim();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Lines are joined without separators, so "a\nb" comes back as "ab". A null stream fails in
	 * the reader constructor and yields null.
	 */
	public static String readText(InputStream in) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A plain file sitting at the path is deleted and replaced by a directory.
	 */
	private static void ensureDir(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		if (!folder.isDirectory()) {
			folder.delete();
			folder.mkdirs();
		}
	}

	/**
	 * Missing parent directories are created here, which the two-character subfolders from
	 * makeName need.
	 */
	private static FileOutputStream openForWrite(String path) {
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (!dir.exists())
				dir.mkdirs();

			return new FileOutputStream(file);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private static boolean fileExists(String path) {
		return new File(path).exists();
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * Must be called before any instance method, since those rely on the context, directories or
	 * executor set here. Without mounted external storage, external names fall back to the
	 * internal directory.
	 */
	public void makeValid(Context c) {
		context = c;

		internalDir = context.getFilesDir() + SdkEnv.CACHE_DIR;
		ensureDir(internalDir);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			externalDir = Environment.getExternalStorageDirectory() + SdkEnv.CACHE_DIR;
			ensureDir(externalDir);
		} else {
			externalDir = internalDir;
		}

		executor = new AsyncExecutor(3);
	}

	public InputStream openAsset(String name) {
		try {
			return context.getAssets().open(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String readText(String name, boolean asset, boolean withExt) {
		return readText(asset ? openAsset(name) : openCache(name, withExt));
	}

	public String readSecureText(String name, boolean asset, boolean withExt) {
		return readSecureText(asset ? openAsset(name) : openCache(name, withExt));
	}

	public FileInputStream openCache(String name, boolean withExt) {
		try {
			return new FileInputStream(makeName(name, withExt));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The given bitmap is offered for reuse on Honeycomb and later, and recycled before decoding
	 * on older releases; any failure, including a missing file, yields null.
	 */
	public Bitmap readBitmap(String name, Bitmap recycle, boolean withExt) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				options.inBitmap = recycle;
			else 
				recycle.recycle();
			return BitmapFactory.decodeFile(makeName(name, withExt), options);
		} catch (Exception e) {
		} catch (Error e) {
		}

		return null;
	}

	/**
	 * Returns the cache path at once. A download is started on the executor only when no file
	 * exists there yet, so the file may appear later or not at all.
	 */
	public String cacheUrl(String address, final boolean withExt) {
		final String path = makeName(address, withExt);
		if (!fileExists(path)) {
			executor.execute(new Request(address) {
				@Override
				public void onSuccess(HttpURLConnection conn) {
					try {
						cacheInputStream(url, conn.getInputStream(), withExt);
					} catch (Throwable t) {
						throw rethrow(t);
					}
				}
			});
		}

		return path;
	}

	/**
	 * When the file already exists, the callback fires at once on the caller's thread; otherwise
	 * it fires later from the request, with onFailure for a failed request or a failed copy.
	 */
	public void cacheUrl(final int id, String address, final boolean withExt, final CacheCallback callback) {
		final String path = makeName(address, withExt);
		if (!fileExists(path)) {
			executor.execute(new Request(address) {
				@Override
				public void onSuccess(HttpURLConnection conn) {
					try {
						if (cacheInputStream(url, conn.getInputStream(), withExt)) {
							callback.onSuccess(id, path);
						} else {
							callback.onFailure(id);
						}
					} catch (Throwable t) {
						throw rethrow(t);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					super.onFailure(code, msg);
					callback.onFailure(id);
				}
			});
		} else {
			callback.onSuccess(id, path);
		}
	}

	/**
	 * Syncing before close forces the bytes to storage before the method returns; errors are only
	 * logged.
	 */
	public void cache(String name, byte[] bytes, boolean withExt) {
		try {
			FileOutputStream fos = openForWrite(makeName(name, withExt));
			try {
				fos.write(bytes);
				fos.getFD().sync();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cacheAsset(String name, boolean withExt) {
		try {
			InputStream in = openAsset(name);

			// The asset is read to its end, since available() and a single read may give less.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len;
			byte[] tmpBuf = new byte[8192];
			while ((len = in.read(tmpBuf)) != -1) {
				out.write(tmpBuf, 0, len);
			}
			byte[] bytes = out.toByteArray();
			in.close();

			FileOutputStream fos = openForWrite(makeName(name, withExt));
			try {
				fos.write(bytes);
				fos.getFD().sync();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cacheBitmap(String name, Bitmap bmp, boolean withExt) {
		try {
			FileOutputStream fos = openForWrite(makeName(name, withExt));
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.getFD().sync();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies into path plus ".td", then renames that over the final name, and returns true only if
	 * the rename succeeds. A read or write error deletes the temp file and returns false.
	 */
	public boolean cacheInputStream(String name, InputStream in, boolean withExt) {
		boolean result = false;
		try {
			String path = makeName(name, withExt);
			String tmp = path + ".td";

			FileOutputStream fos = openForWrite(tmp);

			try {
				int len;
				byte[] tmpBuf = new byte[8192];
				while ((len = in.read(tmpBuf)) != -1) {
					fos.write(tmpBuf, 0, len);
				}
				fos.getFD().sync();
			} catch (Exception e) {
				// A failed copy leaves no temp file behind.
				new File(tmp).delete();
				throw e;
			} finally {
				fos.close();
			}

			result = new File(tmp).renameTo(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean has(String name, boolean withExt) {
		return new File(makeName(name, withExt)).exists();
	}

	/**
	 * The hash of name becomes the file name. With withExt its first two characters become a
	 * subfolder of the external directory, so a hash starting "ab" is stored as externalDir +
	 * "ab/" + the rest; otherwise the whole hash sits in the internal directory.
	 */
	public String makeName(String name, boolean withExt) {
		name = SdkEnv.md5(name);
		return (withExt) ? externalDir + name.substring(0, 2) + "/" + name.substring(2) : internalDir + name;
	}

	public String makeUri(String name, boolean withExt) {
		StringBuilder uri = new StringBuilder("file://");
		String str = SdkEnv.md5(name);
		String tmp = (withExt) ? externalDir + str.substring(0, 2) + "/" + str.substring(2) : internalDir + str;
		uri.append(tmp);
		return uri.toString();
	}


}
