package com.autonavi.dvr.rebuild.render;

import android.content.Context;
import android.opengl.GLES20;

import com.autonavi.common.log.Logger;

/**
 * The GL program that draws textured road strips: vertex positions (vec3) times the MVP matrix,
 * and one 2D texture sampled at the texture coordinates (vec2). Must be created on the GL thread.
 */
public class TaskShader {
    private static final Logger log = Logger.getLogger(TaskShader.class.getSimpleName());

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "attribute vec3 aPosition;\n"
                    + "attribute vec2 aTexCoor;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n"
                    + "  vTextureCoord = aTexCoor;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    public int mProgram;
    public int maPositionHandle;
    public int maTexCoorHandle;
    public int muMVPMatrixHandle;

    public void create(Context context) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertex);
        GLES20.glAttachShader(mProgram, fragment);
        GLES20.glLinkProgram(mProgram);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            log.e("link program failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            log.e("compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
