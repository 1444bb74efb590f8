/*
 * Decodes a raw image resource into RGBA bytes when the object is built. It then draws that image
 * once across the whole viewport on the GL thread. The engine's GLESVersion picks between the
 * fixed-function GL10 path and a small GLES 2.0 shader program. The texture and program are
 * created lazily on the first Render; a zero handle means "not created yet". ReleaseResources
 * deletes both. HasFinished turns true after the first Render, whether or not anything was drawn.
 * SetStartupTexture passes the same bytes to the native engine.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the splash image across the screen while the game initialises, with the GL version the
 * engine reports.
 */
public class SplashScreen
{
	/**
	 * A raw image decoded to RGBA bytes, row by row from the top.
	 */
	public static class RawPixelData
	{
		/**
		 * Stays null if Load fails. Render treats a null array as nothing to show.
		 */
		public byte[] Pixels = null;
		public int Width = 0;
		public int Height = 0;
		public boolean HasAlpha = false;

		public void Load(Context context, int resourceId)
		{
			try
			{
				// If the stream can't be decoded, decodeStream returns null and the getWidth call
				// below throws. The catch then logs it, leaving Pixels null and Width and Height
				// at 0.
				InputStream in = context.getResources().openRawResource(resourceId);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();

				Width = bitmap.getWidth();
				Height = bitmap.getHeight();
				HasAlpha = bitmap.hasAlpha();
				// Each pixel is repacked from an ARGB int into R, G, B, A bytes; the byte casts
				// keep only the low 8 bits. For example, 0x80FF4020 becomes FF, 40, 20, 80. A 64
				// by 64 image yields 4096 ints and 16384 bytes.
				int[] argb = new int[Width * Height];
				bitmap.getPixels(argb, 0, Width, 0, 0, Width, Height);
				Pixels = new byte[argb.length * 4];
				for (int i = 0; i < argb.length; i++)
				{
					Pixels[i * 4] = (byte) (argb[i] >> 16);
					Pixels[i * 4 + 1] = (byte) (argb[i] >> 8);
					Pixels[i * 4 + 2] = (byte) argb[i];
					// The unsigned shift moves the alpha byte to the bottom. The byte cast would
					// give the same low bits with a signed shift.
					Pixels[i * 4 + 3] = (byte) (argb[i] >>> 24);
				}
				// The Bitmap's native memory is freed right away, since only the byte copy is
				// kept.
				bitmap.recycle();
			}
			catch (Exception e)
			{
				Log.e("taltatia.Mortar", "Couldn't load the splash image: " + e);
			}
		}
	}

	// A strip of two triangles over the whole viewport; the image's first row is at the top.
	private static final float[] QUAD = { -1, -1, 1, -1, -1, 1, 1, 1 };
	/**
	 * Each pair belongs to the QUAD vertex at the same index, so t is 1 along the bottom edge and
	 * 0 along the top.
	 */
	private static final float[] TEX_COORDS = { 0, 1, 1, 1, 0, 0, 1, 0 };

	private static final String VERTEX_SHADER =
		"attribute vec2 aPosition;\n" +
		"attribute vec2 aTexCoord;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  vTexCoord = aTexCoord;\n" +
		"  gl_Position = vec4(aPosition, 0.0, 1.0);\n" +
		"}\n";
	private static final String FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"varying vec2 vTexCoord;\n" +
		"uniform sampler2D uTexture;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
		"}\n";

	/**
	 * Loaded by the constructor and never reloaded; a failed load stays failed for this object's
	 * lifetime.
	 */
	private final RawPixelData mImage = new RawPixelData();
	private final FloatBuffer mQuad = toBuffer(QUAD);
	private final FloatBuffer mTexCoords = toBuffer(TEX_COORDS);
	/**
	 * Zero means "not created". ReleaseResources resets it to zero so the next Render creates the
	 * texture again.
	 */
	private int mTexture = 0;
	private int mProgram = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mFinished = false;

	public SplashScreen(Context context, int resourceId)
	{
		mImage.Load(context, resourceId);
	}

	private static FloatBuffer toBuffer(float[] values)
	{
		// The buffer is direct and in native byte order because GL reads client vertex arrays
		// outside the Java heap. Each float takes 4 bytes, so the 8-value arrays take 32 bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// put leaves the position at the end, so it is rewound to 0; otherwise GL would start
		// reading past the data.
		buffer.put(values).position(0);
		return buffer;
	}

	/**
	 * Sets the viewport size used by Render. Until this is called both values are 0, and the draw
	 * covers no pixels.
	 */
	public void SetScreenSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	public boolean HasFinished()
	{
		return mFinished;
	}

	public void SetStartupTexture()
	{
		NativeGameLib.SetStartupTexture(mImage.Pixels, mImage.Width, mImage.Height, mImage.HasAlpha);
	}

	public void Render(GL10 gl)
	{
		if (mImage.Pixels == null)
		{
			mFinished = true;
			return;
		}

		// Queried through JNI on every Render, and again by ReleaseResources, so the path taken
		// for deletion matches the one used for creation.
		boolean gles1 = NativeGameLib.GLESVersion() == 1;
		if (mTexture == 0)
		{
			mTexture = gles1 ? CreateTextureGL10(gl) : CreateTextureGLES20();
		}

		if (gles1)
		{
			// Both matrices are reset to identity, so the QUAD coordinates land directly in clip
			// space and fill the viewport.
			gl.glViewport(0, 0, mWidth, mHeight);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mQuad);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			// Client state and texturing are turned off again so the engine's own GL10 drawing
			// doesn't inherit them.
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		else
		{
			// The program is only ever created on this path, so mProgram stays 0 whenever the
			// engine reports GLES 1.
			if (mProgram == 0)
			{
				mProgram = CreateProgram();
			}
			GLES20.glViewport(0, 0, mWidth, mHeight);
			GLES20.glUseProgram(mProgram);
			// Attribute and uniform locations are looked up on every draw rather than cached. They
			// remain valid after the program is deleted and rebuilt.
			int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
			int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
			// Sampler unit 0 matches the GL_TEXTURE0 unit activated above.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
			GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mQuad);
			GLES20.glEnableVertexAttribArray(position);
			GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
			GLES20.glEnableVertexAttribArray(texCoord);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glDisableVertexAttribArray(position);
			GLES20.glDisableVertexAttribArray(texCoord);
		}
		// Set even when the viewport is empty, since one draw is all the splash performs.
		mFinished = true;
	}

	/**
	 * Deletes the texture and program; the next Render makes them again.
	 */
	public void ReleaseResources(GL10 gl)
	{
		if (mTexture != 0)
		{
			if (NativeGameLib.GLESVersion() == 1)
			{
				gl.glDeleteTextures(1, new int[] { mTexture }, 0);
			}
			else
			{
				GLES20.glDeleteTextures(1, new int[] { mTexture }, 0);
			}
			mTexture = 0;
		}
		if (mProgram != 0)
		{
			// Only non-zero after a GLES 2.0 Render, so this GLES20 call is reached only on that
			// path.
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
	}

	private int CreateTextureGL10(GL10 gl)
	{
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// No mipmaps are uploaded, so both filters are set to LINEAR first. Under GL's default
		// mipmapped minification filter the texture would be incomplete and would sample as black.
		// RGBA with unsigned bytes matches the 4-byte layout that Load produces.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, mImage.Width, mImage.Height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mImage.Pixels));
		return ids[0];
	}

	private int CreateTextureGLES20()
	{
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// In GLES 2.0 a non-power-of-two texture is only complete with clamp-to-edge wrapping and
		// no mipmaps, so these settings let images of any size display.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mImage.Width, mImage.Height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mImage.Pixels));
		return ids[0];
	}

	private static int CompileShader(int type, String source)
	{
		// Returns the handle whether or not compilation succeeded; the link step below uses it
		// either way.
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static int CreateProgram()
	{
		int vertexShader = CompileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragmentShader = CompileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		// The linked program keeps the shaders; they go with it when it is deleted.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		return program;
	}
}
