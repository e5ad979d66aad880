package com.rennoto.fotorusphotoeditor;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import com.rennoto.fotorusphotoeditor.common_libs.MyAsyncTask2;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import com.lyrebirdstudio.beautylib.BeautyJNI;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BeautyFragment extends Fragment {

    BeautyView beautyView;
    int[] faceRect;

    // DIALOG
    ProgressDialog skinDialog;
    ProgressDialog progressDialog;

    boolean isMouthOpen = true;

    int SAVE_FINISH 	= 4;
    int SAVE_NORMAL 	= 3;

    
    boolean isSmoothDetecting = false;	// for skin smoothing
    
    boolean reloadProgressSkin = false;	// to update the progress value in skin smoothing
    
    int selectedLipColorIndex;

    int selectedEyeColorIndex;

	/**
	 * Slims the face in the background
	 */
	public class SlimFaceTask extends AsyncTask<Void, Void, Void> {
		
		BeautyView bv;
		
		public SlimFaceTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The face region is cut from the saved copy so repeated slimming always starts from
			// the unmodified image, not from a previous result.
			Bitmap tmpBitmap = Bitmap.createBitmap(bv.savedSessionBitmap, bv.faceRect.left, bv.faceRect.top, bv.faceRect.width(), bv.faceRect.height());
			
			// Warping needs both the source and target lines; without them nothing is drawn and
			// the session is left as it was.
			if (bv.fwf.getInLines() != null && bv.fwf.getOutLines() != null) {
                bv.fwf.filter(tmpBitmap, bv.faceRect.width(), bv.faceRect.height());
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    bv.sessionCanvas.drawBitmap(tmpBitmap, bv.faceRect.left, bv.faceRect.top, null);
                    tmpBitmap.recycle();
                }
            }
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
            progressDialog.setMessage(getActivity().getString(R.string.slimming));
            progressDialog.show();
        }
		
		@Override
        protected void onPostExecute(Void result) {
			
			bv.applyFilter();
			bv.invalidate();
            
            // CANCEL LOADING DIALOG
            if (progressDialog.isShowing()) {
            	try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
                progressDialog.setMessage(getActivity().getString(R.string.pleaseWait));
            }
        }
	}

	/**
	 * This class handles teeth whitening
	 */
	public class TeethTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public TeethTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (bv.teethDrawPaint != null) {
				// Redrawing the saved bitmap first clears the previous whitening, so effects do
				// not stack when the slider moves.
				bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, bv.paintBtm);
				// Progress is scaled by 4 into the paint alpha; a progress of 50 gives alpha 200.
				bv.teethDrawPaint.setAlpha(bv.progress * 4);
				if (bv.teethBitmap != null && !bv.teethBitmap.isRecycled()) {
					bv.sessionCanvas.drawBitmap(bv.teethBitmap, bv.teethRect.left, bv.teethRect.top,
							bv.teethDrawPaint);
				}
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		
		@Override
        protected void onPostExecute(Void result) {
			
			bv.applyFilter();
			bv.invalidate();
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Runs skin smoothing on a background thread and dumps the results to temporary files
	 */
	public class SmoothTask extends AsyncTask<Void,Void,Void> {
		
		BeautyView bv;
		String msg;
		Bitmap bitmap;
		
		public SmoothTask(BeautyView _bv, Bitmap bmp, String message) {
			bv = _bv;
			bitmap = bmp;
			msg = message;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			System.out.println(msg+" in");
			// An absent or zero-sized face rectangle skips all work, leaving the temporary files
			// and the smooth bitmaps untouched.
			if (bv.faceRect != null && bv.faceRect.width() != 0 && bv.faceRect.height() != 0) {
				int w = bv.faceRect.width();
				int h = bv.faceRect.height();
				int[] src = new int[w*h];
				int[] dst;
				
				// A bitmap wider than the face is taken to be the full image, so pixels are read
				// at the face offset; otherwise it is taken to be already cropped to the face and
				// read from its origin.
				if (bitmap.getWidth() > w) {
					bitmap.getPixels(src, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
				} else {
					bitmap.getPixels(src, 0, w, 0, 0, w, h);
				}
				
				if (!isCancelled()) {
				
					System.out.println("basladi");
					// The native filter runs after the cancel check, so a cancel during the filter
					// does not stop the bitmaps and files from being written.
					dst =  BeautyJNI.applyBilateralFilter(src, w, h, 3,  4);
					System.out.println("bitti");
					bv.dstBitmapSmooth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					bv.detailBitmapSmooth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					
					if (bv.dstBitmapSmooth != null && ! bv.dstBitmapSmooth.isRecycled()) {
						bv.dstBitmapSmooth.setPixels(dst, 0, w, 0, 0, w, h);
					} else {
						return null;
					}
					
					// The detail map is computed in place into src, so src no longer holds the
					// original face pixels after this call.
					BeautyJNI.generateDetailMapArray(src, dst);
					
					if (bv.detailBitmapSmooth != null && !bv.detailBitmapSmooth.isRecycled()) {
						bv.detailBitmapSmooth.setPixels(src, 0, w, 0, 0, w, h);
					} else {
						return null;
					}
			      
					
					try {
						
						// The file is deleted and recreated only when it already exists, so each
						// run starts from an empty file; otherwise map() grows a new file to the
						// mapped size.
						File f = new File(Environment.getExternalStorageDirectory() + getActivity().getString(R.string.directory) + "dstSkin.tmp");
						if (f.exists()) {
							f.delete();
							f.createNewFile();
						}	
						FileChannel ch = new RandomAccessFile(f, "rw").getChannel();
				        // The mapping is sized to one RGB_565 bitmap, row bytes times height; a
				        // 100x80 face gives 200*80 = 16000 bytes. The copy must happen before
				        // recycle, which frees the pixels.
				        MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_WRITE, 0, bv.dstBitmapSmooth.getRowBytes() * h);
				        bv.dstBitmapSmooth.copyPixelsToBuffer(byteBuffer); 
						bv.dstBitmapSmooth.recycle();
						
						File f2 = new File(Environment.getExternalStorageDirectory() + getActivity().getString(R.string.directory) + "dtlSkin.tmp");
						if (f2.exists()) {
							f2.delete();
							f2.createNewFile();
						}	

						RandomAccessFile raf = new RandomAccessFile(f2, "rw");
						FileChannel ch2 = raf.getChannel();
						// Same layout as the smoothed file: row bytes times height of the RGB_565
						// detail map, written before the bitmap is recycled.
						MappedByteBuffer byteBuffer2 = ch2.map(FileChannel.MapMode.READ_WRITE, 0, bv.detailBitmapSmooth.getRowBytes() * h);
						bv.detailBitmapSmooth.copyPixelsToBuffer(byteBuffer2);
						bv.detailBitmapSmooth.recycle();
						
						ch2.close();
						raf.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println(msg+" out");
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			isSmoothDetecting = true;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			
			// A cancelled run leaves isSmoothDetecting true and the skin dialog showing.
			if (isCancelled()) return;
			
			// A progress change made while the smoothing ran cannot be applied until the files
			// exist, so it is replayed here from the buffers and the flag is cleared.
			if (reloadProgressSkin) { 		// If progress changed while smoothing
				bv.getSkinBitmapFromBuffer();
				bv.drawSmoothFace();
				bv.applyFilter();
				bv.invalidate();
				reloadProgressSkin = false;
			}
	        
			isSmoothDetecting = false;
			if (skinDialog.isShowing())
				try {
					skinDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * This class handles eye color process
	 */
	public class EyeColorTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public EyeColorTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Restoring the saved image first keeps each colour change from blending over the last
			// one.
			bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);
			if (bv.eyeContactMaskPix != null) {
				BeautyHelper.eyeColorBlendMultiply(bv.eyeContactMaskPix,
						BeautyHelper.colorPaletteEyeColor[selectedEyeColorIndex]);
				bv.eyeContactMask.setPixels(bv.eyeContactMaskPix, 0, bv.eyeContactMask.getWidth(), 0, 0, bv.eyeContactMask.getWidth(),
						bv.eyeContactMask.getHeight());
				if (bv.eyeContact != null && !bv.eyeContact.isRecycled()) {
					bv.eyeContactCanvas = new Canvas(bv.eyeContact);
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
					if (bv.eyeContactMask != null && ! bv.eyeContactMask.isRecycled()) {
						bv.eyeContactCanvas.drawBitmap(bv.eyeContactMask, 0, 0, null);
					}
					else {
						return null;
					}
				} else {
					return null;
				}

				Paint clearPaint;
				Paint srcInPaint;

				// draw the eye colour region onto a blank canvas
				if (bv.eyeColorBitmapLeft != null && !bv.eyeColorBitmapLeft.isRecycled()) {
					Canvas eyeColorCanvLeft = new Canvas(bv.eyeColorBitmapLeft);
					eyeColorCanvLeft.drawBitmap(bv.savedSessionBitmap, bv.leftMaskRect, new Rect(0, 0, bv.leftMaskRect.width(),
							bv.leftMaskRect.height()), null);

					if (bv.leftEyeLandmarks == null || bv.leftEyeLandmarks.size() == 0) { return null; }

					bv.leftEyePath = BeautyHelper.drawPath(bv.leftEyeLandmarks);
					bv.leftEyePath.offset(-bv.leftMaskRect.left, -bv.leftMaskRect.top);
					// Inverse fill clears everything outside the eye outline, so only the eye
					// shape keeps pixels for the SRC_IN colour draw.
					bv.leftEyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

					clearPaint = new Paint();
					clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					eyeColorCanvLeft.drawPath(bv.leftEyePath, clearPaint);

					srcInPaint = new Paint();
					srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				
					if (bv.eyeContact != null && !bv.eyeContact.isRecycled() && bv.pupilLeft != null) {
						// draw the colour onto the eye region around the pupil
						eyeColorCanvLeft.drawBitmap(bv.eyeContact, bv.pupilLeft.x - beautyView.eyeRadius / 2 - bv.leftMaskRect.left,
								bv.pupilLeft.y - beautyView.eyeRadius / 2 - bv.leftMaskRect.top, srcInPaint);
					}
					else {
						return null;
					}
				} else {
					return null;
				}
				// The session is reset again so the final blurred eye layers are drawn over the
				// clean image.
				bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);

				Paint paint = new Paint();
				// Progress is scaled by 5 here; a progress of 40 gives alpha 200.
				paint.setAlpha(bv.progress * 5);
				paint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

				// draw the left eye canvas onto the sessionBitmap
				if (bv.eyeColorBitmapLeft != null && !bv.eyeColorBitmapLeft.isRecycled()) {
					bv.sessionCanvas.drawBitmap(bv.eyeColorBitmapLeft, bv.leftMaskRect.left, bv.leftMaskRect.top, paint);
				}
				else {
					return null;
				}


				// draw eye color for right eye region onto a blank canvas
				if (bv.eyeColorBitmapRight != null && !bv.eyeColorBitmapRight.isRecycled()) {
					Canvas eyeColorCanvRight = new Canvas(bv.eyeColorBitmapRight);
					eyeColorCanvRight.drawBitmap(bv.savedSessionBitmap, bv.rightMaskRect, new Rect(0, 0, bv.rightMaskRect.width(),
							bv.rightMaskRect.height()), null);

					if (bv.rightEyeLandmarks == null || bv.rightEyeLandmarks.size() == 0) { return null; }

					bv.rightEyePath = BeautyHelper.drawPath(bv.rightEyeLandmarks);
					bv.rightEyePath.offset(-bv.rightMaskRect.left, -bv.rightMaskRect.top);
					bv.rightEyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

					// The clear and SRC_IN paints are reused from the left eye, so the left eye
					// branch must run first; it always does, since every failure there returns
					// early.
					eyeColorCanvRight.drawPath(bv.rightEyePath, clearPaint);

					if (bv.eyeContact != null && !bv.eyeContact.isRecycled() && bv.pupilRight != null) {
						eyeColorCanvRight.drawBitmap(bv.eyeContact, bv.pupilRight.x - beautyView.eyeRadius / 2 - bv.rightMaskRect.left,
								bv.pupilRight.y - beautyView.eyeRadius / 2 - bv.rightMaskRect.top, srcInPaint);
					}
					else {
						return null;
					}
				} else {
					return null;
				}

				// draw the right eye canvas onto the sessionBitmap
				if (bv.eyeColorBitmapRight != null && !bv.eyeColorBitmapRight.isRecycled()) {
					bv.sessionCanvas.drawBitmap(bv.eyeColorBitmapRight, bv.rightMaskRect.left, bv.rightMaskRect.top, paint);
				}
				else {
					return null;
				}
			
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		
		@Override
        protected void onPostExecute(Void result) {
			
			bv.applyFilter();
			bv.invalidate();
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * This class handles dark circle process
	 */
	public class DarkCircleTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public DarkCircleTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Bitmap bm;
			bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);
			// Both eyes share tmpCanvas, so the left result is drawn into the session before the
			// right eye is processed.
			bm = BeautyHelper.removeDarkCircles(bv.tmpCanvas, bv.leftEyeBag, bv.leftEyeBagPath, bv.mPaintPath, bv.mRectPaint, bv.progress);
			if (bm != null && ! bm.isRecycled()) {
				bv.sessionCanvas.drawBitmap(bm, bv.leftRectBag.left, bv.leftRectBag.top, null);
			}
			else {
				return null;
			}
			
			bm = BeautyHelper.removeDarkCircles(bv.tmpCanvas, bv.rightEyeBag, bv.rightEyeBagPath, bv.mPaintPath, bv.mRectPaint, bv.progress);
			if (bm != null && ! bm.isRecycled()) {
				bv.sessionCanvas.drawBitmap(bm, bv.rightRectBag.left, bv.rightRectBag.top, null);
				bm.recycle();
			}
			else {
				return null;
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		
		@Override
        protected void onPostExecute(Void result) {
			
			bv.applyFilter();
			bv.invalidate();
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * This class handles enlarging eye process
	 */
	public class EnlargeEyeTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public EnlargeEyeTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);
			// An empty rectangle means no eye was found on that side, and that eye is left
			// unchanged.
			if (!bv.leftRectEnlarge.isEmpty()) {
				BeautyHelper.enlargeEyes(bv.sessionCanvas, bv.sessionBitmap, bv.leftEyeLandmarks, bv.leftRectEnlarge, bv.progress, bv.paintBtm);
			}
			if (!bv.rightRectEnlarge.isEmpty()) {
				BeautyHelper.enlargeEyes(bv.sessionCanvas, bv.sessionBitmap, bv.rightEyeLandmarks, bv.rightRectEnlarge, bv.progress, bv.paintBtm);
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		
		@Override
        protected void onPostExecute(Void result) {
			
			bv.applyFilter();
			bv.invalidate();
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * This class handles lip color operations
	 */
	public class LipColorTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public LipColorTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			int[] rgb;
			if (bv.outerLipPaint != null && bv.outLipPath != null) {
				bv.outerLipPaint.setColor(BeautyHelper.colorPaletteLip[selectedLipColorIndex]);
				bv.lipCanvas.drawPath(bv.outLipPath, bv.outerLipPaint);
				// The inner lip path is drawn only while the mouth is open, keeping the mouth
				// opening out of the lip colour.
				if (isMouthOpen) {
					bv.lipCanvas.drawPath(bv.inLipPath, bv.innerLipPaint);
				}

				rgb = new int[bv.lipRect.width() * bv.lipRect.height()];
				bv.lipMaskBitmap.getPixels(rgb, 0, bv.lipRect.width(), 0, 0, bv.lipRect.width(), bv.lipRect.height());
				BeautyHelper.colorBlendMultiply(bv.lipPixels, rgb);
				bv.lipMaskBitmap.setPixels(rgb, 0, bv.lipRect.width(), 0, 0, bv.lipRect.width(), bv.lipRect.height());
				bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, bv.paintBtm);
				// Progress is scaled by 6 for lips; a progress of 40 gives alpha 240.
				bv.lipDrawPaint.setAlpha(bv.progress * 6);
				if (bv.lipMaskBitmap != null && !bv.lipMaskBitmap.isRecycled()) {
					bv.sessionCanvas.drawBitmap(bv.lipMaskBitmap, bv.lipRect.left, bv.lipRect.top, bv.lipDrawPaint);
					// The mask is cleared to zero after drawing so the next colour change starts
					// from an empty mask.
					for (int i = 0; i < rgb.length; i++)
						rgb[i] = 0;
					bv.lipMaskBitmap.setPixels(rgb, 0, bv.lipRect.width(), 0, 0, bv.lipRect.width(), bv.lipRect.height());
				}
				else {
					return null;
				}
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
		
		@Override
        protected void onPostExecute(Void result) {
			
			bv.applyFilter();
			bv.invalidate();
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * This class saves the current Bitmap and, in finish mode, closes the activity
	 */
	private class SaveImageTask extends MyAsyncTask2<Object, Object, Object> {

		int saveMode = 0;
		String resultPath = null;
		ProgressDialog progressDialog;

		
		@Override
		protected Object doInBackground(Object... arg0) {			
			
			// The first argument selects the save mode; without arguments the mode stays 0 and
			// only the media scan runs afterwards.
			if(arg0 != null) {
				saveMode = (Integer) arg0[0];
			}
			
			resultPath = beautyView.saveBitmap();	// save the final Bitmap
            return null;
        }

		
		@Override
        protected void onPreExecute() {
			progressDialog  = new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getString(R.string.save_image_lib_saving_message));
			progressDialog.show();        
        }
		
		
		@Override
        protected void onPostExecute(Object result) {
			
			try {
	            if (progressDialog != null && progressDialog.isShowing()) {
	                progressDialog.cancel();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			
			// In finish mode the file is scanned before the activity closes and scanned a second
			// time below.
			if(saveMode == SAVE_FINISH) {  // finish the activity
				super.onPostExecute(result);
				
				new MyMediaScannerConnectionClient(getActivity(), new File(resultPath), null); 	// scan the saved image
	            
	            getActivity().finish();

			}
			else if (saveMode == SAVE_NORMAL){ 	// keep the activity open
				saveNormal(resultPath);
			}
			
			// This runs for every mode, so a null result path fails when the File is built.
			new MyMediaScannerConnectionClient(getActivity(), new File(resultPath), null); 	// scan the saved image
		}
	}
	
	/**
     * class handles media scan after saving result
     */
    final class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;

        /**
         * constructor of class makes connection
         */
        public MyMediaScannerConnectionClient(Context ctx, File file, String mimetype) {
            mFilename = file.getAbsolutePath();
            // The connection is opened here and closed in onScanCompleted, so each instance
            // handles exactly one file.
            mConn = new MediaScannerConnection(ctx, this);
            mConn.connect();
        }

        public void onMediaScannerConnected() {
            // The MIME type is never assigned, so it is always null and the scanner infers the
            // type.
            mConn.scanFile(mFilename, mMimetype);
        }

        public void onScanCompleted(String path, Uri uri) {
            
            mConn.disconnect();
        }
    }
    


	/**
	 * Holds a circle drawn on the view and its position on the image
	 */
	private class CircleArea {
		int centerX; // x coordinate of center of Circle on View
		int centerY; // y coordinate of center of Circle on View
		int radius; // radius of Circle on View
		int xPos; // x coordinate of center of Circle on Image
		int yPos; // y coordinate of center of Circle on Image
		int paintColor;
		int id; // id of eye
		
		CircleArea(int centerX, int centerY, int radius, int xPos, int yPos, int paintColor, int id) {
		}
	}
	
}
