package com.dalrodex.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers that map a relative path onto the app's internal files directory or its external
 * files directory. Writes create missing parent directories; reads do not. Paths are joined with
 * exactly one separator, whether or not relativeFilePath starts with one.
 */
public class FileManager {

	/**
	 * Gets a File object pointing to the relativeFilePath.  For API levels <= 19 it forces internal storage, otherwise
	 * it uses external storage.
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.txt for the file you want a File object to.
	 * @return A File object relative to the relativeFilePath
	 */
	public static File getFile(Context context, String relativeFilePath) {
		// KITKAT is API 19, so API 19 and below use internal storage. API 20 and above use
		// external storage with no internal fallback, so this may return null when the card is not
		// mounted.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			return FileManager.getFile(context, relativeFilePath, true);
		} else {
			return FileManager.getExternalFile(context, relativeFilePath, true);
		}
	}
	
	/**
	 * Gets a File object pointing to the relativeFilePath.
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.txt for the file you want a File object to.
	 * @param forceInternal Force internal storage usage, otherwise attempt to access external and if unsuccessful internal.
	 * @return A File object relative to the relativeFilePath
	 */
	public static File getFile(Context context, String relativeFilePath, boolean forceInternal) {
		File file;
		
		// External storage is tried first. Internal storage is used only when getExternalFile
		// returns null, meaning no mounted card or no external files directory. Both branches
		// create missing parent directories.
		if (forceInternal) {
			file = FileManager.getInternalFile(context, relativeFilePath, true);
		} else {
			file = FileManager.getExternalFile(context, relativeFilePath, true);
			
			if (file==null) {
				file = FileManager.getInternalFile(context, relativeFilePath, true);
			}
		}
		
		return file;
	}

	/**
	 * Writes a string to the relativeFilePath, see writeInternalFileBinary(context, relativeFilePath, data.getBytes()).
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.txt for the file you want to read.
	 * @param data The data you want to write to the path relative to relativeFilePath.
	 * @return true if successful, false if not.
	 */
	public static boolean writeInternalFile(Context context, String relativeFilePath, String data) {
		// getBytes() uses the platform default charset, and readInternalFile decodes with that
		// same default. A null data throws NullPointerException here, because this call is outside
		// the try.
		return FileManager.writeInternalFileBinary(context, relativeFilePath, data.getBytes());
	}
	
	/**
	 * Writes a byte array to a file relative to the app's internal storage directory.  It writes relative to the /data/data/{packagename}/files/ directory.
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.kml for the file you want to write.
	 * @param data The byte array containing the data to write
	 * @return true if successful, false if not.
	 */
	public static boolean writeInternalFileBinary(Context context, String relativeFilePath, byte[] data) {
		FileOutputStream fos = null;
		boolean successful = false;
		
		try {
			// A null relativeFilePath throws NullPointerException out of this method, because only
			// IOException is caught.
			fos = FileManager.openInternalFileOutputStream(context, relativeFilePath);
			if (fos != null) {
				fos.write(data);
			}
			// openInternalFileOutputStream either throws or returns a new stream. So reaching this
			// line means the bytes were handed to an open stream.
			successful = true;
		} catch (IOException e) {
			L.e(e, "writeInternalFile(%s) failed", relativeFilePath);
		} finally {
			// A failed close does not change the returned result.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (L.isVerboseEnabled()) {
						L.v(e, "writeExternalFile(%s) unable to close.", relativeFilePath);
					}
				}
			}
		}
		
		return successful;
	}
	
	/**
	 * Directories are not created for reads. A missing subdirectory surfaces as
	 * FileNotFoundException from the FileInputStream constructor.
	 */
	private static FileInputStream openInternalFileInputStream(Context context, String relativeFilePath) throws IOException, NullPointerException {
		if (relativeFilePath == null)
			throw new NullPointerException("relativeFilePath must not be null!");
		
		final File inputFile = FileManager.getInternalFile(context, relativeFilePath, false);
		if (inputFile == null) {
			throw new IOException("External storage is unavailable, unable to read " + relativeFilePath);
		}
		
		return new FileInputStream(inputFile);
	}
	
	/**
	 * Reads a String from disk, see readInternalFileBinary(context, relativeFilePath) for more details.
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.txt for file you want to read.
	 * @return A String representation of the data in the file located in the /data/data/{packagename}/files/ instructed by relativeFilePath, or null.
	 */
	public static String readInternalFile(Context context, String relativeFilePath) {
		final byte[] binaryData = FileManager.readInternalFileBinary(context, relativeFilePath);
		return (binaryData == null) ? null : new String(binaryData);
	}
	
	/**
	 * Reads a binary file from disk into a byte array, from /data/data/{packagename}/files/ directory.
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.kml for the file you want to read.
	 * @return A byte array representation of the data in the file located in the /data/data/{packagename}/files/ directory instructed by relativeFilePath.
	 */
	public static byte[] readInternalFileBinary(Context context, String relativeFilePath) {
		// A null here happens only when getFilesDir() returned null.
		final File inputFile = FileManager.getInternalFile(context, relativeFilePath, false);
		
		if (L.isEnabled()) {
			if (inputFile == null) {
				L.d("readInternalFileBinary() failed %s cannot be opened!", relativeFilePath);
			} else if (!inputFile.exists()) {
				L.d("readInternalFileBinary() failed %s does not exist!", relativeFilePath);
			}
		}
		
		// A missing file returns null rather than throwing. Callers cannot tell a missing file
		// from a failed read.
		if (inputFile == null || !inputFile.exists()) {
			return null;
		}
		
		byte[] buffer = null;
		FileInputStream fis = null;
		try {
			fis = FileManager.openInternalFileInputStream(context, relativeFilePath);
			if (fis != null) {

				if (L.isEnabled()) {
					L.d("readInternalFileBinary() reading %s (size: %dbytes)", relativeFilePath, inputFile.length());
				}
				// The buffer is sized from the file length and the size must fit in an int. An
				// empty file yields a zero-length array, not null.
				buffer = new byte[(int)inputFile.length()];
				fis.read(buffer, 0, buffer.length);
				
			} else if (L.isEnabled()) {
				L.d("readInternalFileBinary() file input stream is null when reading %s", relativeFilePath);
			}
		} catch (IOException e) {
			L.e(e, "readInternalFileBinary(%s) failed", relativeFilePath);
			// Any IOException discards the partly filled buffer, so callers see null.
			buffer = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					if (L.isVerboseEnabled()) {
						L.v(e, "readInternalFileBinary(%s) unable to close.", relativeFilePath);
					}
				}
			}
		}
		
		return buffer;
	}
	
	private static FileOutputStream openInternalFileOutputStream(Context context, String relativeFilePath) throws IOException, NullPointerException {
		if (relativeFilePath == null)
			throw new NullPointerException("relativeFilePath must not be null!");
		
		final File outputFile = FileManager.getInternalFile(context, relativeFilePath, true);
		if (outputFile == null) {
			throw new IOException("External storage is unavailable, unable to get external File " + relativeFilePath);
		}
		
		return new FileOutputStream(outputFile);
	}
	
	/**
	 * Joins the files directory and relativeFilePath. For example, files dir
	 * /data/data/{packagename}/files with "sub/a.txt" or "/sub/a.txt" both give
	 * /data/data/{packagename}/files/sub/a.txt.
	 */
	private static File getInternalFile(Context context, String relativeFilePath, boolean createMissingSubDirs) {
		final String DIR_SEPARATOR = System.getProperty("file.separator");
		final File internalPathFile = context.getFilesDir();
		
		if (internalPathFile != null) {
			// Only the part before the last separator becomes directories; "a.txt" needs none.
			// mkdirs() also returns false when the directories already exist, hence the exists()
			// check before reporting.
			if (createMissingSubDirs) { 
				if (relativeFilePath.indexOf(DIR_SEPARATOR) != -1) {
					String dirsOnly = internalPathFile.getAbsolutePath() + relativeFilePath.substring(0, relativeFilePath.lastIndexOf(DIR_SEPARATOR));
					if (!relativeFilePath.startsWith(DIR_SEPARATOR)) {
						dirsOnly = internalPathFile.getAbsolutePath() + DIR_SEPARATOR + relativeFilePath.substring(0, relativeFilePath.lastIndexOf(DIR_SEPARATOR));
					}
					
					final File dirsOnlyFile = new File(dirsOnly);
					
					if (!dirsOnlyFile.mkdirs()) {
						if (!dirsOnlyFile.exists()) {
							if (L.isDebugEnabled())
								L.d("getExternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
						}
					}
					
					// Failure to create directories is only reported. A File is still returned,
					// and the later open fails instead.
					if (!dirsOnlyFile.exists()) {
						L.e("getInternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
					}
				}
			}
			
			String internalFileName = internalPathFile.getAbsolutePath() + relativeFilePath;
			if (!relativeFilePath.startsWith(DIR_SEPARATOR)) {
				internalFileName = internalPathFile.getAbsolutePath() + DIR_SEPARATOR + relativeFilePath;
			}
			return new File(internalFileName);
		}
		// A null return happens only when getFilesDir() returned null.
		return null;
	}
	
	/**
	 * Reads a String from disk from the External storage directory.  See readExternalFileBinary(context, relativeFilePath) for more details.
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.txt for file you want to read.
	 * @return A String representation of the data in the file located in the External storage directory, or null.
	 */
	public static String readExternalFile(Context context, String relativeFilePath) {
		final byte[] binaryData = FileManager.readExternalFileBinary(context, relativeFilePath);
		return (binaryData == null) ? null : new String(binaryData);
	}
	
	/**
	 * Reads a binary file from disk into a byte array, from the default External storage directory provided by Android when getExternalFilesDir(null) for API levels (>=19).
	 * Below API level 19 the directory {external storage}/Android/data/{packagename}/files is used.
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.kml for the file you want to read.
	 * @return A byte array representation of the data in the file located in the default external storage directory provided by Android,
	 * or null if failed.
	 */
	public static byte[] readExternalFileBinary(Context context, String relativeFilePath) {
		// No directories are created for reads. A null means the card is not mounted or the
		// external directory is unavailable.
		final File inputFile = FileManager.getExternalFile(context, relativeFilePath, false);
		
		if (L.isEnabled()) {
			if (inputFile == null) {
				L.d("readExternalFileBinary() failed %s cannot be opened!", relativeFilePath);
			} else if (!inputFile.exists()) {
				L.d("readExternalFileBinary() failed %s does not exist!", relativeFilePath);
			}
		}
		
		// A missing file or unavailable storage returns null rather than throwing.
		if (inputFile == null || !inputFile.exists()) {
			return null;
		}
		
		byte[] buffer = null;
		FileInputStream fis = null;
		try {
			fis = FileManager.openExternalFileInputStream(context, relativeFilePath);
			if (fis != null) {

				if (L.isEnabled()) {
					L.d("readExternalFileBinary() reading %s (size: %dbytes)", relativeFilePath, inputFile.length());
				}
				// The size must fit in an int. An empty file gives a zero-length array.
				buffer = new byte[(int)inputFile.length()];
				fis.read(buffer, 0, buffer.length);
				
			} else if (L.isEnabled()) {
				L.d("readExternalFileBinary() file input stream is null when reading %s", relativeFilePath);
			}
		} catch (IOException e) {
			L.e(e, "readExternalFileBinary(%s) failed", relativeFilePath);
			// Any IOException discards partial data, so callers see null.
			buffer = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					if (L.isVerboseEnabled()) {
						L.v(e, "readExternalFileBinary(%s) unable to close.", relativeFilePath);
					}
				}
			}
		}
		
		return buffer;
	}
	
	/**
	 * Writes a string to the relativeFilePath, see writeExternalFileBinary(context, relativeFilePath, data.getBytes()).
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.txt for the file you want to read.
	 * @param data The data you want to write to the path relative to relativeFilePath.
	 * @return true if successful, false if not.
	 */
	public static boolean writeExternalFile(Context context, String relativeFilePath, String data) {
		// Encodes with the platform default charset, matching the decoding in readExternalFile.
		return FileManager.writeExternalFileBinary(context, relativeFilePath, data.getBytes());
	}
	
	/**
	 * Writes a byte array to a file in the default External storage directory provided by Android
	 * when getExternalFilesDir(null) for API levels (>=19).  Below API level 19 the directory {external storage}/Android/data/{packagename}/files is used.
	 * @param context the Context to provide system calls
	 * @param relativeFilePath the relative file path e.g. subdir/filename.kml for the file you want to write.
	 * @param data The byte array containing the data to write
	 * @return true if successful, false if not.
	 */
	public static boolean writeExternalFileBinary(Context context, String relativeFilePath, byte[] data) {
		FileOutputStream fos = null;
		boolean successful = false;
		
		try {
			// Without a mounted card, openExternalFileOutputStream throws IOException. This method
			// then returns false; it does not fall back to internal storage.
			fos = FileManager.openExternalFileOutputStream(context, relativeFilePath);
			if (fos != null) {
				fos.write(data);
			}
			successful = true;
		} catch (IOException e) {
			L.e(e, "writeExternalFile(%s) failed", relativeFilePath);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					if (L.isVerboseEnabled()) {
						L.v(e, "writeExternalFile(%s) unable to close.", relativeFilePath);
					}
				}
			}
		}
		
		return successful;
	}
	
	/**
	 * Does not create directories, so a missing subdirectory fails in the FileInputStream
	 * constructor.
	 */
	private static FileInputStream openExternalFileInputStream(Context context, String relativeFilePath) throws IOException, NullPointerException {
		if (relativeFilePath == null)
			throw new NullPointerException("relativeFilePath must not be null!");
		
		final File inputFile = FileManager.getExternalFile(context, relativeFilePath, false);
		if (inputFile == null) {
			throw new IOException("External storage is unavailable, unable to read " + relativeFilePath);
		}
		
		return new FileInputStream(inputFile);
	}
	
	private static FileOutputStream openExternalFileOutputStream(Context context, String relativeFilePath) throws IOException, NullPointerException {
		if (relativeFilePath == null)
			throw new NullPointerException("relativeFilePath must not be null!");
		
		// Passes true so parent directories exist before the stream is opened.
		final File outputFile = FileManager.getExternalFile(context, relativeFilePath, true);
		if (outputFile == null) {
			throw new IOException("External storage is unavailable, unable to get external File " + relativeFilePath);
		}
		
		return new FileOutputStream(outputFile);
	}
	
	/**
	 * Returns null when the card is not mounted or no external files directory is available. The
	 * public getFile overload treats null as "use internal"; the stream openers turn it into
	 * IOException.
	 */
	private static File getExternalFile(Context context, String relativeFilePath, boolean createMissingSubDirs) {
		if (FileManager.hasSdCard()) {
			final String DIR_SEPARATOR = System.getProperty("file.separator");
			File externalPathFile = null;
			
			// From KitKat on, the platform supplies the directory. Earlier releases build
			// {external storage}/Android/data/{packagename}/files by hand from the storage root
			// and the package name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				externalPathFile = context.getExternalFilesDir(null);
			} else {
				externalPathFile = new File(String.format("%s/Android/data/%s/files", Environment.getExternalStorageDirectory().getAbsolutePath(), context.getPackageName()));
			}
				
			if (externalPathFile != null) {
				if (createMissingSubDirs) { 
					//Check if they've given us a path with subdirectories
					if (relativeFilePath.indexOf(DIR_SEPARATOR) != -1) {
						//Build the directory part of the path so the related folders can be made
						String dirsOnly = externalPathFile.getAbsolutePath() + relativeFilePath.substring(0, relativeFilePath.lastIndexOf(DIR_SEPARATOR));
						if (!relativeFilePath.startsWith(DIR_SEPARATOR)) {
							dirsOnly = externalPathFile.getAbsolutePath() + DIR_SEPARATOR + relativeFilePath.substring(0, relativeFilePath.lastIndexOf(DIR_SEPARATOR));
						}

						final File dirsOnlyFile = new File(dirsOnly);
						
						//First, create the subdirs
						if (!dirsOnlyFile.mkdirs()) {
							if (!dirsOnlyFile.exists()) {
								if (L.isDebugEnabled())
									L.d("getExternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
							}
						}
						
						//Second, try mkdirs() once more in case the first attempt did not actually create them.
						if (!dirsOnlyFile.mkdirs()) {
							if (!dirsOnlyFile.exists()) {
								L.d("getExternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
							}
						}
						
						//Finally, check whether the dirs really exist and report if they don't.
						if (!dirsOnlyFile.exists()) {
							L.e("getExternalFile(%s) Failed to creates dirs %s", relativeFilePath, dirsOnly);
						}
					}
				}
				
				// Same single-separator join as getInternalFile. For example, "sub/a.txt" gives
				// {external files dir}/sub/a.txt.
				String externalFileName = externalPathFile.getAbsolutePath() + relativeFilePath;
				if (!relativeFilePath.startsWith(DIR_SEPARATOR)) {
					externalFileName = externalPathFile.getAbsolutePath() + DIR_SEPARATOR + relativeFilePath;
				}
				
				return new File(externalFileName);
			} else {
				//getExternalFilesDir() may return null
				L.e("getExternalFile() failure, Environment.getExternalStorageDirectory() returned null!");
			}
		}
		
		return null;
	}
	
	/**
	 * Checks to see if we're running on a device with an external SDCard.
	 * @return true if the device has a SDCard available, otherwise false.
	 */
	public static boolean hasSdCard() {
		// Only MEDIA_MOUNTED counts. A read-only mount reports false, so even reads from such a
		// card are not attempted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
