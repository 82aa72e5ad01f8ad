/*
 * Reads and writes whole text files as UTF-8. IOException is wrapped in UncheckedIOException, so
 * callers need not declare it.
 */
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 文件读写（UTF-8）。
 */
public class FileUtil {

	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** 写入文件，父目录不存在时创建。 */
	public static void writeFile(String path, String content) {
		try {
			Path file = new File(path).toPath();
			// A bare file name has no parent, so directory creation is skipped.
			if (file.getParent() != null) {
				Files.createDirectories(file.getParent());
			}
			// With no open options, the file is created or an existing one is truncated.
			Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
