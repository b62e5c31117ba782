/*
 * Packs interleaved vertices into a direct native-order buffer: two position floats, then four
 * colour floats and two texture floats if enabled. GL10 client arrays are pointed at that buffer.
 * Each frame calls SetVertices (and SetIndexes when indexed), then Bind, one or more Draw calls,
 * then Unbind. Each GL call takes the GL10 object from Core.
 */
package ru.pellanex.linkit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Vertex and index buffers drawn through OpenGL ES client-side arrays
 */
public class E_Vertices {

    E_Core Core;

    final boolean HasColor;
    final boolean HasTexCoords;

    final int VertexSize;
    final IntBuffer Vertices;
    final ShortBuffer Indexes;
    final int[] TmpBuffer;

    public E_Vertices(E_Core core, int maxVertices, int maxIndices, boolean hasColor, boolean hasTexCoords) {

        Core = core;
        HasColor = hasColor;
        HasTexCoords = hasTexCoords;
        // Bytes per vertex at 4 bytes per float: with colour and texture coordinates (2+4+2)*4 =
        // 32, position only 8.
        VertexSize = (2 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)) * 4;

        TmpBuffer = new int[maxVertices * VertexSize / 4];

        ByteBuffer buffer = ByteBuffer.allocateDirect(maxVertices *
                VertexSize);
        buffer.order(ByteOrder.nativeOrder());
        // Floats are stored as their raw int bits, which are unchanged, so GL reads them as
        // GL_FLOAT.
        Vertices = buffer.asIntBuffer();

        if (maxIndices > 0) {

            buffer = ByteBuffer.allocateDirect(maxIndices * (Short.SIZE / 8));
            buffer.order(ByteOrder.nativeOrder());
            Indexes = buffer.asShortBuffer();

        } else

            Indexes = null;


    }

    /**
     * length counts floats, not vertices, and must fit TmpBuffer; flip leaves position 0 and limit
     * length.
     */
    public void SetVertices(float[] vertices, int offset, int length) {

        Vertices.clear();
        int len = offset + length;

        for (int i = offset, j = 0; i < len; i++, j++)
            TmpBuffer[j] = Float.floatToRawIntBits(vertices[i]);

        Vertices.put(TmpBuffer, 0, length);
        Vertices.flip();
    }

    /**
     * Needs a buffer built with maxIndices > 0; otherwise Indexes is null.
     */
    public void SetIndexes(short[] indices, int offset, int length) {

        Indexes.clear();
        Indexes.put(indices, offset, length);
        Indexes.flip();

    }

    public void Bind() {

        GL10 gl = Core.GetGL();

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Positions are in ints from the start of the buffer and select where each attribute
        // begins inside a vertex; the VertexSize stride steps to the next vertex, so colour starts
        // at 2 and texture coordinates at 6 or 2.
        Vertices.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, VertexSize, Vertices);

        if (HasColor) {

            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            Vertices.position(2);
            gl.glColorPointer(4, GL10.GL_FLOAT, VertexSize, Vertices);

        }

        if (HasTexCoords) {

            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            Vertices.position(HasColor ? 6 : 2);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, VertexSize, Vertices);

        }

    }

    /**
     * When indexed, Offset is a position in the index buffer and NumVertices is the number of
     * indices drawn; otherwise Offset is the first vertex.
     */
    public void Draw(int PrimitiveType, int Offset, int NumVertices) {

        GL10 gl = Core.GetGL();

        if (Indexes != null) {

            Indexes.position(Offset);
            gl.glDrawElements(PrimitiveType, NumVertices, GL10.GL_UNSIGNED_SHORT, Indexes);

        } else
            gl.glDrawArrays(PrimitiveType, Offset, NumVertices);
    }

    public void Unbind() {

        GL10 gl = Core.GetGL();

        if (HasTexCoords)
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        if (HasColor)
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    public void Release() {

        Core = null;

    }

}
