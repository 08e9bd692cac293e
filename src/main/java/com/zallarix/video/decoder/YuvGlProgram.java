package com.zallarix.video.decoder;

import android.opengl.GLES20;

import com.zallarix.video.util.LogManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2.0 program that draws an I420 picture: the Y, U and V planes are uploaded as three
 * luminance textures and converted to RGB in the fragment shader. The picture fills the quad
 * given by setVertices (x, y of the four corners as a triangle strip).
 */
public class YuvGlProgram {
    /** The whole viewport: bottom-left, bottom-right, top-left, top-right. */
    public static final float[] DEFAULT_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  gl_Position = vPosition;\n"
            + "  tc = a_texCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D tex_y;\n"
            + "uniform sampler2D tex_u;\n"
            + "uniform sampler2D tex_v;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  float y = texture2D(tex_y, tc).r;\n"
            + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
            + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.770 * u, 1.0);\n"
            + "}\n";

    /** Texture units used by this program start at GL_TEXTURE0 + 3 * index. */
    private final int index;
    private int program = 0;
    private int positionHandle;
    private int coordHandle;
    private final int[] textures = new int[3];
    private int videoWidth;
    private int videoHeight;
    private FloatBuffer vertexBuffer;
    private final FloatBuffer coordBuffer;
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;

    public YuvGlProgram(int index) {
        this.index = index;
        setVertices(DEFAULT_VERTICES);
        coordBuffer = toBuffer(TEXTURE_COORDS);
    }

    public boolean isProgramBuilt() {
        return program != 0;
    }

    public void buildProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            LogManager.error("YuvGlProgram", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
            return;
        }
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex_y"), 3 * index);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex_u"), 3 * index + 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex_v"), 3 * index + 2);
    }

    public void setVertices(float[] vertices) {
        vertexBuffer = toBuffer(vertices);
    }

    /**
     * Keeps the planes of the next picture; drawFrame uploads them.
     */
    public void update(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            deleteTextures();
            videoWidth = width;
            videoHeight = height;
        }
        yBuffer = y;
        uBuffer = u;
        vBuffer = v;
    }

    public void drawFrame() {
        if (program == 0 || yBuffer == null) {
            return;
        }
        GLES20.glUseProgram(program);
        if (textures[0] == 0) {
            GLES20.glGenTextures(3, textures, 0);
        }
        upload(0, yBuffer, videoWidth, videoHeight);
        upload(1, uBuffer, videoWidth / 2, videoHeight / 2);
        upload(2, vBuffer, videoWidth / 2, videoHeight / 2);

        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
    }

    /**
     * Frees the textures and the program; buildProgram makes them again.
     */
    public void release() {
        deleteTextures();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private void upload(int plane, ByteBuffer data, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 3 * index + plane);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[plane]);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private void deleteTextures() {
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(3, textures, 0);
            textures[0] = textures[1] = textures[2] = 0;
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
