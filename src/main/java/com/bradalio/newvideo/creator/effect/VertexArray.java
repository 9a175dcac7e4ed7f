package com.bradalio.newvideo.creator.effect;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Client-side vertex data in a native-order float buffer, fed to GL attributes with an offset and
 * a stride.
 */
public class VertexArray {

    private static final int BYTES_PER_FLOAT = 4;

    private final FloatBuffer floatBuffer;

    public VertexArray(float[] vertexData) {
        floatBuffer = ByteBuffer.allocateDirect(vertexData.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
        floatBuffer.position(0);
    }

    /**
     * dataOffset is in floats, stride in bytes. A location of -1 (attribute not in the program)
     * is skipped.
     */
    public void setVertexAttribPointer(int dataOffset, int attributeLocation,
                                       int componentCount, int stride) {
        if (attributeLocation < 0) {
            return;
        }
        floatBuffer.position(dataOffset);
        GLES20.glVertexAttribPointer(attributeLocation, componentCount, GLES20.GL_FLOAT,
                false, stride, floatBuffer);
        GLES20.glEnableVertexAttribArray(attributeLocation);
        floatBuffer.position(0);
    }

    public void disableVertexAttribPointer(int attributeLocation) {
        if (attributeLocation < 0) {
            return;
        }
        GLES20.glDisableVertexAttribArray(attributeLocation);
    }

    /**
     * Copies count floats of data, starting at start, to the same place in the buffer.
     */
    public void updateBuffer(float[] vertexData, int start, int count) {
        floatBuffer.position(start);
        floatBuffer.put(vertexData, start, count);
        floatBuffer.position(0);
    }
}
