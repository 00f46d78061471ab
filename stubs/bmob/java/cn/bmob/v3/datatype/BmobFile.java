// Stand-in for the Bmob SDK (written for this project from its callers, not the maker's code): a file
// "uploaded" by copying it into <filesDir>/bmob_files; its URL is the copy's file:// URI.
package cn.bmob.v3.datatype;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile {

	private final File file;
	private String url;

	public BmobFile(File file) {
		this.file = file;
	}

	public void upload(Context context, UploadFileListener listener) {
		File dir = new File(context.getFilesDir(), "bmob_files");
		File copy = new File(dir, UUID.randomUUID() + "_" + file.getName());
		try {
			dir.mkdirs();
			Files.copy(file.toPath(), copy.toPath());
			url = "file://" + copy.getAbsolutePath();
			listener.internalDone(null, null);
		} catch (IOException e) {
			listener.internalDone(new BmobException(BmobException.GENERIC, "文件上传失败：" + file.getPath()));
		}
	}

	/** Block upload of large files: the same copy here. */
	public void uploadblock(Context context, UploadFileListener listener) {
		upload(context, listener);
	}

	public String getFileUrl(Context context) {
		return url;
	}
}
