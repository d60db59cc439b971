/*
 * Draws a game texture onto a room's Surface. The constructor builds an EGL context that shares
 * objects with the context current on the calling thread, and a window surface on the target.
 * updateFrameTexture then switches to that context, draws the texture over the whole surface,
 * swaps buffers and restores the caller's EGL state. The GL program is built lazily on the first
 * frame, and destroy releases the surface and context. Both methods therefore expect the game's
 * render thread, with its context current.
 */
package jaldalix.optional.cloudgame;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a GL texture of the game onto a room's Surface: a window surface in an EGL context shared with
 * the caller's (the game's render thread), and a full-screen textured quad.
 */
public class RenderObject {
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Four vertices, each laid out as x, y, u, v. As a triangle strip they form two triangles
     * covering clip space from -1 to 1, and each corner gets the matching texture corner.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private final FloatBuffer quad;
    private int program;

    public RenderObject(Surface target) {
        // Captured before any EGL call. The texture ids passed in later belong to this context, so
        // sharing only works if the constructor runs on the thread where the game's context is
        // current. If no context is current, the new context is made unshared.
        EGLContext shared = EGL14.eglGetCurrentContext();
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor EGL versions are written into version[0] and version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for a single config with 8-bit RGBA that can render OpenGL ES 2, and both the
        // context and the window surface use it.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        context = EGL14.eglCreateContext(display, configs[0],
                shared == null ? EGL14.EGL_NO_CONTEXT : shared,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], target, new int[]{EGL14.EGL_NONE}, 0);
        // A direct buffer in native byte order, as glVertexAttribPointer needs for client-side
        // arrays: 16 floats at 4 bytes each make 64 bytes.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Draws the texture onto the surface and shows it, then gives the caller its own EGL state back.
     */
    public void updateFrameTexture(int textureId) {
        // The caller's display, context and surfaces are saved so that they can be made current
        // again after this frame.
        EGLDisplay callerDisplay = EGL14.eglGetCurrentDisplay();
        EGLContext callerContext = EGL14.eglGetCurrentContext();
        EGLSurface callerDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface callerRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        // The program is built here rather than in the constructor, because it has to be created
        // while this object's context is current, and that only happens on this line's path.
        if (program == 0) {
            program = createProgram();
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // The stride is 16 bytes, one vertex of four floats; position reads x and y starting at
        // float 0.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        // The texture coordinates start at float 2 of each vertex and use the same 16-byte stride.
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Binds the sampler to texture unit 0, the unit the texture was just bound to.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        EGL14.eglSwapBuffers(display, surface);
        // The state is only restored when the caller had a real context; otherwise this object's
        // context stays current on the thread.
        if (callerContext != null && !EGL14.EGL_NO_CONTEXT.equals(callerContext)) {
            EGL14.eglMakeCurrent(callerDisplay, callerDraw, callerRead, callerContext);
        }
    }

    public void destroy() {
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
