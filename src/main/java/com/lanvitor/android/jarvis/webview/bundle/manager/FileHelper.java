/*
 * Static file-system helpers for the bundle manager: creating folders and empty files, listing and
 * copying app assets, reading and writing small text files, hashing, unzipping, and a soft-delete
 * and backup scheme. delete() does not remove data; it renames the path beside itself with a
 * timestamp and SUFFIX_DEL, while deleteRealSpecial() really removes a whole tree. rename() first
 * moves an existing destination aside to a numbered SUFFIX_BAK backup, then soft-deletes that
 * backup on success or restores it on failure; revertBak() later restores the newest backup for
 * each original name. The asset methods read BundleManagerImpl.CONTEXT, which must be set before
 * they are called. Most failures come back as false or an empty result after printing the stack
 * trace, while empty or null required arguments raise AssertionError.
 */
package com.lanvitor.android.jarvis.webview.bundle.manager;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件操作工具.
 *
 * 封装部分异常, 追求易操作性, 所有方法，除已经指定异常throws的，其它均为“失败即失败，异常即异常”模式，请外部注意
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "UnusedReturnValue", "WeakerAccess"})
final class FileHelper {
	// FILE and DIR select which kind of entry exists() checks for; any other type value makes it
	// throw AssertionError.
	static final int FILE = 1;

	static final int DIR = 2;

	/**
	 * 建立相应的文件夹.
	 *
	 * @param path 多个路径
	 * @return 是否成功
	 */
	static boolean mkdirs(String... path) {
		// Stops at the first path that fails, so paths handled earlier stay created; an empty
		// argument list returns true.
		for (String p : path) {
			File file = new File(p);
			if (file.exists()) {
				if (file.isDirectory()) {
					continue;
				}
				// A regular file sitting on the wanted path is soft-deleted (renamed aside) so the
				// directory can take its place.
				if (!delete(p)) {
					return false;
				}
			}

			if (!file.mkdirs()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 建立相应的空文件.
	 *
	 * @param path 多个路径
	 * @return 是否成功
	 */
	static boolean newFiles(String... path) {
		for (String p : path) {
			File file = new File(p);

			// The parent folder is ensured first, but its result is not checked; if it is still
			// missing, createNewFile throws IOException and the method returns false.
			mkdirs(file.getParent());

			boolean notExist;
			// An existing file is soft-deleted first so the new file always starts empty.
			if (file.exists()) {
				if (!delete(p)) {
					return false;
				}
			}

			try {
				notExist = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// createNewFile returns false when the path was not newly created, which counts as
			// failure here.
			if (!notExist) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断文件或者文件夹是否存在.
	 *
	 * @param type FILE 表示文件; DIR 表示文件夹
	 * @param path 多个路径
	 * @return 是否存在
	 */
	static boolean exists(int type, String... path) {
		//noinspection ConstantConditions
		if (!(type == FILE || type == DIR)) {
			throw new AssertionError();
		}

		// Every path must exist and be of the requested kind; one missing path or wrong kind
		// returns false, and no paths at all returns true.
		switch (type) {
			case FILE:
				for (String p : path) {
					File file = new File(p);
					if (!file.exists() || !file.isFile()) {
						return false;
					}
				}
				break;
			case DIR:
				for (String p : path) {
					File file = new File(p);
					if (!file.exists() || !file.isDirectory()) {
						return false;
					}
				}
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * 罗列Assets的文件或目录.
	 *
	 * @param path   路径( / 根目录 )
	 * @param filter 过滤规则
	 * @return 文件或目录列表
	 */
	static List<String> listAsset(String path, Filter<String> filter) {
		// CONTEXT from BundleManagerImpl supplies the AssetManager, so it must be set before this
		// runs.
		if (BundleManagerImpl.CONTEXT == null) {
			throw new AssertionError();
		}

		if (TextUtils.isEmpty(path)) {
			throw new AssertionError();
		}

		if (filter == null) {
			throw new AssertionError();
		}

		AssetManager assetManager = BundleManagerImpl.CONTEXT.getResources().getAssets();
		String[] childList = null;

		List<String> result = new ArrayList<>();
		try {
			// An IOException leaves childList null, which yields an empty list instead of an
			// error; the filter gets bare child names, not full paths.
			childList = assetManager.list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (childList != null) {
			for (String child : childList) {
				if (filter.doFilter(child)) {
					result.add(child);
				}
			}
		}

		return result;
	}

	/**
	 * 拷贝Asset资源到指定目录下.
	 *
	 * @param path 资源路径( / 根目录 )
	 * @param dst  目标路径
	 * @return 是否成功
	 */
	static boolean copyAsset(String path, String dst) {
		if (BundleManagerImpl.CONTEXT == null) {
			throw new AssertionError();
		}

		AssetManager assetManager = BundleManagerImpl.CONTEXT.getResources().getAssets();

		InputStream inputStream = null;
		try {
			// stream2file recreates dst empty before copying, so any earlier file at dst is
			// soft-deleted first.
			inputStream = assetManager.open(path);
			return stream2file(inputStream, dst);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the asset stream on both success and failure; stream2file closes only its own
			// output stream.
			closeStream(inputStream);
		}
	}

	/**
	 * 重命名文件或文件夹.
	 *
	 * @param src  原始路径
	 * @param dest 目标路径
	 * @return 是否成功
	 * @see File#renameTo(File)
	 */
	static boolean rename(String src, final String dest) {
		if (TextUtils.isEmpty(src)) {
			throw new AssertionError();
		}

		if (TextUtils.isEmpty(dest)) {
			throw new AssertionError();
		}

		try{
			// The whole body sits in one try so any unexpected exception ends in false.
			File file = new File(src);
			if (!file.exists()) {
				return false;
			}

			File dst = new File(dest);
			String bakName = null;
			if (dst.exists()) {
				// Existing backups of dest are siblings whose full path starts with dest and ends
				// with SUFFIX_BAK; list() builds each path as parent + separator + name.
				List<String> bakList = list(new Filter<String>() {
					@Override
					public boolean doFilter(String path) {
						return path.startsWith(dest) && path.endsWith(BundleManagerImpl.SUFFIX_BAK);
					}
				}, dst.getParent());

				// Finds the highest existing backup index; with none it stays -1, so the first
				// backup gets index 0. Backups with indexes 0 and 2 give the new one index 3.
				int maxIndex = -1;
				for (String bak : bakList) {
					int index = parseSuffixBakIndex(bak);
					if (maxIndex > index) {
						continue;
					}

					maxIndex = index;
				}

				bakName = generateSuffixBak(dest, maxIndex + 1);
				// Moves the current destination aside under the backup name so the renameTo below
				// has a free target.
				if (!rename(dest, bakName)) {
					return false;
				}
			}

			// After a successful move the backup is soft-deleted, and the method returns that
			// deletion's result.
			if (file.renameTo(dst)) {
				if (!TextUtils.isEmpty(bakName)) {
					return delete(bakName);
				}
				return true;
			}

			// 重命名失败
			if (!TextUtils.isEmpty(bakName)) {
				// When the move fails, the backup is put back under the destination name and the
				// method still returns false.
				revertBakSpecial(bakName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 删除路径下的备份文件(.bak文件), 尽量还原到原来的数据.
	 *
	 * <p>每个原始文件只还原下标最大的备份, 其余备份删除
	 *
	 * @param path 文件夹(多个)路径
	 * @return 是否成功
	 * @see #revertBakSpecial(String)
	 */
	static boolean revertBak(String... path) {
		// Collects entries ending in SUFFIX_BAK one level inside each given folder.
		List<String> bakList = FileHelper.list(new Filter<String>() {
			@Override
			public boolean doFilter(String path) {
				return path.endsWith(BundleManagerImpl.SUFFIX_BAK);
			}
		}, path);

		// <原始名, 最大备份currentIndex>
		Map<String, Integer> newestBakIndex = new HashMap<>();
		// First pass keeps, per original name, the largest backup index; backups "a" + SUFFIX_DOT
		// + "0" + SUFFIX_BAK and "a" + SUFFIX_DOT + "2" + SUFFIX_BAK map "a" to 2.
		for (String bak : bakList) {
			String bakName = parseBakFilename(bak);
			int index = parseSuffixBakIndex(bak);

			if (newestBakIndex.containsKey(bakName)) {
				if (index > newestBakIndex.get(bakName)) {
					newestBakIndex.put(bakName, index);
				}
			} else {
				newestBakIndex.put(bakName, index);
			}
		}

		// <最新的bak, 需修复至bak>
		List<String> needRevertBaks = new ArrayList<>();

		// <需要被删除的bak>
		List<String> needDeleteBaks = new ArrayList<>();
		for (String bak : bakList) {
			String bakName = parseBakFilename(bak);
			int index = parseSuffixBakIndex(bak);
			// The Integer from get() is unboxed for ==, so values are compared; the newest backup
			// per name is restored and every older one is deleted.
			if (newestBakIndex.containsKey(bakName) && newestBakIndex.get(bakName) == index) {
				needRevertBaks.add(bak);
			} else {
				needDeleteBaks.add(bak);
			}
		}

		// Restores run before deletions, and the first failure returns false, leaving the
		// remaining backups untouched.
		for (String bak : needRevertBaks) {
			if (!revertBakSpecial(bak)) {
				return false;
			}
		}

		for (String bak : needDeleteBaks) {
			// delete() is the soft delete, so older backups are renamed with SUFFIX_DEL rather
			// than removed.
			if (!delete(bak)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 恢复bak文件, 原始文件存在时先将其标记为删除.
	 *
	 * @param bak bak文件路径
	 * @return 是否成功
	 */
	private static boolean revertBakSpecial(String bak) {
		File bakFile = new File(bak);
		if (!bakFile.exists()) {
			return false;
		}

		String originalName = parseBakFilename(bak);
		File originalFile = new File(originalName);
		// With no original present, the backup is simply renamed back to the original name.
		if (!originalFile.exists()) {
			if (!bakFile.renameTo(originalFile)) {
				return false;
			}
		} else {
			// 将原始文件标记为删除
			String destName = originalName + getSuffixTimeStamp() + BundleManagerImpl.SUFFIX_DEL;
			// The current original is renamed with a timestamp and SUFFIX_DEL to free its name; if
			// the next rename fails, it stays under that deletion name.
			if (!originalFile.renameTo(new File(destName))) {
				return false;
			}

			if (!bakFile.renameTo(originalFile)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 读取小文本文件.
	 *
	 * @param path 文件路径
	 * @return 读取成功后的字符串
	 */
	static String read(String path) {
		if (TextUtils.isEmpty(path)) {
			throw new AssertionError();
		}

		// readLine drops line terminators, so lines are joined with no separator; a missing file
		// gives "" and a read error gives whatever was read so far.
		StringBuilder content = new StringBuilder();
		File file = new File(path);
		if (file.exists()) {
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(file));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					content.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeStream(bufferedReader);
			}
		}

		return content.toString();
	}

	/**
	 * 读取文件返回为流.
	 *
	 * @param path 文件路径
	 * @return 文件输入流, 文件不存在时为null
	 */
	static InputStream read2Stream(String path) {
		if (TextUtils.isEmpty(path)) {
			throw new AssertionError();
		}

		File file = new File(path);
		if (file.exists()) {
			try {
				// The caller owns the returned stream and must close it.
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 写比较小的文本文件.
	 *
	 * @param path    文件路径
	 * @param content 写入内容
	 * @return 写成功与否
	 */
	static boolean write(String path, String content) {
		if (TextUtils.isEmpty(path)) {
			throw new AssertionError();
		}
		// Empty content is rejected, so this method cannot write an empty file.
		if (TextUtils.isEmpty(content)) {
			throw new AssertionError();
		}

		File file = new File(path);
		FileWriter writer = null;

		try {
			// FileWriter truncates and overwrites any existing file at the path.
			writer = new FileWriter(file);
			writer.write(content);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeStream(writer);
		}

		return true;
	}

	/**
	 * 删除文件或文件夹, 通过重命名为带时间戳的删除标识实现.
	 *
	 * @param path 文件路径
	 * @return 删除是否成功
	 */
	static boolean delete(String path) {
		if (TextUtils.isEmpty(path)) {
			throw new AssertionError();
		}

		if (new File(path).exists()) {
			// The path is renamed beside itself with a millisecond timestamp and SUFFIX_DEL; a
			// path that does not exist counts as success.
			return rename(path, path + getSuffixTimeStamp() + BundleManagerImpl.SUFFIX_DEL);
		}

		return true;
	}

	/**
	 * 获取路径下所有文件或文件夹(仅`1`层).
	 *
	 * @param filter 过滤规则
	 * @param dirs   父节点路径
	 * @return 文件或文件夹路径列表
	 */
	static List<String> list(Filter<String> filter, String... dirs) {
		List<String> result = new ArrayList<>();
		for (String dirName : dirs) {
			File dir = new File(dirName);
			// Entries that are files or do not exist are skipped silently; only directories are
			// listed.
			if (exists(FILE, dirName) || !exists(DIR, dirName)) {
				continue;
			}

			String[] fileNames = dir.list();
			for (String fileName : fileNames) {
				// Each result is dirName + separator + child name; a null filter keeps every
				// entry.
				String path = dirName + File.separator + fileName;
				if (filter != null) {
					if (filter.doFilter(path)) {
						result.add(path);
					}
				} else {
					// add all
					result.add(path);
				}
			}
		}

		return result;
	}

	/**
	 * 真正删除文件或文件夹(包括其下所有内容).
	 *
	 * @param path 文件路径
	 * @return 删除是否成功
	 */
	static boolean deleteRealSpecial(String path) {
		// Unlike delete(), this removes data for real; a missing path counts as success and a
		// single file is deleted directly.
		File location = new File(path);
		if (!location.exists()) {
			return true;
		}

		if (location.isFile()) {
			return location.delete();
		}

		// 额外需要删除的目录
		List<File> extraDir = new ArrayList<>();

		// 广度优先
		List<File> bfsAffairs = new ArrayList<>();
		// Breadth-first walk that deletes each file as it goes and records every directory in
		// visit order.
		bfsAffairs.add(0, location);

		while (bfsAffairs.size() > 0) {
			File dir = bfsAffairs.remove(0);
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						if (!f.delete()) {
							return false;
						}
					} else {
						bfsAffairs.add(f);
					}
				}
			}

			// 无条件添加, 目录下的文件已在前面被删除
			extraDir.add(dir);
		}

		// 逆序删除目录(leaf -> root)
		for (int i = extraDir.size() - 1; i >= 0; i--) {
			// Walking the record backwards deletes children before parents, because a directory is
			// always recorded after its parent and File.delete fails on a non-empty directory.
			if (!extraDir.get(i).delete()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 获取文件的MD5特征值.
	 *
	 * @param path 文件路径
	 * @return MD5值, 文件不存在或出错时为空字符串
	 */
	static String md5(String path) {
		if (TextUtils.isEmpty(path)) {
			throw new AssertionError();
		}

		if (!exists(FILE, path)) {
			return "";
		}

		FileInputStream fileInputStream = null;
		try {
			MappedByteBuffer byteBuffer;
			File file = new File(path);
			fileInputStream = new FileInputStream(file);
			// The whole file is mapped read-only and fed to the digest in one update.
			byteBuffer = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());

			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			byte[] md5Bytes = md5.digest();

			StringBuilder md5Hex = new StringBuilder();
			for (byte b : md5Bytes) {
				// & 0xFF turns the signed byte into 0..255, and one-digit values get a leading
				// zero so each byte gives two hex characters, 32 in all; byte -1 gives "ff" and
				// byte 10 gives "0a".
				String hex = Integer.toHexString(b & 0xFF);
				if (hex.length() == 1) {
					md5Hex.append("0").append(hex);
				} else {
					md5Hex.append(hex);
				}
			}

			return md5Hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(fileInputStream);
		}
		return "";
	}

	/**
	 * 解压压缩文件到指定的目录下.
	 *
	 * @param filePath      ZIP文件路径
	 * @param destDirectory 解压的目标文件夹
	 * @return 是否解压成功
	 */
	static boolean unzipFile(final String filePath, String destDirectory) {
		try {
			if (TextUtils.isEmpty(filePath)) {
				throw new AssertionError();
			}

			if (TextUtils.isEmpty(destDirectory)) {
				throw new AssertionError();
			}

			// 检查是否是文件
			final File zipFile = new File(filePath);
			// A missing path or a non-regular file returns false before anything is created.
			final boolean isFile = zipFile.exists() && zipFile.isFile();
			if (!isFile) {
				return false;
			}

			// 创建解压目标目录
			if (!mkdirs(destDirectory)) {
				return false;
			}

			final File destFile = new File(destDirectory);
			int BUFFER = 1024;

			// 打开压缩文件
			ZipFile zip = null;
			try {
				zip = new ZipFile(zipFile);
				byte[] buf = new byte[BUFFER];
				String root = null;

				Enumeration etr = zip.entries();
				while (etr.hasMoreElements()) {
					ZipEntry ze = (ZipEntry) etr.nextElement();
					String eName = ze.getName();
					// 第一个条目视为根目录, 例如 h5_bundle_0.0.18/
					if (null == root) {
						root = eName;
						continue;
					}

					// 跳过包含../的条目, 防止写到目标目录之外
					if (eName.contains("../")) {
						// Entries whose name contains "../" are skipped.
						continue;
					}

					String entryPath = destDirectory + File.separator + ze.getName();
					File entryFile = new File(entryPath);
					// Directory entries end with "/" and are created under destDirectory with
					// their full entry name after the containment check.
					if (entryPath.endsWith("/")) {
						// 跳过解析后位于目标目录之外的目录
						if (!isInsideDirectory(destFile, entryFile)) {
							continue;
						}
						// 如果是文件夹先创建
						if (!entryFile.exists()) {
							entryFile.mkdir();
						}
						continue;
					}

					// 去掉根目录前缀后写入目标目录
					String trueName = eName.substring(root.length());
					File destTrueFile = new File(destFile, trueName);
					// 跳过解析后位于目标目录之外的文件
					if (!isInsideDirectory(destFile, destTrueFile)) {
						continue;
					}
					// newFiles creates missing parent folders and soft-deletes an existing file
					// before the entry is written.
					if (!newFiles(destTrueFile.getAbsolutePath())) {
						return false;
					}

					// 写入文件
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destTrueFile));
					BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(ze));
					int readLen;
					// 读入流操作
					while ((readLen = bis.read(buf, 0, BUFFER)) != -1) {
						bos.write(buf, 0, readLen);
					}
					bos.flush();
					bos.close();
				}
			} finally {
				// The ZipFile is closed in finally; any exception reaches the outer catch and
				// gives false.
				if (null != zip) {
					zip.close();
				}
			}

			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return false;
	}

	/**
	 * 判断文件解析后的真实路径是否位于指定目录之下.
	 *
	 * @param dir  目录
	 * @param file 文件
	 * @return 是否位于目录之下
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		// The trailing separator keeps a sibling folder from matching by prefix, e.g. /data/out
		// must not accept /data/out2/x.
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * 生成路径下对应的.bak文件, 该文件含有对应的currentIndex.
	 *
	 * @param path  文件路径
	 * @param index .bak文件下标
	 * @return .bak文件路径
	 */
	private static String generateSuffixBak(String path, int index) {
		if (TextUtils.isEmpty(path)) {
			throw new AssertionError();
		}
		if (index < 0) {
			throw new AssertionError();
		}

		// For a path that is already a backup, the index segment is replaced; otherwise the index
		// and SUFFIX_BAK are appended.
		if (path.endsWith(BundleManagerImpl.SUFFIX_BAK)) {
			String beforeBak = path.substring(0, path.length() - BundleManagerImpl.SUFFIX_BAK.length());

			// 已是备份文件时, 替换前一个.后面的下标(类似于xxx.2.bak, 变为xxx.index.bak)
			final String[] splits = beforeBak.split("\\.");
			String lastSplit = splits[splits.length - 1];

			// Cuts the last dot-separated segment and its SUFFIX_DOT from beforeBak, then appends
			// SUFFIX_DOT, the new index and SUFFIX_BAK.
			return beforeBak.substring(0, beforeBak.length() - lastSplit.length() - BundleManagerImpl.SUFFIX_DOT.length()) + BundleManagerImpl.SUFFIX_DOT + index + BundleManagerImpl.SUFFIX_BAK;
		} else {
			return path + BundleManagerImpl.SUFFIX_DOT + index + BundleManagerImpl.SUFFIX_BAK;
		}
	}

	/**
	 * 分析备份文件下标.
	 *
	 * @param sufBak 备份文件路径
	 * @return 下标
	 */
	private static int parseSuffixBakIndex(String sufBak) {
		if (TextUtils.isEmpty(sufBak)) {
			throw new AssertionError();
		}

		final String beforeBak = sufBak.substring(0, sufBak.length() - BundleManagerImpl.SUFFIX_BAK.length());
		final String[] split = beforeBak.split("\\.");
		// The segment after the last "." before SUFFIX_BAK is parsed; a non-numeric segment throws
		// NumberFormatException, which rename() catches and revertBak() lets propagate.
		return Integer.parseInt(split[split.length - 1]);
	}

	/**
	 * 分析备份文件, 恢复原始名称.
	 *
	 * @param sufBak 备份文件名字
	 * @return 原始文件名字
	 */
	private static String parseBakFilename(String sufBak) {
		if (TextUtils.isEmpty(sufBak)) {
			throw new AssertionError();
		}

		// 去掉.bak后, 在最后一个"."的位置中止
		String beforeBak = sufBak.substring(0, sufBak.length() - BundleManagerImpl.SUFFIX_BAK.length());
		String[] split = beforeBak.split("\\.");
		String lastSplit = split[split.length - 1];
		// Dropping that last segment and its SUFFIX_DOT leaves the original path the backup was
		// made from.
		return beforeBak.substring(0, beforeBak.length() - lastSplit.length() - BundleManagerImpl.SUFFIX_DOT.length());
	}

	/**
	 * 流转换成文件.
	 *
	 * @param inputStream 输入流
	 * @param path        写入目标
	 * @return 写入是否成功
	 */
	private static boolean stream2file(InputStream inputStream, String path) {
		// The target is recreated empty first, with its parent folders ensured by newFiles.
		if (!newFiles(path)) {
			return false;
		}

		FileOutputStream outputStream = null;
		byte[] buffer = null;
		try {
			outputStream = new FileOutputStream(path);
			// Copies in 8 KiB chunks; the input stream stays open for the caller to close.
			int readBufSize = 8 * 1024;
			buffer = new byte[readBufSize];
			int readLen;
			while ((readLen = inputStream.read(buffer, 0, readBufSize)) != -1) {
				outputStream.write(buffer, 0, readLen);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeStream(outputStream);
		}

		return true;
	}

	/**
	 * 关闭流.
	 *
	 * @param closeable 待关闭
	 */
	private static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				// Close errors are printed and swallowed so cleanup never throws.
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取时间TimeStamp, 供生成特殊标识文件名专用.
	 */
	private static String getSuffixTimeStamp() {
		// Millisecond time keeps repeated soft-delete names distinct for the same path.
		return BundleManagerImpl.SUFFIX_DOT + (new Date()).getTime();
	}

	// Decides which entries are kept: list() passes full paths, listAsset() passes bare asset
	// names.
	interface Filter<T> {
		boolean doFilter(T param);
	}
}
