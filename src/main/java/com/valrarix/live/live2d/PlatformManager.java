/*
 * Supplies the Live2D framework with file loading for models, strings and textures, all read
 * through FileManager. loadBytes keeps every successfully read path in DicBytes for the instance's
 * lifetime and returns the same array on later calls. loadString and loadTexture read the file
 * again on each call. loadTexture passes the stored gl, which stays null until setGL is called.
 * Errors are printed, and the caller then gets null or a texture slot left unset.
 */
package com.valrarix.live.live2d;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.valrarix.live.live2d.framework.IPlatformManager;
import com.valrarix.live.live2d.utils.FileManager;
import com.valrarix.live.live2d.utils.FormatTools;
import com.valrarix.live.live2d.utils.LoadUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.ALive2DModel;
import jp.live2d.android.Live2DModelAndroid;

/**
 * Live2Dモデルを扱うにはプラットフォーム依存のコードが必要
 */
public class PlatformManager implements IPlatformManager {

	public static final String TAG = "PlatformManager";
	private GL10 gl;
	/**
	 * Cache of file bytes keyed by path; entries are never removed.
	 */
	private ArrayMap<String, byte[]> DicBytes = new ArrayMap<String, byte[]>();

	@Override
	public ALive2DModel loadLive2DModel(String path) {
		Live2DModelAndroid live2dModel = null;
		try {
			live2dModel = Live2DModelAndroid.loadModel(loadBytes(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return live2dModel;
	}

	@Override
	public byte[] loadBytes(String path) {
		byte[] ret = null;
		InputStream in = null;

		// Only complete reads are cached, so a path that failed is tried again on the next call.
		if (DicBytes.containsKey(path)) {
			ret = DicBytes.get(path);
		} else {
			try {
				in = FileManager.open(path);

				// The buffer is sized from available() and read until it is full.
				ret = new byte[in.available()];
				new DataInputStream(in).readFully(ret);
				DicBytes.put(path, ret);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	@Override
	public String loadString(String path) {
		String ret = null;
		try {
			InputStream in = FileManager.open(path);
			try {
				byte[] buffer = new byte[in.available()];
				new DataInputStream(in).readFully(buffer);
				// Decodes the whole file as UTF-8; on any failure ret stays null.
				ret = new String(buffer, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	@Override
	public void loadTexture(ALive2DModel model, int no, String path) {
		try {
			InputStream in = FileManager.open(path);
			try {
				// qiyana 与 chuyin 纹理解密：每 5000 字节交换相邻两字节
				if (path.contains("qiyana") || path.contains("chuyin")) {
					byte[] buffer = new byte[in.available()];
					new DataInputStream(in).readFully(buffer);
					// Swaps the pairs at offsets 0/1, 5000/5001, 10000/10001 and so on; a
					// 12000-byte file has three pairs swapped, and a last lone byte none. The swap is
					// its own inverse.
					for (int i = 0; i + 1 < buffer.length; i = i + 5000) {
						int j = i + 1;
						byte temp = buffer[i];
						buffer[i] = buffer[j];
						buffer[j] = temp;
					}
					// The file stream is closed and replaced by one over the swapped bytes, so
					// LoadUtil reads the changed data.
					in.close();
					in = FormatTools.getInstance().Byte2InputStream(buffer); // 将解密后的字节流 转为输入流
				}

				boolean mipmap = true;
				// The texture number LoadUtil returns, with mipmaps requested, is then set into
				// slot no of the model.
				int glTexNo = LoadUtil.loadTexture(gl, in, mipmap);
				((Live2DModelAndroid) model).setTexture(no, glTexNo);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void log(String txt) {
		Log.i(TAG, txt);
	}

	public void setGL(GL10 gl) {
		this.gl = gl;
	}
}
