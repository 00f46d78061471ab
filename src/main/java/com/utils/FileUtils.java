/*
 * Reads the emoji list that ships in the app's assets, one entry per line, into a list of strings.
 */
package com.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/** 读取 assets/emoji.txt，每行 "emoji_N.png,[表情名]" */
	public static List<String> getEmojiFile(Context context) {
		List<String> list = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("emoji.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is trimmed, and lines that are empty after trimming are skipped, so
				// blank lines and stray spaces never become entries.
				if (line.trim().length() > 0) {
					list.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			// A missing or unreadable asset surfaces as an unchecked RuntimeException, not as an
			// empty list.
			throw new RuntimeException(e);
		}
		return list;
	}
}
