// Stand-in for the Live2D Cubism core's Android model: it draws each draw data as a plain
// textured rectangle through the GL10 it is given.
package jp.live2d.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.live2d.ALive2DModel;

public class Live2DModelAndroid extends ALive2DModel {
    private GL10 gl;
    private int[] textures = new int[1];

    public static Live2DModelAndroid loadModel(byte[] moc) throws Exception {
        Live2DModelAndroid model = new Live2DModelAndroid();
        model.readMoc(moc);
        return model;
    }

    public void setGL(GL10 gl) {
        this.gl = gl;
    }

    public void setTexture(int no, int glTextureNo) {
        if (no >= textures.length) {
            int[] grown = new int[no + 1];
            System.arraycopy(textures, 0, grown, 0, textures.length);
            textures = grown;
        }
        textures[no] = glTextureNo;
    }

    public void deleteTextures() {
        gl.glDeleteTextures(textures.length, textures, 0);
    }

    @Override
    public void draw() {
        float[] uv = {0, 0, 1, 0, 1, 1, 0, 1};
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(uv));
        for (int i = 0; i < drawDataIds.length; i++) {
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(getTransformedPoints(i)));
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        }
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
