/*
 * Decodes an image stream into a bitmap and uploads it as a GL texture. The returned texture name
 * belongs to the caller, who must delete it.
 */
package com.valrarix.live.live2d.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class LoadUtil {

    /**
     * 解码图片并上传为纹理, 返回GL纹理号. Throws when the stream is not an image.
     */
    public static int loadTexture(GL10 gl, InputStream in, boolean mipmap) throws IOException {
        // decodeStream returns null for data that is not an image, which becomes the IOException
        // below.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            throw new IOException("texture cannot be decoded");
        }
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, mipmap ? GL10.GL_LINEAR_MIPMAP_LINEAR : GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        if (mipmap) {
            // Must be set before glTexImage2D so the mipmap levels are generated during the
            // upload.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
        }
        // ARGB_8888 pixels lie in memory as RGBA bytes
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        pixels.position(0);
        // The bitmap's own width and height are used; the texture is uploaded as RGBA bytes.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        // GL now holds its own copy of the pixels, so the bitmap's memory is freed at once.
        bitmap.recycle();
        return ids[0];
    }
}
