/*
 * Plays an animated GIF through a native decoder. The bytes come from a byte array, a file path, a
 * stream or a raw resource and are decoded once into a native object. Its int handle is kept in
 * m_jniobj and passed to every later native call. onDraw has the native side render the current
 * frame into a direct buffer, then copies that buffer into a bitmap and draws it. MoveFrame
 * advances the frame at most once every GIF_SLEEP milliseconds, and nothing in the class calls
 * MoveFrame or invalidate, so the animation moves only as fast as a caller drives both.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/*
 * 自定义gif View显示 --> 通过decode库进行gif解码
 */
public class GifView extends View
{
	/*
	 * local enum define
	 */
	public static enum GifImageType{
		/**
		 * Each constant carries an int in nativeInt: WAIT_FINISH is 0, SYNC_DECODER is 1 and COVER
		 * is 2.
		 */
		WAIT_FINISH(0),         //取一个完整帧，比较耗时

		SYNC_DECODER(1),   //同步读取，有可能会出现跳帧的情况

		COVER(2); //读取当前帧

		GifImageType(int mnativeInt) {
			nativeInt = mnativeInt;
		}

		final int nativeInt;
	};

	/*
	 * local constant define
	 */
	public final static int GIF_SLEEP = 125;

	/*
	 * private data in here
	 */
	private int m_jniobj = 0;
	/**
	 * Mirrors the pause flag last sent to the native side, since showCover, showAnimation and
	 * setPause each update both.
	 */
	private boolean m_pause = false;
	/**
	 * -1 means the size has not been read yet; setGifDecoderImage sets it from the decoder, and
	 * GetWidth and GetHeight fill it lazily.
	 */
	private int m_width = -1;
	private int m_height = -1;
	/**
	 * Time in milliseconds of the last frame advance or image load, compared against GIF_SLEEP in
	 * MoveFrame.
	 */
	private long m_lastTime = 0;

	private float m_scale = 1.0f; //缩放比例
	/**
	 * Becomes true on the first setScale call and never goes back, so onDraw scales the canvas
	 * from then on.
	 */
	private boolean m_isScale = false; //是否需要缩放

	/**
	 * Holds one frame's pixels at 4 bytes each and stays null until an image is decoded, which is
	 * what onDraw checks before rendering.
	 */
	private ShortBuffer m_bufferAsShort = null;
	private GifImageType animationType = GifImageType.SYNC_DECODER;
	
/**********************************************************************************************
 * public methods
 **********************************************************************************************/

	public GifView(Context context)
	{
		super(context);

	}

	public GifView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	public GifView(Context context, AttributeSet paramAttributeSet)
	{
		this(context, paramAttributeSet, 0);
		return;

	}

	/*
	 * public methods
	 */
	public void Destory()
	{
		// Frees the native decoder behind the current handle.
		Release(m_jniobj);
		return;

	}
	
/**********************************************************************************************
 * private methods
 **********************************************************************************************/

	/*
	 * private methods declare
	 */
	private native int Decode(byte[] dataArray);
	private native void Release(int jniObj);
	private native int GetDecodeWidth(int jniObj);
	private native int GetDecodeHeight(int jniObj);
	private native int GetDecodeSize(int context);
	private native void Render(int jniObj,ShortBuffer buffer);
	private native void MoveFrameJni(int jniObj);
	private native void SetIsPause(int jni, boolean pause);
	private native void SetCurrentFrame(int jniObj, int frameid);
	
	/**
	 * Reads the whole stream into memory in 4 KB chunks and returns the bytes. On an IOException
	 * it returns null, which setGifDecoderImage treats as no image. The stream is left open for
	 * the caller to close.
	 */
	private byte[] InputStreamToByte(InputStream is) {  
		  
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();  
        int ch;  
        byte imgdata[] = null;
        byte buffer[] = new byte[1024*4];
        try {  
            while ((ch = is.read(buffer)) != -1) {  
                bytestream.write(buffer,0,ch);  
            }  
            imgdata = bytestream.toByteArray();              
            bytestream.close();  
        } catch (IOException e) {             
            e.printStackTrace();  
        }  
        return imgdata;  
    }     

	private void closeStream(InputStream is)
	{
		try
		{
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void setGifDecoderImage(byte[] data)
	{
		if(data == null)
		{
			return;
		}
		// A previous native decoder is released before the new handle overwrites m_jniobj.
		if(m_jniobj != 0)
		{
			Release(m_jniobj);
		}
		m_jniobj = Decode(data);
		m_width = GetDecodeWidth(m_jniobj);
		m_height = GetDecodeHeight(m_jniobj);
		// Four bytes per pixel for ARGB_8888, so a 100 by 50 image needs 20000 bytes, viewed as
		// 10000 shorts.
		int size = m_width * m_height * 4;
		m_bufferAsShort = ByteBuffer.allocateDirect(size).asShortBuffer();
		// Restarts the frame timer so the first MoveFrame after a load waits a full GIF_SLEEP.
		m_lastTime = System.currentTimeMillis();

		return;

	}

	public void setGifImage(byte[] data)
	{
		setGifDecoderImage(data);
		return;

	}
	
	public void setGifImage(String filePath)
	{
		File file = new File(filePath);
		FileInputStream fis;
		try
		{
			fis = new FileInputStream(file);
			setGifImage(fis);
			// The stream is closed only on the success path; if the file is missing, the stack
			// trace is printed and the current image is kept.
			closeStream(fis);

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();

		}
		
		return;

	}
	
	/**
	 * The stream is not closed here; the caller keeps ownership of it.
	 */
	public void setGifImage(InputStream is)
	{
		byte[] data = InputStreamToByte(is);
		setGifDecoderImage(data);
		
		return;

	}
	
	public void setGifImage(int resId)
	{
		InputStream is = getResources().openRawResource(resId);
		byte[] data = InputStreamToByte(is);
		closeStream(is);
		setGifDecoderImage(data);
		
		return;

	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(m_bufferAsShort == null)
		{
			return;
		}

    	// The native side writes the current frame into the buffer, which is then rewound to
    	// position 0 so the bitmap copy reads it from the start.
    	Render(m_jniobj,m_bufferAsShort);

    	// A new bitmap sized from the decoded width and height is created on every draw and
    	// recycled after drawing.
    	Bitmap bmp = Bitmap.createBitmap(m_width,m_height, Bitmap.Config.ARGB_8888);
    	
    	m_bufferAsShort.position(0);
    	bmp.copyPixelsFromBuffer(m_bufferAsShort);

		if(m_isScale)
		{
			// The canvas is scaled instead of the bitmap, so the pixel copy stays at decoded size.
			canvas.scale(m_scale, m_scale);

		}

    	canvas.drawBitmap(bmp, 0, 0, null);
    	bmp.recycle();
		return;

	}

	public void showCover()
	{
		m_pause = true;
		SetIsPause(m_jniobj, true);

	}

	public void showAnimation()
	{
		// Acts only when paused: it resumes and restarts from frame 0, unlike setPause(false),
		// which resumes at the current frame.
		if(m_pause == true)
		{
			m_pause = false;
			SetIsPause(m_jniobj,false);
			SetCurrentFrame(m_jniobj, 0);

		}

	}

	public boolean IsPause()
	{
		return m_pause;

	}

	public void setPause(boolean pause)
	{
		m_pause = pause;
		SetIsPause(m_jniobj,pause);
		
		return;

	}
	
	//设置播放策略
	public void setGifImageType(GifImageType paramType)
	{
		animationType = paramType;
		return;

	}
	
	
	public void MoveFrame()
	{
		long time = System.currentTimeMillis() - m_lastTime;
		// Example: called 100 ms after the last advance, nothing happens; at 130 ms the frame
		// advances and the timer restarts, so calling more often than every 125 ms never speeds
		// the animation.
		if(time >= GIF_SLEEP)
		{
	    	MoveFrameJni(m_jniobj);
	    	m_lastTime = System.currentTimeMillis();

		}
    	
		return;

	}

	public int GetWidth()
	{
		if(m_width == -1)
		{
			m_width = GetDecodeWidth(m_jniobj);

		}
		// Returns the scaled size, so a 200 pixel wide image at scale 1.5 reports 300;
		// getFirstWidth returns the unscaled decoder width instead.
		int width = (int)(m_width * m_scale);
		return width;

	}
	
	public int GetHeight()
	{
		if(m_height == -1)
		{
			m_height = GetDecodeHeight(m_jniobj);

		}
		int height = (int)(m_height * m_scale);
		return height;

	}

	public int GetGifDecodeSize()
	{
		return GetDecodeSize(m_jniobj);

	}
	
	public int getFirstWidth()
	{
		return GetDecodeWidth(m_jniobj); 

	}

	   @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	    {

	        int paddingLeft = getPaddingLeft();
	        int paddingRight = getPaddingRight();
	        int paddingTop = getPaddingTop();
	        int paddingBottom = getPaddingBottom();
	        int width = 1;
	        int height = 1;
	        if (m_jniobj != 0)
	        {
	        	// Example: a 200 by 100 image at scale 1.5 with 10 pixels of padding on each side
	        	// measures 320 by 170 before resolveSize applies the parent's spec. With no image
	        	// decoded, the content is 1 by 1 plus padding.
	        	width = (int)(GetDecodeWidth(m_jniobj) * m_scale);
	        	height = (int)(GetDecodeHeight(m_jniobj) * m_scale);
	        }
	        
	        width += paddingLeft + paddingRight;
	        height += paddingTop + paddingBottom;
	        width = Math.max(width,getSuggestedMinimumWidth());
	        height = Math.max(height,getSuggestedMinimumHeight());
	        width = resolveSize(width,widthMeasureSpec);
	        height = resolveSize(height,heightMeasureSpec);
	        setMeasuredDimension(width,height);

	    }

	   /**
	    * 设置缩放的比例
	    * @param paramFloat
	    */
	   public void setScale(float paramFloat)
	   {
		   m_scale = paramFloat;
		   m_isScale = true;

	   }

/**********************************************************************************************
 * class helpers
 **********************************************************************************************/

	/**
	 * static data
	 */
	static
	{
		// Runs once when the class is initialized, so the native methods are bound before any
		// instance can call them.
		System.loadLibrary("gifView");
		
	}
	
	
}
