/*
 * Shows the engine's frame buffer through OpenGL ES 1.0. onSurfaceCreated sets fixed state and
 * makes one texture. onSurfaceChanged builds the projection and the quad's index, texture and
 * vertex buffers, and sets the engine's touch scale. Each onDrawFrame uploads the current bitmap
 * into the texture and draws it as two triangles over the viewport, reading buffers that exist
 * only after onSurfaceChanged has run.
 */
package com.calveRio.controller.opengl;

import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.calveRio.controller.GameEngine;

public class SurfaceViewRender implements GLSurfaceView.Renderer {

	public int textureId;
	public FloatBuffer texCoordBuffer;
	private FloatBuffer vertexBuffer;
	public ByteBuffer indexBuffer;

	public static native void lockScene();

	public static native void upLockScene();

	public SurfaceViewRender() {
	}

	@Override
	public void onDrawFrame(GL10 gl) {

		try {

			// 清除屏幕与深度缓存
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// 开启纹理
			gl.glEnable(GL10.GL_TEXTURE_2D);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);

			// The bitmap is uploaded again every frame, so whatever the update thread last drew
			// into it appears on screen.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GameEngine.frameBuffer, 0);

			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);

			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);

			// Six byte indices form the quad's two triangles, and the client states are turned off
			// again afterwards.
			gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE,
					this.indexBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// 设置OpenGL场景的大小(view Port)
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glViewport(0, 0, width, height);
		// The ortho call below uses left 0, right 1, top 0 and bottom 1, so y runs downward and
		// (0,0) is the top-left corner, as in bitmap coordinates.
		gl.glMatrixMode(GL10.GL_PROJECTION); // 设置投影矩阵
		gl.glLoadIdentity(); // 设置矩阵为单位矩阵

		// left, right, bottom, top, near, far
		gl.glOrthof(0.0f, 1.0f, 1.0f, 0.0f, 1.0f, -1.0f);

		GameEngine.getInstance().setScaleX(
				1.0f * GameEngine.designWidth / width);
		GameEngine.getInstance().setScaleY(
				1.0f * GameEngine.designHeight / height);

		// two triangles covering the quad
		byte[] indices = new byte[6];

		// indices[0] stays 0, giving triangles 0,1,2 and 2,1,3 over vertices top-left 0,
		// bottom-left 1, top-right 2 and bottom-right 3.
		indices[1] = 1;
		indices[2] = 2;
		indices[3] = 2;
		indices[4] = 1;
		indices[5] = 3;

		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.order(ByteOrder.nativeOrder());
		indexBuffer.put(indices);
		indexBuffer.position(0);

		float w = 1.0f;
		float h = 1.0f;

		// top left bottom left top right bottom right
		float yh = h * GameEngine.designHeight / GameEngine.frameBuffer.getHeight();
	    // The share of the bitmap that the design area covers; with the 800x480 buffer the engine
	    // allocates, both values are 1, so the whole texture is shown.
	    float xw = w * GameEngine.designWidth / GameEngine.frameBuffer.getWidth();

		float texCoords[] = new float[] { 0, 0, 0, yh, xw, 0, xw, yh };

		ByteBuffer cc = ByteBuffer.allocateDirect(texCoords.length * 4);
		cc.order(ByteOrder.nativeOrder());
		texCoordBuffer = cc.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);

		float vertices[] = new float[] {

		0, 0, 0, 1, 1, 0, 1, 1

		};

		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		// flip sets the limit to the 8 floats written and the position to 0, ready for
		// glVertexPointer.
		vertexBuffer.flip();

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// 设置清理色
		// 该色将在每次GL清理颜色缓存区时被使用。
		gl.glClearColor(1.0f, 0, 0, 1.0f);

		// 启用各项设置
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glShadeModel(GL10.GL_FLAT); // 设置为平面着色
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glPointSize(4f); // 绘制点的大小
		gl.glLineWidth(2.0f); // 画线宽度
		gl.glEnable(GL10.GL_BLEND);

		// 获取一个纹理ID
		int[] mTex = new int[1];
		gl.glGenTextures(1, mTex, 0);
		// Kept so that onDrawFrame can bind this id each frame.
		textureId = mTex[0];

		// 绑定ID对应的纹理
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		// 设定过滤
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		// Nearest filtering samples single texels, with no blending between neighbours when the
		// quad is scaled.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);

		// 铺满屏幕
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// The first upload gives the texture its size and content before any frame is drawn.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GameEngine.frameBuffer, 0);

	}

}
