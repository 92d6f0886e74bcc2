/*
 * Shows an image file as a Drawable, decoded off the UI thread at a sample size fitted to its
 * current bounds. A bounds change calls decodeImg, which starts a DecodeImageTask. The task reads
 * the file twice, once for its size and once for sampled pixels, and hands the bitmap back to
 * postDecodeImg on the UI thread. postDecodeImg keeps the bitmap only if the bounds still match
 * the ones the task captured; otherwise it decodes again. draw then paints the kept bitmap through
 * mDrawMatrix, clipped to the bounds.
 */
package com.elrovo.express.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.elrovo.express.utils.ImgUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 该类是一个Drawable。
 * 该类会自动裁剪掉多余的边界，并且采用根据Bounds自动检测图片尺寸，并采样decode。
 */
public class AutoScaleDrawable extends Drawable {
	/**
	 * Snapshots the bounds when built, so each result carries the size it was decoded for.
	 */
	public static class DecodeImageTask extends AsyncTask<String,Void,Bitmap>{
		/**
		 * Weak, so a finished task delivers its bitmap only if the drawable is still reachable.
		 */
		private WeakReference<AutoScaleDrawable> mRef;
		private Rect mBounds;
		private String mImgPath;
		
		public DecodeImageTask(AutoScaleDrawable imgDrawable){
			this.mBounds = imgDrawable.copyBounds();
			this.mRef = new WeakReference<AutoScaleDrawable>(imgDrawable);
		}
		
		public Rect getBounds(){
			return this.mBounds;
		}
		
		public String getImgPath(){
			return this.mImgPath;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			this.mImgPath = params[0];
			ImgUtils.rotateImageToNormal(this.mImgPath);
			InputStream in = ImgUtils.getFallbackImageStream(this.mImgPath);
			if(in != null){
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass fills only outWidth and outHeight; no pixels are allocated.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in, null, opts);
					/*
					 * 此处无法使用 in.mark(0),原因是会出现 invalidate mark的错误。
					 * 所以此处我们做个判断，如果 in 支持markSupported则使用 reset()，
					 * 否则直接再将in重新获取一次。
					 */
					if(in.markSupported()){
						in.reset();
					}else{
						/*
						 * 这里我们直接将in关闭，再重新获取fallback的InputStream进行计算。
						 */
						in.close();
						in = ImgUtils.getFallbackImageStream(this.mImgPath);
					}
					opts.inJustDecodeBounds = false;
					// Sampling uses the snapshot bounds, not the live ones, which matches what
					// postDecodeImg compares against.
					opts.inSampleSize = ImgUtils.calculateSampleSizeLocked(this.mBounds.width(), this.mBounds.height(), opts.outWidth, opts.outHeight);
					bitmap = BitmapFactory.decodeStream(in, null, opts);
				} catch(IOException e){
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap){
			AutoScaleDrawable drawable = this.mRef.get();
			if(drawable != null){
				drawable.postDecodeImg(bitmap, this.mBounds);
			}
		}
	}
	
	/**
	 * The task in flight, or null; decodeImg compares its bounds and path to avoid starting a
	 * duplicate.
	 */
	private DecodeImageTask mDecodeTask;
	private Bitmap mBitmap;
	private Paint mPaint;
	private Matrix mDrawMatrix;
	private String mImgPath;
	private Rect mBounds;
	
	public AutoScaleDrawable(String imgPath){
		this.mImgPath = imgPath;
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mDrawMatrix = new Matrix();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Empty bounds drop the bitmap so draw paints nothing, and no decode is started.
		if(bounds.isEmpty()){
			this.mBitmap = null;
		}else{
			this.mBounds = this.getBounds();
			this.decodeImg();
		}
		this.invalidateSelf();
	}
	
	/**
	 * 仅在没有任务、bounds或图片路径发生变化时才启动新的decode任务。
	 */
	private void decodeImg(){
		// For example, a second setBounds with the same rect and path while a task exists starts
		// nothing.
		if(this.mDecodeTask == null || !this.mDecodeTask.getBounds().equals(this.getBounds()) || !this.mDecodeTask.getImgPath().equals(this.mImgPath)){
			this.mDecodeTask = new DecodeImageTask(this);
			this.mDecodeTask.execute(this.mImgPath);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if(this.mBitmap != null){
			canvas.save();
			// Clipping before concat keeps the clip in drawable coordinates, so any part of the
			// transformed bitmap outside the bounds is cut off.
			canvas.clipRect(this.mBounds);
			canvas.concat(mDrawMatrix);
			canvas.drawBitmap(mBitmap, 0f, 0f, mPaint);
			canvas.restore();
		}
	}
	
	/**
	 * 必须在UI线程上进行。
	 * @param bitmap
	 */
	public void postDecodeImg(Bitmap bitmap, Rect newBounds){
		/*
		 * 如果bitmap是null，则代表decode过程中出现异常。
		 * 如果newBounds不相等了，则不能将其显示，这是因为在draw获取的bitmap
		 * 需要基于现在bounds的最新变换。
		 */
		this.mDecodeTask = null;
		// A null bitmap means decoding failed; the previous bitmap stays on screen.
		if(bitmap != null){
			if(!this.getBounds().equals(newBounds)){
				this.decodeImg();
			}else{
				this.mBitmap = bitmap;
				ImgUtils.updateDrawMatrixLocked(newBounds, this.mBitmap, this.mDrawMatrix);
				this.invalidateSelf();
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
		this.mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
