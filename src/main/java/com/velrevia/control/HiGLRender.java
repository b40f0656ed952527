/*
 * Renders planar YUV video frames with OpenGL ES 2.0 on a GLSurfaceView, either as a flat
 * full-screen quad or, after setViewType(1), through a HiFisheye helper in one of four view modes.
 * writeSample copies each frame's planes into buffers under the instance lock, and onDrawFrame
 * uploads them as three luminance textures to a shader that converts them to RGB. The public
 * setters change shared angle, zoom and target fields, and each fisheye draw method moves those
 * fields toward their targets frame by frame before building its transform. setViewType(1) must
 * run before onSurfaceCreated, because createShaders reads VIEW_TYPE while it builds the vertex
 * shader source.
 */
package com.velrevia.control;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.velrevia.base.HiLog;
import com.velrevia.coder.HiFisheye;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The public setters write the angle and zoom fields without any lock, and the draw methods read
 * them on the GL thread. Only the frame buffers are guarded by synchronized(this).
 */
public class HiGLRender implements GLSurfaceView.Renderer {
    /**
     * These are the VIEW_MODE values, and draw_fisheye picks the draw method from them. They are
     * not the numbers sent to the ShowMode uniform: circle sends 0, cylinder sends 0 or 1, side
     * wall sends 2 and cartoon sends 3.
     */
    private static final int MODE_CIRCLE = 0;
    private static final int MODE_CYLINDER = 1;
    private static final int MODE_SIDE = 2;
    private static final int MODE_CARTOON = 3;
    /**
     * The field is static, so every instance uses the context passed to the most recently
     * constructed renderer.
     */
    private static Context mContext;

    /**
     * onDrawFrame uses this as its viewport. onSurfaceChanged replaces width and height but keeps
     * _x and _y.
     */
    private int  _x;
    private int  _y;
    private int width;
    private int height;
    
    /**
     * These hold the size of the last frame given to writeSample. A value of 0 means there is no
     * frame, and onDrawFrame then skips drawing.
     */
    int mHeight = 0;
    ByteBuffer mUByteBuffer = null;
    ByteBuffer mVByteBuffer = null;
    int mWidth = 0;
    ByteBuffer mYByteBuffer = null;
    
    /**
     * Quad vertices, used only on the VIEW_TYPE 0 path. loadVBOs fills them from
     * positionBufferData.
     */
    FloatBuffer positionBuffer = null;                                                 //无VBO模式下对应的数据接口
    int positionSlot = 0;
    int programHandle = 0;
    int muMVPMatrixHandle = 0;
    int radiusSlot = 0;
    int texRangeSlot = 0;
    /**
     * Holds the uniform location of "ShowMode" from createShaders, not a mode number. The mode
     * value itself is passed through glUniform1f.
     */
    int ShowMode=0;
    int percentSlot = 0;
    /**
     * Texture names created in onSurfaceCreated for the Y, U and V planes. draw binds them to
     * units 0, 1 and 2, and the Ytex, Utex and Vtex samplers read from those units.
     */
    int[] texture = new int[3];
    int[] textureSlot = new int[3];
    int vertexShader = 0;
    int yuvFragmentShader = 0;
    byte[] yuvData = null;
    FloatBuffer textCoodBuffer = null;

    /**
     * When this is 1, circle, cylinder and side_wall overwrite the user's pose with fixed presets
     * or clamp it on every frame. setZoom and setSlide also ignore some inputs.
     */
    private int RELEASE_VER = 1;	//0 内部使用版本   1 正式使用版本
    private int VIEW_TYPE = 0;	//0 形变模式     1 鱼眼模式
    private int VIEW_MODE = 0;    //展现模式	 0饼状 1圆柱 2贴墙 3破壁
    private int screen_num = 1;
    private int screen_num_init = 0;
    /**
     * writeSample clears this and onDrawFrame sets it. A redraw with no new frame in between
     * therefore sleeps before drawing.
     */
    boolean   bNeedSleep = false;
  	boolean   bNeedRot = false;
  	/**
  	 * side_wall subtracts speed times this value from angleY. Starting at -1 makes angleY grow
  	 * toward +35; at 1 it falls toward -35.
  	 */
  	private int RDirection = -1;
  	boolean   bToMoveThePoint = false;
  	boolean   bZoomTheArea = false;
  	boolean   bTheEndLeft = true;
  	boolean   bTheEndRight = false;
  	
  	private int screen_width = 720;
  	private int screen_height = 1280;
    
    /**
     * Angles are in degrees and go to fisheye.rotate. lager is a zoom offset that most modes add
     * to 1.0 before scaling. percent is the side-wall blend sent to the shader.
     */
    private float angleX = 0;
    private float angleY = 0;
    private float angleZ = 0;
    private float offsetY=0;
    private float lager=0;
    private float percent =0;
    private float percent_cartoon =0;
    /**
     * Cruise turns 0.1*cruise_speed degrees per frame, so the default of 3 gives 0.3 degrees per
     * frame.
     */
    private int cruise_speed = 3;
   
    /**
     * setPosition and setShowScreenMode set these targets. While bToMoveThePoint is true, the draw
     * methods step the current values toward them and clamp at the target, so the values end up
     * exactly equal.
     */
    private float TargetAngleX=0;
    private float TargetOffsetY=0;
    private float TargetLager=0;	
    private float MoveOffsetXStep=0;
    private float MoveOffsetLStep=0;
      /**
       * Holds one rotation per pane for multi-pane layouts. Index i is pane i, so No in
       * setSlide(int,int) must be 0 to 3.
       */
      float[] angleZ_Four = new float[4];
        
    /**
     * Set by setScreenSize to height/width. Many branches test for exactly 1.0. Until
     * setScreenSize is called the value is 0, which takes the scale < 1 branches.
     */
    private float  scale = 0.0f;	//高宽比例
    
    /**
     * A value of 0 means no end-of-sweep pause is being timed. Otherwise it holds the millisecond
     * time at which the current pause began.
     */
    Long savetime = 0l;
    int  wall_RLStopTime = 1000;	//贴墙模式左右循环滑动到尽头时的停顿时间
    
    HiFisheye fisheye;
    /**
     * Each of the four vertices is (s, t, 0, 1). Paired in order with positionBufferData, it maps
     * t = 0 to the top edge, so the first image row is drawn at the top.
     */
    final float textCoodBufferData[] =
        { 0, 0, 0, 1, 0, 1, 0, 1,
    	1, 0, 0, 1, 1, 1, 0, 1 };
    /**
     * Four (x, y, 0, 1) vertices in the order top-left, bottom-left, top-right, bottom-right.
     * Drawn as a triangle strip, they cover the whole viewport.
     */
    final float positionBufferData[] =
        { -1, +1, 0, 1, -1, -1, 0, 1,
     	 +1, +1, 0, 1, +1, -1, 0, 1 }; 
          
    /**
     * Requests an OpenGL ES 2.0 context. GLSurfaceView needs this before setRenderer, so the
     * renderer must be built before it is registered on the view.
     */
    public HiGLRender(GLSurfaceView glSurfaceView, Context context) {
        glSurfaceView.setEGLContextClientVersion(2);
        mContext=context;
    }

    /**
     * Sets the viewport that onDrawFrame applies. The fisheye draw methods then replace it with
     * their own glViewport calls.
     */
    public void setMatrix(int x, int y, int w, int h){
        _x=x;
        _y=y;
        width=w;
        height=h;
    }
    
    /**
     * Only logs the given size and returns 0.
     */
    public int reLoadGPU(String path,int width,int height){
    	HiLog.e("gggggggggggggggggggggggggggggggggg::"+width+"nnnnn"+height);
    	
    	return 0;
    }
    
  //自动循环
    public void setCruise(boolean bnd){
    	if(bnd){
    		bNeedRot = true;
    	}else{
    		bNeedRot = false;
    	}    	
    }
    /**
     * When val <= 0 the whole call is ignored, including bnd. Otherwise the speed is val % 10 with
     * 0 mapped to 10, so 13 gives 3, and both 10 and 20 give 10.
     */
    public void setCruise(boolean bnd,int val ){
    	if (val > 0){
    		if(bnd){
    			bNeedRot = true;
    		}else{
    			bNeedRot = false;
    		}
    		this.cruise_speed = (val % 10);
    		if (cruise_speed == 0)
    			cruise_speed = 10;    		
    	}
    }
    
  //手动缩放    
    public void setZoom(boolean bnd){
    	// The zoom step depends on the current lager. For example, lager 0.5 steps by 0.01, lager
    	// 2 by 0.05 and lager 10 by 2. Values in [4, 6], at or above 26, or below -1 keep the
    	// default step of 1.0.
    	float u = 1.0f;
    	if( ((VIEW_MODE == MODE_CARTOON) && (RELEASE_VER == 1)) 
    			|| (VIEW_MODE == MODE_SIDE && screen_num != 0) ){
    		return ;
    	}
    	if( lager >= 0 && lager <= 1.2f )
    		u = 0.01f;
    	else if( lager > 1.2f && lager < 4)
    		u = 0.05f;
    	else if( lager > 6 && lager < 26)
    		u = 2.0f;
    	
    	// This widens the 0.01 step to cover the range from -1 up to 0. Zooming out has no lower
    	// bound here; circle later clamps lager to 0 when RELEASE_VER is 1.
    	if( lager <= 0 && lager >= -1.0 )
    		u = 0.01f;
    	if(bnd){//放大
    		// Zooming in stops once lager reaches 26. Zooming out is never blocked by this check.
    		if( lager >= 26)
    			return ;
    		lager += u;
    	}else{//缩小
    		lager -= u;
    	}    
    	HiLog.e("angleX:"+angleX+"lager:"+lager);
    }
  //左右拨动   上下拨动
    public void setSlide(int sly){
    	// sly selects a direction: 0 left, 1 right, 2 up, 3 down, and 4 to 7 for the diagonals.
    	// Any other value only logs.
    	float l = 0.375f;	//拨动时每次角度变化值
    	if( (VIEW_MODE == MODE_CARTOON) && (RELEASE_VER == 1) &&
    		(sly == 0 || sly == 1 )){
    		return ;
    	}
    	if(sly==0){ //Left  
    		// The cylinder view pans by shifting offsetY instead of rotating about X.
    		if(VIEW_MODE == MODE_CYLINDER)
    			offsetY+=0.01f;
    		else
    			angleX+=l;
    	}else if(sly==1){//Right
    		if(VIEW_MODE == MODE_CYLINDER)
    			offsetY-=0.01f;
    		else
    			angleX-=l;
    	}else if(sly==2){//Up   
    		// Up and down turn cruise off. The side view tilts angleY; in other modes angleZ
    		// moves, with the sign reversed for cartoon when screen_num is 0.
    		bNeedRot = false;
			if( VIEW_MODE == MODE_SIDE )
				angleY += 0.5f;
			else if (VIEW_MODE == MODE_CARTOON && screen_num == 0){
				angleZ += 1.0f;
			}else
				angleZ -= 1.0f;
			
    	}else if(sly==3){//Down
    		bNeedRot = false;
    		if( VIEW_MODE == MODE_SIDE )
    			angleY -= 0.5f;
			else if (VIEW_MODE == MODE_CARTOON && screen_num == 0){
				angleZ -= 1.0f;
			}else
				angleZ += 1.0f;

    	}else if(sly==4){ //LeftUp
    		// The diagonal moves change angleX and angleZ by 0.1 each, and only in circle mode.
    		if(VIEW_MODE == MODE_CIRCLE){
    			angleX += 0.1f;
    			angleZ -= 0.1f;
    		}
    		
    	}else if(sly==5){ //Leftdown 
    		if(VIEW_MODE == MODE_CIRCLE){
    			angleX -= 0.1f;
    			angleZ -= 0.1f;
    		}
    	}else if(sly==6){ //RightUp
    		if(VIEW_MODE == MODE_CIRCLE){
    			angleX += 0.1f;
    			angleZ += 0.1f;
    		}
    	}else if(sly==7){  //Rightdown 
    		if(VIEW_MODE == MODE_CIRCLE){
    			angleX -= 0.1f;
    			angleZ += 0.1f;
    		}
    	}

    	HiLog.e("angleX:"+angleX+"lager:"+lager);

    } 
    
    /** 多窗口  手动拨动*/
    public void setSlide(int sly , int No){
    	// Only up (2) and down (3) act, each by 1 degree on pane No's own angle. A No outside 0 to
    	// 3 throws ArrayIndexOutOfBoundsException.
    	float l = 1.0f;
    	if(sly==2){//Up   
    		bNeedRot = false;
			angleZ_Four[No] -= l; 
    	}else if(sly==3){//Down
    		bNeedRot = false;
    		angleZ_Four[No] += l;
    	}
    	 HiLog.e(" angleZ_Four"+No+":"+angleZ_Four[No]);
    }
    //点击模型，切换到模型选中的视角  No 点的编号， flag 为 true 时放大显示详情，false 时缩回
    public void setPosition(boolean flag , int No){
    	  // Cylinder and cartoon ignore taps. In circle mode this only acts when setShowScreenMode
    	  // was last given layout 1. The side view ignores No and toggles between its two layouts.
    	  HiLog.e("VIEW_MODE:"+VIEW_MODE+"screen_num_init:"+screen_num_init+"flag"+flag+" No:"+No);
        if(VIEW_MODE == MODE_CYLINDER || VIEW_MODE == MODE_CARTOON)
        	return ;
        if( VIEW_MODE == MODE_CIRCLE && screen_num_init == 1){
        	if(flag){
        		bZoomTheArea = true;
        		// For No below 8, the circle turns so that sector No of eight 45-degree sectors
        		// faces the viewer. For example, No = 2 subtracts 112.5 degrees from angleZ.
        		if(No < 8){//点
        			TargetAngleX = -51.3f;
        			MoveOffsetXStep = 2;
        			angleY = (float) 0.08;
        			// The zoom target is 8 on a square screen and 3 otherwise.
        			if(scale==1.0f){
                		TargetLager = 8;	
        			}else{
        				TargetLager = 3;	
        			}
        			MoveOffsetLStep = 0.2f;
        			angleZ = (float) (angleZ - 45.0f * No - 22.5);
        		}else{
        			angleY = (float) 0.08;
        			TargetAngleX = 0;
        			if(scale==1.0f){
                		TargetLager = 8;	
        			}else{
        				TargetLager = 3;	
        			}
        			MoveOffsetLStep = 0.2f;
        		}
        	}else {
        		bZoomTheArea = false;
    			TargetAngleX = 0;
    			angleY = 0.0f;
    			TargetLager = 0;
    			MoveOffsetLStep = 1.3f;
    			MoveOffsetXStep = 2;
    			// Zooming out adds back the same 45*No + 22.5 degrees. The caller must pass the No
    			// used to zoom in to get back the earlier rotation.
    			if(No < 8){//点
    				MoveOffsetLStep = 0.2f;
    				angleZ = (float) (angleZ + 45.0f * No + 22.5);	
    			}
        	}
        	// Starts the animation that circle carries out frame by frame.
        	bToMoveThePoint = true;
        	HiLog.e("angleX:"+angleX+"lager:"+lager+"flag"+flag+" No:"+No+" angleZ:"+angleZ);
        	return ;
        }else if(VIEW_MODE == MODE_SIDE){
        	// Only screen_num flips here; screen_num_init keeps the layout that setShowScreenMode
        	// chose.
        	if(screen_num == 0){
				screen_num = 1;
			}else{
				screen_num = 0;
			}
        	if(screen_num == 0){
        		angleX=0;
				angleY=0;
				offsetY = 0;
				TargetLager = 3.0f;
			}else{
				TargetLager = 0.01f;
				offsetY = 1.0f;
				angleX = 0;
				angleY = 0;
			}
        	bToMoveThePoint = true;
        }
    }
	 
    
    /**
     * A non-positive size keeps the old stored value, but scale is always computed from the raw
     * arguments. With wi of 0 the float division gives Infinity, or NaN when he is also 0. For
     * example, 1080 by 1920 gives a scale of about 1.78.
     */
    public void setScreenSize(int wi, int he) {
    	if(wi > 0)
    		screen_width = wi;
    	if(he > 0)
    		screen_height = he;
    	HiLog.e("setScreenSize:"+wi+he);
	    scale = 1.0f*he*1.0f/(1.0f*wi);

	}
    /** 选择展现模式*/
    public void setShowScreenMode(int MODE, int Num){
    	HiLog.e(" VIEW_MODE: "+VIEW_MODE+" screen_num:"+screen_num);
    	VIEW_MODE = MODE;
    	screen_num = Num;
    	screen_num_init = Num;
    	// Circle layouts are 1 for manual control, 4 for four panes and 0 for the top-down preset.
    	// Only the first two pane angles are reset; panes 2 and 3 keep theirs.
    	if(MODE == MODE_CIRCLE){
    		if(screen_num == 1){		//手动拨动
    			bZoomTheArea = false;
    			angleX = 0;
    			TargetAngleX = 0;
    			angleY = 0;
    			lager = 0;
    			TargetLager = 0;
    			offsetY = 0;
    			TargetOffsetY = 0;
    		}else if(screen_num == 4){
    			 offsetY = 0.31f;
    			 angleX = -55;
    			 angleY = 0f;
    			 lager = 36.5f;
    		}else if(screen_num == 0){//俯视
    			angleX = -61;
				angleY = 0;
				offsetY = 0.45f;
				lager = 0.0f;		
			}

    		angleZ_Four[0] = 0f;
   		    angleZ_Four[1] = 90f;
    	}else if(MODE == MODE_CYLINDER){
    		bZoomTheArea = false;
    		if(screen_num == 2){
   			 lager = -0.36f;
   			 offsetY = -0.31f;
    		}else if(screen_num == 0){//侧视
				angleX = -33.85f;
				offsetY = -0.25f;
				lager = 0.305f;
			}else if(screen_num == 1){//俯视
       			 lager = 0.59f;
       			 offsetY = -0.09f;
    		}
    		angleZ_Four[0] = 90f;
   		    angleZ_Four[1] = 90f;
    	}else if(MODE == MODE_SIDE){
    		// The side view animates the zoom toward its target instead of jumping to it.
    		if(screen_num == 0){
    			angleX = 0;
    			angleY = 0;
    			offsetY = 0;
    			TargetLager = 3.0f;
    		}else{
    			TargetLager = 0.01f;
    			TargetLager = 0.26f;
    			offsetY = 1.0f;
    			angleX = 0;
    			angleY = 0;
    		}
    			bToMoveThePoint = true;
    	}else if(MODE == MODE_CARTOON){
    		bZoomTheArea = false;
   			// In cartoon, layout 1 animates toward angle -115, zoom 0.75 and offset 0. Any other
   			// layout animates toward 60, -1 and 0.25.
   			if(screen_num == 1){		//贴墙
   				TargetAngleX = -115;
   				TargetLager = 0.75f;
   				TargetOffsetY = (float) 0.0;
   				
   			}else{	//破壁
   				TargetAngleX = 60;
   				TargetLager = -1.0f;
   				TargetOffsetY = 0.25f;
   			}

   			bToMoveThePoint = true;
    	}
 	  
    }
    
    public float getFishLager(){
    	return lager;
    }

    /** 饼状展现 */
    private void circle(int screen_no){
    	if(screen_no != 0 && screen_no != 1){ 
    		
    		// Each pane has its own angleZ_Four value, and cruise turns each pane separately.
    		if(screen_no == 4){
    			for(int i = 0; i < screen_no ; i++){
    				if(bNeedRot)
    		    		angleZ_Four[i] -= 0.1f * cruise_speed;
					if(RELEASE_VER == 1){
    				 	 offsetY = 0.31f;
    				 	 angleX = -55;
    				 	 angleY = 0f;
    				 	 lager = 36.5f;
    				}
					// The angle wraps to 0 once it passes a full turn in either direction. This
					// keeps the float from growing without limit.
					if(angleZ_Four[i] >= 360 || angleZ_Four[i] <= (float)-360 )//转满一圈后归零
					{
						angleZ_Four[i] = 0;
					}
    				fisheye.pushMatrix();//外部开始
    				// GL's viewport origin is at the bottom left, so panes 0 to 3 fill the
    				// top-right, bottom-right, top-left and bottom-left quarters.
    				if(i == 0 )
    					GLES20.glViewport(screen_width/2, screen_height/2, screen_width/2, screen_height/2);
    				else if(i == 1 )
    					GLES20.glViewport(screen_width/2, 0, screen_width/2, screen_height/2);
    				else if(i == 2 )
    					GLES20.glViewport(0, screen_height/2, screen_width/2, screen_height/2);
    				else if(i == 3 )
    					GLES20.glViewport(0, 0, screen_width/2, screen_height/2);
    				fisheye.setCamera(0f, 0, 1f, 0f, 0, 0f, 0f, 1.0f, 0f);
    				fisheye.scale(1.0f + lager, 1.0f + lager, 1.0f + lager);
    				fisheye.translate(0.0f, 0.f, offsetY);
    				fisheye.rotate(angleX, 1, 0, 0);
    				fisheye.rotate(angleY, 0, 1, 0);
    				
    				fisheye.rotate(angleZ_Four[i], 0, 0, 1);	//旋转

    				// ShowMode 0 takes the shader's default path, which applies the matrix and
    				// mirrors x.
    				GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getFinalMatrix(), 0);
    				GLES20.glUniform1f(ShowMode,0.f);
    				fisheye.ShowCircle(positionSlot, texRangeSlot);
    				fisheye.popMatrix();	//外部结束
    			}
    		}
    	}else{
    		if(bNeedRot)
    			angleZ -= 0.1f * cruise_speed;
			// Steps angleX by MoveOffsetXStep and lager by MoveOffsetLStep, or by 4 while lager is
			// between 6 and 26. For example, going from 0 toward 8 with a step of 0.2 climbs to
			// just past 6, then one step of 4 overshoots and is clamped to 8.
			if(screen_no == 1 && bToMoveThePoint){ //动画视角移动方式
				HiLog.e("1111111111111"+"angleX:"+angleX+"lager:"+lager+" angleZ:"+angleZ+"TargetAngleX"+TargetAngleX+"MoveOffsetXStep"+MoveOffsetXStep);
				if(TargetAngleX != angleX){
					if(angleX - TargetAngleX > 0){
						angleX -= MoveOffsetXStep;
						if(angleX - TargetAngleX <= 0 )
							angleX = TargetAngleX;
					}else{
						angleX += MoveOffsetXStep;
						if(angleX - TargetAngleX >= 0 )
							angleX = TargetAngleX;
					}
				}
				if(TargetLager != lager){
					if(lager - TargetLager > 0){
						if(lager > 6 && lager < 26){
							lager -= 4;
						}else{
							lager -= MoveOffsetLStep;
						}
						if(lager - TargetLager <= 0 )
							lager = TargetLager;
					}else{
						if(lager > 6 && lager < 26){
							lager += 4;
						}else{
							lager += MoveOffsetLStep;
						}
						if(lager - TargetLager >= 0 )
						lager = TargetLager;
					}
				}
				if(TargetAngleX == angleX && TargetLager == lager){
					bToMoveThePoint = false;
				}
			}
			
			// In release mode, the top-down layout is pinned to a fixed pose. lager is kept
			// between 0 and 26.7 on square screens and between 0 and 16.7 otherwise.
			if(RELEASE_VER == 1){
				if(screen_no == 0){		//发布版本固定俯视角度
	    			angleX = -61;
					offsetY = 0.45f;
					lager = 0.0f;
					angleY = 0;
        		}
				if( lager <= 0.0f ){
					lager = 0.0f;
				}
				if(scale == 1.0f){
					if( lager >= 26.7f ){
						lager = 26.7f ;
					}
				}else{
					if( lager >= 16.7f ){
						lager = 16.7f ;
					}
				}
				// In the single view, a zoom of 0 resets the tilt. Once zoomed in, the tilt is
				// limited to 60 degrees each way; non-square screens use -76 to 56 for X.
				if(screen_no == 1 && lager ==0){
					angleY = 0;
					angleX = 0;
				}
				if( screen_no == 1 && lager > 0){
					if(scale >= 1.0f){
						if(angleX > 60)
							angleX = 60;
						else if(angleX < -60)
							angleX = -60;
						if(angleY > 60)
							angleY = 60;
						else if(angleY < -60)
							angleY = -60;
					}else{
						if(angleX > 60 - 4)
							angleX = 60 - 4;
						else if(angleX < -76)
							angleX = -76;
					}
				}
			}
			fisheye.pushMatrix();//外部开始
			// The viewport is a 2*width square centred horizontally, so the circle overflows the
			// screen edges.
			GLES20.glViewport(-screen_width/2, -screen_width/2, screen_width*2, screen_width*2);
			fisheye.setCamera(0f, 0, 2f, 0f, 0, 0, 0, 1.0f, 0);
			if(scale == 1.0f){
				fisheye.scale(1.0f + lager, 1.0f + lager, 1.0f + lager);
			}else{
				// When the screen is wider than tall, the view is shifted down by 1 - scale, or
				// half of that in the other layouts.
				if(scale < 1.0f){
					if(screen_no == 1){
						offsetY = -(1-scale);
						fisheye.translate(0.0f, offsetY, 0.f);
						fisheye.scale(1.0f + lager + offsetY, 1.0f + lager + offsetY, 1.0f + lager + offsetY );
					}else{
						offsetY = -(1-scale)/2;
						fisheye.translate(0.0f, offsetY, 0.f);
						fisheye.scale(scale, scale, scale );
					}
				}else{
					// On tall screens the square viewport is recentred on the middle of the
					// screen's height.
					GLES20.glViewport(-screen_width/2, (int) (screen_height/2 - screen_width), screen_width*2, screen_width*2);
					fisheye.scale((1.0f + lager), (1.0f + lager), (1.0f + lager));
				}
			}
			fisheye.rotate(angleX, 1, 0, 0);
			fisheye.rotate(angleY, 0, 1, 0);
			fisheye.rotate(angleZ, 0, 0, 1);	//旋转
			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getFinalMatrix(), 0);
			GLES20.glUniform1f(ShowMode,0.f);
			fisheye.ShowCircle(positionSlot, texRangeSlot);
			fisheye.popMatrix();	//外部结束
    	}

		HiLog.e( " screen_no:"+screen_no+" angleX:"+angleX+" lager:"+lager+" offsetY:"+offsetY+" percent:"+percent+" angleZ:"+angleZ_Four[0]+":"+angleZ_Four[1]+":"+angleZ_Four[2]+":"+angleZ_Four[3]+"angleY :"+angleY+"wi"+screen_width+"he"+screen_height);
    }
    
    /** 圆柱展现  单屏或多屏*/
    private void cylinder(int screen_no){
    	// Depth testing is turned on and left on. The GL state carries over to later frames,
    	// including frames drawn in other modes.
    	GLES20.glEnable(GLES20.GL_DEPTH_TEST);//开启深度测试
		if(bNeedRot)
    		angleZ -= 0.1f * cruise_speed;
		// The side view uses getMatrix rather than getFinalMatrix, and ShowMode 0 for the default
		// shader path.
		if( screen_no == 0){//侧视
			if(RELEASE_VER == 1){
    			angleX = -33.85f;
				offsetY = -0.25f;
				lager = 0.305f;
        	}
			fisheye.pushMatrix();//外部开始
			GLES20.glViewport(-screen_width/2, -screen_width/2, screen_width*2, screen_width*2);
			fisheye.translate(0.0f, offsetY, 0.f);
			fisheye.setCamera(0.0f, 0, 2.f, 0.f, 0, 0, 0, 1.0f, 0);
			fisheye.scale(0.1f+lager, 0.1f+lager, 0.1f+lager);
			
			fisheye.rotate(angleX, 1, 0, 0);
			fisheye.rotate(angleZ, 0, 1, 0);
			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getMatrix(), 0);
			GLES20.glUniform1f(ShowMode,0.f);
			fisheye.ShowCylinder(positionSlot, texRangeSlot);
			fisheye.popMatrix();	//外部结束
		}else if( screen_no == 1){//俯视
			if(RELEASE_VER == 1){
       			 lager = 0.59f;
       			 offsetY = -0.09f;
    		}
			fisheye.pushMatrix();//外部开始
			fisheye.scale((1.0f + lager), (1.0f + lager), (1.0f + lager));
			fisheye.rotate(angleZ, 0, 1, 0);
			fisheye.translate(0.0f, offsetY, 0.f);
			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getMatrix(), 0);
			GLES20.glUniform1f(radiusSlot, lager + 1.0f);
			GLES20.glUniform1f(ShowMode,1.f);
			fisheye.ShowCylinder(positionSlot, texRangeSlot);
			fisheye.popMatrix();	//外部结束					
		}else if(screen_no == 2){
			for(int i = 0; i < screen_no ; i++){
				if(bNeedRot)
		    		angleZ_Four[i] -= 0.1f * cruise_speed;
				if(RELEASE_VER == 1){
    			 	 lager = -0.36f;
    			 	 offsetY = -0.18f;
        		}
				if(angleZ_Four[i] >= 360 || angleZ_Four[i] <= (float)-360 )//转满一圈后归零
				{
					angleZ_Four[i] = 0;
				}
				fisheye.pushMatrix();//外部开始
				if(i == 0 ){
					GLES20.glViewport(0, screen_height/2, screen_width, screen_height/2);
				}else {
					GLES20.glViewport(0, 0, screen_width, screen_height/2);
				}
				// The scale is fixed here, so lager is only used for the radius uniform. Its
				// negative X and Z factors mirror the model.
				fisheye.scale(-0.36f, 1.5f, -0.36f);
				fisheye.rotate(angleZ_Four[i] - 180 * i, 0, 1, 0);
				fisheye.translate(0.0f, offsetY, 0.f);
				GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getMatrix(), 0);
				GLES20.glUniform1f(radiusSlot, lager + 1.0f);
				GLES20.glUniform1f(ShowMode,1.f);
				fisheye.ShowCylinder(positionSlot, texRangeSlot);
				fisheye.popMatrix();	//外部结束					
			}
		}

		HiLog.e(" screen_no:"+screen_no+" angleX:"+angleX+" lager:"+lager+" offsetY:"+offsetY+" angleZ:"+angleZ+"angleZ_Four"+angleZ_Four[0]+":::"+angleZ_Four[1]+"he:"+screen_height+"wi:"+screen_width);

    }
    /**
     * percent eases toward offsetY by 0.03 per frame. For example, from 0 toward 1.0 it reaches
     * 0.99 after 33 frames and is clamped to 1.0 on the 34th.
     */
    private void side_wall(int screen_no){
    	float setx=0, setz=0, sety=0;
    	if (percent != offsetY){
    		if (percent < offsetY) {
    			percent += 0.03f;
    			if (percent > offsetY) percent = offsetY;
    		} else {
    			percent -= 0.03f;
    			if (percent < offsetY) percent = offsetY;
    		}
    	}
    	// Zooming in moves 0.09 per frame. Zooming out moves 2 per frame while lager is above 5,
    	// then 0.09 per frame.
    	if(bToMoveThePoint){ //动画视角移动方式
			if(lager != TargetLager){
				if(lager < TargetLager){
					lager += 0.09f;
					if(lager > TargetLager )
						lager = TargetLager;
				}else{
					if(lager > 5){
						lager -= 2;
					}else{
						lager -= 0.09f;
					}
					if(lager < TargetLager )
						lager = TargetLager;
				}
				if(lager == TargetLager ){
					bToMoveThePoint = false;
				}
			}
		}
    	// In layout 0, cruise sweeps angleY between ±35. On reaching an end it records the time,
    	// and once more than wall_RLStopTime ms have passed it reverses RDirection. In release
    	// mode the clamp below holds the angle at the end during that pause.
    	if (screen_no == 0){
    		if(bNeedRot){
        		angleY -= 0.1f * cruise_speed * RDirection;
        		if( (angleY >= 35 ) && (bTheEndRight == false) ){
        			Date dt = new Date();
        			if(savetime == 0)
        				savetime = dt.getTime();
        			if( (dt.getTime() - savetime) > wall_RLStopTime ){
        				savetime = 0l;
        				RDirection = 1;
        				bTheEndRight = true;
        				bTheEndLeft = false;
        			}
        		}
        		if( (angleY <= -35 ) && (bTheEndLeft == false)  ){
        			Date dt = new Date();
        			if(savetime == 0)
        				savetime = dt.getTime();
        			if( (dt.getTime() - savetime) > wall_RLStopTime ){
        				savetime = 0l;
        				RDirection = -1;
        				bTheEndLeft = true;
        				bTheEndRight = false;
        			}
        		}
        	}
    	}
    	
		fisheye.pushMatrix();//外部开始
		// The viewport depends on screen shape: full screen on square or tall screens, and a
		// doubled, centred viewport for layout 0 on wide screens.
		if(scale == 1.0f){
			GLES20.glViewport(0, 0, screen_width*1, screen_height*1);
		}else{
			if(scale < 1.0f){
				if(screen_no == 1)
					GLES20.glViewport(0, 0, screen_width*1, screen_height*1);
				else if(screen_no == 0)
					GLES20.glViewport(-screen_width/2, -screen_height/2, screen_width*2, screen_height*2);
			}else{
				GLES20.glViewport(0, 0, screen_width*1, screen_height*1); //覆盖屏幕，正常比例
			}
		}
		fisheye.setCamera(0.0f, 0, 1.f, 0.f, 0, 0, 0, 1.0f, 0);
		fisheye.translate(0.0f, 0f, 0.f);
		// The set values copy the angles so the clamps can update both the stored and the applied
		// values. Below the minimum zoom, each layout snaps back to facing the wall.
		if(RELEASE_VER == 1){
			setx = angleX;
			sety = angleY;
			setz = angleZ;
			if(scale >= 1.0f){
				if( lager > 26.7f ){
					lager = 26.7f ;
				}
				if(angleX >= 45){
					angleX = setx = 45;
				}else if(angleX <= - 45){
					angleX = setx = -45;
				}
				
			}else{
				if( lager > 16.7f ){
					lager = 16.7f ;
				}
				if(angleX >= 45){
					angleX = setx = 45;
				}else if(angleX <= - 45){
					angleX = setx = -45;
				}
			}
			if(angleY >= 35){
				angleY = sety = 35;
			}else if(angleY <= -35){
				angleY = sety = -35;
			}
			if( screen_no == 0 ){
				if(lager <= 0.01f){		//低于0.01时强制视角转到贴墙正面
					lager = 0.01f;
					setx = sety = angleX = angleY = 0;
				}
			}else {
				if(lager <= 0.26 ){		//低于0.26时强制视角转到贴墙正面
					angleX = angleY = setx = sety = 0;
					lager = 0.26f;
				}
			}
		}
		
		// Z is forced to 180 on every frame, so setSlide's changes to angleZ have no effect here.
		if(angleZ != 180)
			angleZ = setz = 180;	//Z轴角度固定为180

		fisheye.scale(1.0f + lager, 1.0f + lager, 1.0f + lager);
		fisheye.rotate(setx, 1, 0, 0);
		fisheye.rotate(sety, 0, 1, 0);
		fisheye.rotate(setz, 0, 0, 1);	//旋转
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getFinalMatrix(), 0);
		// In ShowMode 2 the shader widens x by radius/sqrt(radius² - y²), blended by percent. At y
		// = 0 that factor is 1, and with percent = 0 only the x mirror applies.
		GLES20.glUniform1f(radiusSlot, lager +1.0f);
		GLES20.glUniform1f(ShowMode,2.f);
		GLES20.glUniform1f(percentSlot,percent);
		fisheye.ShowCircle(positionSlot, texRangeSlot);
		fisheye.popMatrix();	//外部结束
		HiLog.e( " screen_no:"+screen_no+" angleX:"+angleX+" lager:"+lager+" offsetY:"+offsetY+" angleZ:"+angleZ + " angleY:" + angleY+ " percent:" + percent+"scale:"+scale);
    }
    
    /** 破壁式*/
    private void bowlTocylinder(int screen_no){
    	GLES20.glEnable(GLES20.GL_DEPTH_TEST);//开启深度测试
    	if(screen_no == 1 && percent_cartoon < 1.0f){
    		percent_cartoon+=0.01f;
    	}
    	if(screen_no == 0 && percent_cartoon > 0.0f){
    		percent_cartoon-=0.01f;
    	}
    	if(percent_cartoon > 1.0f){
    		percent_cartoon=1.0f;
    	}
    	if(percent_cartoon < 0.0f){
    		percent_cartoon=0.0f;
    	}
    	// offsetY follows TargetOffsetY at once; only lager and angleX are animated.
    	offsetY = TargetOffsetY;
    	if(bToMoveThePoint){ //动画视角移动方式		
    		if(lager != TargetLager){
    			if(lager < TargetLager){
    				lager += 0.01f;
    				if(lager > TargetLager )
    					lager = TargetLager;
    			}else{
    				// While lager is above 2, each step drops an extra 2 on top of the 0.01 step.
    				if(lager > 2){
    					lager -= 2;
    				}
    				lager -= 0.01f;
    				if(lager < TargetLager )
    					lager = TargetLager;
    			}
    		}
			// angleX moves 3 degrees per frame. For example, 0 toward -115 takes 39 frames, the
			// last one clamped.
			if(angleX != TargetAngleX){
    			if(angleX < TargetAngleX){
    				angleX += 3;
    				if(angleX >= TargetAngleX)
    					angleX = TargetAngleX;
    			}else{
    				angleX -= 3;
    				if(angleX <= TargetAngleX)
    					angleX = TargetAngleX;
    			}
    		}
    		if(angleX == TargetAngleX && lager == TargetLager){
    			bToMoveThePoint = false;
    		}
    	}
    	
    	if(bNeedRot){
    		if(screen_no == 1)
        		angleZ -= 0.1f * cruise_speed;
    		else
    			angleZ += 0.1f * cruise_speed;
    	}
    	// A square viewport is used so the model is not distorted. On a 1080 by 1920 screen, the
    	// branch below moves it up by (1920 - 1080)/2 = 420 pixels.
    	GLES20.glViewport(0, 0, screen_width, screen_width);
		fisheye.pushMatrix();//外部开始
		if(scale == 1.0f){
			fisheye.translate(0.0f, offsetY, 0.f);
			fisheye.scale((lager), (lager), (lager));
		}else{
			if(scale < 1.0f){
				fisheye.translate(0.0f, offsetY, 0.f);
				fisheye.scale(lager, (lager), (lager));
				GLES20.glViewport( (int) (0 + (float)(screen_width - screen_height)/2), 0, screen_height, screen_height );
			}else{
				GLES20.glViewport( 0, (int) (0 + (float)(screen_height - screen_width)/2), screen_width, screen_width );
				fisheye.scale((lager), (lager), (lager));
			}
		}
		fisheye.rotate(angleX, 1, 0, 0);
		fisheye.rotate(angleZ, 0, 0, 1);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, fisheye.getMatrix(), 0);
		// With radius 1 and percent 1, ShowMode 3 scales each vertex by 1/|(x,y)|, which puts
		// every vertex on the unit circle. Smaller percent values blend toward the original
		// positions.
		GLES20.glUniform1f(radiusSlot, 1 );
		GLES20.glUniform1f(ShowMode,3.f);
		GLES20.glUniform1f(percentSlot,percent_cartoon);
		fisheye.ShowCircle(positionSlot, texRangeSlot);
		fisheye.popMatrix();	//外部结束					
		HiLog.e( " screen_no:"+screen_num+" angleX:"+angleX+" lager:"+lager+" offsetY:"+offsetY+" angleZ:"+angleZ + " angleY:" + angleY+ " percent_cartoon:" + percent_cartoon);
    }
    
    /**
     * A mode outside 0 to 3 draws nothing. angleZ wraps after any mode has run.
     */
    private void draw_fisheye(int view_mode, int screen_no) {
    	if(MODE_CIRCLE == view_mode)
    		circle(screen_no);
    	else if(MODE_CYLINDER == view_mode)
    		cylinder(screen_no);
    	else if(MODE_SIDE == view_mode)
    		side_wall(screen_no);
    	else if(MODE_CARTOON == view_mode)
    		bowlTocylinder(screen_no);
    	if(angleZ >= 360 || angleZ <= (float)-360 )//转满一圈后归零
			angleZ = 0 ;
	}


	//type  =0 形变    type =1 鱼眼
    public void setViewType(int type) {		
		if(type == 1){
			fisheye = new HiFisheye(mContext);
			fisheye.setCamera(0f, 0, 1f, 0f, 0, 0f, 0f, 1.0f, 0f);
			fisheye.frustum(-1, 1, -1, 1, 1, 30);
			angleZ_Four[0] = 0f;
   		    angleZ_Four[1] = 90f;
   		    angleZ_Four[2] = 180f;
   		    angleZ_Four[3] = 270f;
			VIEW_TYPE = type;
		}
	}

    /**
     * Returns 0 when the shader cannot be created or fails to compile. A shader that fails to
     * compile is deleted before returning.
     */
    public static int compileShader(String shader, int type){
        int s=GLES20.glCreateShader(type);
        if(s!=0){
            int[] cs=new int[1];
            GLES20.glShaderSource(s, shader);
            GLES20.glCompileShader(s);
            GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, cs,0);;
            if(cs[0]==0){
                GLES20.glDeleteShader(s);
                s=0;
            };
        };
        return s;
    };

    /**
     * Each plane is a luminance texture, so its sample is read from .r. The chroma offsets equal
     * half the chroma coefficients: 1.4022*0.5 = 0.7011, 1.771*0.5 = 0.8855 and (0.3456 +
     * 0.7145)*0.5 = 0.53005. Each channel is then clamped to [0, 1].
     */
    public long createShaders(){
        int[] links;
        String yuvfs;
        String vs;
        yuvfs="uniform sampler2D Ytex;\n";
        yuvfs+="uniform sampler2D Utex;\n";
        yuvfs+="uniform sampler2D Vtex;\n";
        yuvfs+="precision mediump float;  \n";
        yuvfs+="varying vec4 VaryingTexCoord0; \n";
        yuvfs+="vec4 color;\n";
        yuvfs+="void main()\n";
        yuvfs+="{\n";
        yuvfs+="float yuv0 = (texture2D(Ytex,VaryingTexCoord0.xy)).r;\n";
        yuvfs+="float yuv1 = (texture2D(Utex,VaryingTexCoord0.xy)).r;\n";
        yuvfs+="float yuv2 = (texture2D(Vtex,VaryingTexCoord0.xy)).r;\n";
        yuvfs+="\n";
        yuvfs+="color.r = yuv0 + 1.4022 * yuv2 - 0.7011;\n";
        yuvfs+="color.r = (color.r < 0.0) ? 0.0 : ((color.r > 1.0) ? 1.0 : color.r);\n";
        yuvfs+="color.g = yuv0 - 0.3456 * yuv1 - 0.7145 * yuv2 + 0.53005;\n";
        yuvfs+="color.g = (color.g < 0.0) ? 0.0 : ((color.g > 1.0) ? 1.0 : color.g);\n";
        yuvfs+="color.b = yuv0 + 1.771 * yuv1 - 0.8855;\n";
        yuvfs+="color.b = (color.b < 0.0) ? 0.0 : ((color.b > 1.0) ? 1.0 : color.b);\n";
        yuvfs+="gl_FragColor = color;\n";
        yuvfs+="}\n";
        vs="uniform mat4 uMVPMatrix;   \n";
        vs+="uniform float ShowMode;   \n";
        vs+="uniform float percent;  \n";
        vs+="attribute vec4 vPosition;  \n";
        vs+="attribute vec4 myTexCoord; \n";
        vs+="uniform float radius; \n";
        vs+="vec4 tPosition; \n";
        vs+="const float pi = 3.1415926; \n";
        vs+="varying vec4 VaryingTexCoord0; \n";
        vs+="void main(){               \n";
        // The transformed point's angle atan(x, z) is mapped into (0, 2π]. x becomes the arc
        // length radius*theta, shifted left by a quarter circumference and a further radius*2π/53.
        vs+="if(ShowMode==1.0) {\n";
	        vs+="\ttPosition = uMVPMatrix * vPosition; \n";//先旋转
			vs+="\tfloat c_4 = pi*radius/2.; \n";
			vs+="\tfloat theta = atan(tPosition.x, tPosition.z); \n";
			vs+="\tif(theta <= 0.0) { \n";
			vs+=" \t  theta = 2.*pi + theta; \n";
			vs+=" \t  tPosition.x = radius*theta-c_4-radius*2.*pi/53.; \n";
			vs+="\t}else { \n";
			vs+=" \t  tPosition.x = radius*theta-c_4-radius*2.*pi/53.; \n";
			vs+="\t} \n";
			vs += "\ttPosition.y = tPosition.y - 1.11; \n";
	        vs += "\ttPosition.y = tPosition.y*1.2; \n";
	   
        vs+="} \n";        
        // zoom stays finite only while |y| is less than radius. At percent 1, y is stretched by
        // 1.2.
        vs+="else if(ShowMode==2.0) {   \n";
	    	vs+="\ttPosition = vPosition; \n";
	    	vs+="\tfloat x = tPosition.x; \n";
	    	vs+="\tfloat y = tPosition.y; \n";
			vs+="\tfloat zoom = radius/sqrt(radius*radius-y*y); \n";
			vs+="\ttPosition.x = -(1.+(zoom-1.)*percent)*x; \n";//左右翻转 
			vs+="\ttPosition.y = y*(1.+0.2*percent); \n";
			vs+="\ttPosition\t= uMVPMatrix * tPosition; \n";
        vs+="}\t\n";
		vs+="else if(ShowMode==3.0) {   \n";
			vs+="\ttPosition = vPosition; \n";
			vs+="\tfloat x = tPosition.x; \n";
			vs+="\tfloat y = tPosition.y; \n";
			vs+="\tfloat zoom = radius/sqrt(x*x+y*y); \n";
			vs+="\ttPosition.x = (1.+(zoom-1.)*percent)*x; \n";
			vs+="\ttPosition.y = (1.+(zoom-1.)*percent)*y; \n";
			vs+="\ttPosition\t= uMVPMatrix * tPosition; \n";
			vs+="\ttPosition.y = tPosition.y + 0.5*tPosition.y*percent + 0.5*percent;\n";
		vs+="}\t\n";
    		    	
		vs+="VaryingTexCoord0 = myTexCoord; \n";
		// With VIEW_TYPE 0 the vertices pass through unchanged. Otherwise modes 1 to 3 use
		// tPosition, and any other mode value applies the matrix and mirrors x.
		if(VIEW_TYPE == 0)
			vs+="gl_Position = vPosition; \n";
		else{
			vs+="if(ShowMode==1.0 || ShowMode==2.0 || ShowMode==3.0) {   \n";
  			vs+="\tgl_Position = tPosition;   \n";
  			vs+="}else { \n";
  			vs+="\ttPosition = uMVPMatrix * vPosition;  \n";
  			vs+="\ttPosition.x = -tPosition.x;  \n";  //左右翻转 
  			vs+="\tgl_Position = tPosition;  \n";
  			vs+="}   \n";
		}
        vs+="}  \n";
        // Compile failures are only logged, and linking still goes ahead. On a link failure,
        // destroyShaders releases the program and both shaders, resetting their handles to 0.
        links=new int[1];
        vertexShader=compileShader(vs, GLES20.GL_VERTEX_SHADER);
        if(vertexShader==0){
            HiLog.e("failed when compileShader(vertex)");
        }
        ;
        yuvFragmentShader=compileShader(yuvfs, GLES20.GL_FRAGMENT_SHADER);
        if(yuvFragmentShader==0){
            HiLog.e("failed when compileShader(fragment)");
        }
        ;
        programHandle=GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, yuvFragmentShader);
        GLES20.glLinkProgram(programHandle);
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, links, 0);
        if(links[0]==0){
            destroyShaders();
        }
        ;
        // The locations are queried by name, so these strings must match the declarations in the
        // shader sources above.
        texRangeSlot=GLES20.glGetAttribLocation(programHandle, "myTexCoord");
        textureSlot[0]=GLES20.glGetUniformLocation(programHandle, "Ytex");
        textureSlot[1]=GLES20.glGetUniformLocation(programHandle, "Utex");
        textureSlot[2]=GLES20.glGetUniformLocation(programHandle, "Vtex");
        radiusSlot=GLES20.glGetUniformLocation(programHandle, "radius");
        muMVPMatrixHandle=GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        positionSlot=GLES20.glGetAttribLocation(programHandle, "vPosition");
        percentSlot = GLES20.glGetUniformLocation(programHandle, "percent");
        ShowMode = GLES20.glGetUniformLocation(programHandle, "ShowMode");
        HiLog.e(" ShowMode: "+ShowMode+" VIEW_TYPE:"+VIEW_TYPE+" screen_num:"+screen_num);
        return 0l;
    };

    /**
     * Each handle is reset to 0 after it is deleted, so a second call finds zeros and does
     * nothing.
     */
    public long destroyShaders(){
        if(programHandle!=0){
            GLES20.glDetachShader(programHandle, yuvFragmentShader);
            GLES20.glDetachShader(programHandle, vertexShader);
            GLES20.glDeleteProgram(programHandle);
            programHandle=0;
        }
        ;
        if(yuvFragmentShader!=0){
            GLES20.glDeleteShader(yuvFragmentShader);
            yuvFragmentShader=0;
        }
        ;
        if(vertexShader!=0){
            GLES20.glDeleteShader(vertexShader);
            vertexShader=0;
        }
        ;
        return 0l;
    };

    /**
     * For 4:2:0 data, Y is uploaded at full size and U and V at half width and half height. The
     * sampler uniforms are then pointed at units 0, 1 and 2 to match.
     */
    public int draw(ByteBuffer y,ByteBuffer u,ByteBuffer v,int width,int height){
        // The clear uses whatever colour was set before this call. Black is set afterwards for the
        // clears that follow.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0f,0f,0f,1.0f);//设置黑色背景
        
        GLES20.glUseProgram(programHandle);
        y.position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        loadTexture(texture[0],width,height,y);
        u.position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        loadTexture(texture[1],width/2,height/2,u);
        v.position(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        loadTexture(texture[2],width/2,height/2,v);

        GLES20.glUniform1i(textureSlot[0],0);
        GLES20.glUniform1i(textureSlot[1],1);
        GLES20.glUniform1i(textureSlot[2],2);
        // The flat path draws one 4-vertex strip of 4-component vertices. The fisheye path hands
        // the same attribute slots to the helper's draw calls.
        if(VIEW_TYPE==0){
	        positionBuffer.position(0);
	        GLES20.glEnableVertexAttribArray(positionSlot);
	        GLES20.glVertexAttribPointer(positionSlot,4,GLES20.GL_FLOAT,false,0,positionBuffer);
	        textCoodBuffer.position(0);
	        GLES20.glEnableVertexAttribArray(texRangeSlot);
	        GLES20.glVertexAttribPointer(texRangeSlot,4,GLES20.GL_FLOAT,false,0,textCoodBuffer);
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
	        GLES20.glDisableVertexAttribArray(positionSlot);
	        GLES20.glDisableVertexAttribArray(texRangeSlot);
		}else {
			draw_fisheye(VIEW_MODE,screen_num);
		}
        return 0;
    }

    /**
     * Binds the texture to the active unit and replaces the whole image each frame. Each byte
     * becomes one luminance texel, with linear filtering and edge clamping.
     */
    public int loadTexture(int handle, int w, int h, Buffer data){
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,handle);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE,w,h,0,GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE,data);
        return 0;
    }

    /**
     * Builds client-side direct buffers in native byte order. Each float takes 4 bytes, so the 16
     * floats need 64 bytes.
     */
    public int loadVBOs(){
        textCoodBuffer=ByteBuffer.allocateDirect(textCoodBufferData.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textCoodBuffer.put(textCoodBufferData).position(0);
        positionBuffer=ByteBuffer.allocateDirect(positionBufferData.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        positionBuffer.put(positionBufferData).position(0);
        return 0;
    }

    @Override
    public void onDrawFrame(GL10 gl){
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // This shares the lock with writeSample, so the planes cannot be reallocated in the middle
        // of an upload. Any sleep also happens while the lock is held, and writeSample waits for
        // it.
        synchronized (this){
            if(mWidth!=0&&mHeight!=0&&mYByteBuffer!=null&&mUByteBuffer!=null&&mVByteBuffer!=null){
            	if(bNeedSleep){
            		try {
                        // Sleeps only when no new frame has arrived since the last draw: 1 ms when
                        // the ShowMode field equals 1, otherwise 10 ms.
                        if(ShowMode == 1)
                        	Thread.sleep(1);
                        else
                        	Thread.sleep(10);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
            		
            	}
            	bNeedSleep = true;
                gl.glViewport(_x, _y, width, height);
                draw(mYByteBuffer,mUByteBuffer,mVByteBuffer,mWidth,mHeight);
            }
        }
    }
    @Override
    public void onSurfaceChanged(GL10 gl,int w,int h){
        HiLog.e("onSurfaceChanged"+"    w:"+w+" h:"+h);

        // Resetting mWidth stops drawing until the next writeSample. Because the size then
        // differs, that call reallocates the buffers and re-runs InitLib.
        mWidth=0;
        mWidth=0;
        width=w;
        height=h;
        gl.glViewport(_x,_y,w,h);                                           //适配不同大小的屏幕
    }
    @Override
    public void onSurfaceCreated(GL10 gl,EGLConfig config){
        HiLog.e("onSurfaceCreated");
        mWidth=0;
        mWidth=0;
        GLES20.glClearColor(0.0f,0.0f,0.0f,1.0f);
        GLES20.glGenTextures(3,texture,0);
        createShaders();
        loadVBOs();
    }

    /**
     * Only positionBuffer is dropped. textCoodBuffer is kept, and loadVBOs rebuilds both.
     */
    public int unloadVBOs(){
        if(positionBuffer!=null){
            positionBuffer=null;
        }
        ;
        return 0;
    }

    /**
     * Expects one planar frame of w*h*3/2 bytes. For 640 by 480: Y fills bytes 0 to 307199, the
     * 76800 bytes starting at 307200 go to mVByteBuffer, and those starting at 384000 go to
     * mUByteBuffer. A shorter array throws IndexOutOfBoundsException.
     */
    int writeSample(byte[] data,int w,int h){
        synchronized (this) {
        	// A zero size is rejected and returns 0, leaving the stored frame unchanged.
        	if(w==0 || h==0)
        		return 0;
            // The buffers are reallocated, and the fisheye helper reinitialised, only when the
            // size changes.
            if (w != mWidth || h != mHeight) {
                mWidth = w;
                mHeight = h;
                mYByteBuffer = ByteBuffer.allocate(mWidth * mHeight);
                mUByteBuffer = ByteBuffer.allocate(mWidth * mHeight / 4);
                mVByteBuffer = ByteBuffer.allocate(mWidth * mHeight / 4);
                if(VIEW_TYPE != 0)
                	fisheye.InitLib("abc", mWidth, mHeight);
            }
            if (mYByteBuffer != null) {
                mYByteBuffer.position(0);
                mYByteBuffer.put(data, 0, mWidth* mHeight);
                mYByteBuffer.position(0);
            }
            if (mUByteBuffer != null) {
                mUByteBuffer.position(0);
                mUByteBuffer.put(data, mWidth * mHeight * 5/4, mWidth * mHeight / 4);
                mUByteBuffer.position(0);
            }
            if (mVByteBuffer != null) {
                mVByteBuffer.position(0);
                mVByteBuffer.put(data, mWidth * mHeight , mWidth * mHeight / 4);
                mVByteBuffer.position(0);
            }
            
            // Clearing the flag lets the next onDrawFrame draw at once, without sleeping.
            bNeedSleep = false;
            return 1;
        }
    }


    /** 更改opengl刷新的背景颜色*/
    public void cleanWithRGB(float r,float g,float b) {
        HiLog.e("cleanWithRGBcleanWithRGB");
        mWidth=0;
        mWidth=0;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(r,g,b,1.0f);
        GLES20.glUseProgram(programHandle);
    }
}
