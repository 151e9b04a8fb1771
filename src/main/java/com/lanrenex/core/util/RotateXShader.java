/*
 * Draws PlayN's indexed-triangle batches through a custom vertex shader that tilts geometry about
 * a horizontal axis through an eye point and adds perspective. eyeX and zScale are baked into the
 * shader source. angle and eyeY are uniforms bound on each activate, so changes to them apply from
 * the next activation. A root transform with negative m00 is detected once in the constructor;
 * when it is found, activate negates the angle and mirrors eyeY.
 */
package com.lanrenex.core.util;

import playn.core.InternalTransform;
import playn.core.PlayN;
import playn.core.gl.GLContext;
import playn.core.gl.GLShader;
import playn.core.gl.IndexedTrisShader;

public class RotateXShader extends IndexedTrisShader {
	public float angle;
	private boolean flipped;
	public final float eyeX, zScale;
	public float eyeY;
	
	public RotateXShader(GLContext ctx, float eyeX, float eyeY, float zScale) {
		super(ctx);
		flipped = false;
		this.eyeX = eyeX;
		this.eyeY = eyeY;
		this.zScale = zScale;
		
		InternalTransform t = PlayN.graphics().ctx().rootTransform();
		if (t.m00() < 0)
		{
			flipped = true;
		}
	}
	
	/**
	 * Makes sure the text has a decimal point, so it reads as a float literal in GLSL ES, which
	 * has no implicit int-to-float conversion.
	 */
	public String format(float num){
		String str = String.valueOf(num);
		if (str.indexOf('.') == -1)                             
		{                                                       
			str = str + ".0";
		}                                                       
		return str; 
	}
	
	@Override
	protected String vertexShader() {
		// Matrices are column-major. The layer's affine transform places the vertex. The vertex is
		// then shifted so the eye point is the origin and rotated about x, so y scales by
		// cos(angle) and takes depth. w becomes 1 - z/1000, the vertex is shifted back, and it is
		// mapped to clip space with y up. Colours arrive packed as x = alpha*256 + red and y =
		// green*256 + blue.
		return "uniform vec2 u_ScreenSize;\n"+
		"uniform float u_Angle;\n"+
		"uniform float u_eyeY;\n"+
		"attribute vec4 a_Matrix;\n"+
		"attribute vec2 a_Translation;\n"+
		"attribute vec2 a_Color;\n"+
		"attribute vec2 a_Position;\n"+
		"attribute vec2 a_TexCoord;\n"+
		"varying vec2 v_TexCoord;\n"+
		"varying vec4 v_Color;\n"+
		"void main(void) {\n"+
		"  mat4 transform = mat4(\n"+
		"    a_Matrix[0],      a_Matrix[1],      0, 0,\n"+
		"    a_Matrix[2],      a_Matrix[3],      0, 0,\n"+
		"    0,                0,                1, 0,\n"+
		"    a_Translation[0], a_Translation[1], 0, 1);\n"+
		"  vec4 pos = transform * vec4(a_Position, 0, 1);\n"+
		"  float cosa = cos(u_Angle);\n"+
		"  float sina = sin(u_Angle);\n"+
		"  mat4 rotmat = mat4(\n"+
		"    1,\t\t0,\t\t0, \t\t0,\n"+
		"    0,    \tcosa, \t-sina,\t0,\n"+
		"    0, \tsina,   cosa, \t0,\n"+
		"    0,    \t0,    \t0,    \t1);\n"+
		"  pos = rotmat * vec4(pos.x - " + format(eyeX) + " * u_ScreenSize.x,\n"+
		"                      pos.y - u_eyeY * u_ScreenSize.y,\n"+
		"                      0, 1);\n"+
		"  mat4 persp = mat4(\n"+
		"    1, 0, 0, 0,\n"+
		"    0, 1, 0, 0,\n"+
		"    0, 0, 1, -1.0/1000.0,\n"+
		"    0, 0, 0, 1);\n"+		
		"  pos = persp * pos;\n"+		
		"  pos += vec4("+format(eyeX)+" * u_ScreenSize.x,\n"+
		"              u_eyeY * u_ScreenSize.y, 0, 0);\n"+
		"  pos.x /= (u_ScreenSize.x / 2.0);\n"+
		"  pos.y /= (u_ScreenSize.y / 2.0);\n"+
		"  pos.z /= (u_ScreenSize.x * "+format(zScale)+");\n"+
		"  pos.x -= 1.0;\n"+
		"  pos.y = 1.0 - pos.y;\n"+
		"  gl_Position = pos;\n"+
		"v_TexCoord = a_TexCoord;\n"+
		"float red = mod(a_Color.x, 256.0);\n"+
		"float alpha = (a_Color.x - red) / 256.0;\n"+
		"float blue = mod(a_Color.y, 256.0);\n"+
		"float green = (a_Color.y - blue) / 256.0;\n"+
		"v_Color = vec4(red / 255.0, green / 255.0, blue / 255.0, alpha / 255.0);\n"+
		"}";
	}
	
	@Override
	protected Core createTextureCore () {
	    return new RotateCore(vertexShader(), textureFragmentShader());
	  }

	protected class RotateCore extends ITCore {
		
		protected final GLShader.Uniform1f _uAngle;
		protected final GLShader.Uniform1f _ueyeY;

		public RotateCore(String vertShader, String fragShader) {
			super(vertShader, fragShader);
			_uAngle = prog.getUniform1f("u_Angle");
			_ueyeY = prog.getUniform1f("u_eyeY");
		}
		
		@Override
		  public void activate (int fbufWidth, int fbufHeight) {
			 // super.activate puts the program in use before the uniforms are bound.
			 super.activate(fbufWidth, fbufHeight);
			 if (flipped)
			 {
				 _uAngle.bind(-angle);
				 _ueyeY.bind(1 - eyeY);
			 } else
			 {
				 _uAngle.bind(angle);
				 _ueyeY.bind(eyeY);
			 }

		  }
	}

}
