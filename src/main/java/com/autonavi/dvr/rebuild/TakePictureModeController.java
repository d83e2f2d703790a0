/*
 * Switches the camera between taking full pictures and grabbing preview frames according to speed,
 * with hysteresis between the two thresholds. Above 6.9 the camera switches to preview at once.
 * Switching back to pictures needs a speed below 5.6, more than 20 s since entering preview, and
 * more than three such calls in a row. Each switch is reported through ISwitchTakeMode and
 * announced by a voice prompt limited to once per 60 s per direction. initTakePictureMode must be
 * called first, since while takeMode is null onSpeedChange does nothing.
 */
package com.autonavi.dvr.rebuild;

import android.content.Context;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.R;
import com.autonavi.dvr.manager.MediaPlayManager;
import com.autonavi.dvr.rebuild.camera.CameraManager;

/**
 * 根据速度在拍照片模式和预览取图模式之间切换
 */
public class TakePictureModeController {

	private static final Logger log = Logger.getLogger(TakePictureModeController.class.getSimpleName());
	//开始拍照片速度
	private static double TAKE_PICTURE_SPEED = 5.6;
	
	//切换到预览模式的速度
	private static double PREVIEW_SPEED = 6.9;
	
	//连续低速次数超过该值才切换到拍照片模式
	private static int SWITCH_DELAY = 3;
	//切换到拍照片模式，进入预览模式20s才可以进入拍照片模式
	private static long PREVIEW_DELAY = 20 * 1000;
	//同一提示音的最短播放间隔
	private static long AUDIO_PLAY_DELAY = 60 * 1000;
		
	private final MediaPlayManager mediaPlay;
	
	/**
	 * A value of -1 means the matching prompt has never played; otherwise it holds the time in
	 * milliseconds of its last play.
	 */
	long switchToPreviewTime = -1;
	long switchToTakePictureTime = -1;
	/**
	 * Time preview mode was last entered, which starts the 20 s wait before pictures can resume.
	 */
	long enterPreviewTime = -1;
	
	private ISwitchTakeMode switchTakeMode;
	private CameraManager.TakePictureMode takeMode;
	
	public TakePictureModeController(Context context,ISwitchTakeMode switchTakeMode){
		this.mediaPlay = MediaPlayManager.getInstance(context);
		this.switchTakeMode = switchTakeMode;
	}
	
	//初始化拍照片模式
	public void initTakePictureMode() {
		this.takeMode = CameraManager.TakePictureMode.TAKE_PICTURE;
	}
	
	/**
	 * Counts consecutive qualifying low-speed calls, and any other call resets it. With
	 * SWITCH_DELAY at 3, the fourth qualifying call switches modes.
	 */
	int previewSecond = 0;
	
	public void onSpeedChange(double speed){
		if(takeMode == CameraManager.TakePictureMode.TAKE_PICTURE){
			if(speed > PREVIEW_SPEED){
				takeMode = CameraManager.TakePictureMode.PREVIEW;
				switchTakeMode.setTakeMode(CameraManager.TakePictureMode.PREVIEW);
				enterPreviewTime = System.currentTimeMillis();
				log.i("切换成预览取图片模式 speed : " + speed);
				// The voice prompt plays at most once per 60 s. switchToPreviewTime changes only
				// when it plays; the 20 s preview wait counts from enterPreviewTime.
				if(switchToPreviewTime == -1
						|| (System.currentTimeMillis()-switchToPreviewTime) > AUDIO_PLAY_DELAY){
					mediaPlay.toStartPlay(R.raw.exit_high_definition);
					switchToPreviewTime = System.currentTimeMillis();
				}
			}
		}else if(takeMode == CameraManager.TakePictureMode.PREVIEW){
			
			// Both conditions must hold. A slow call inside the first 20 s of preview resets the
			// counter rather than advancing it.
			if(speed < TAKE_PICTURE_SPEED 
					&& System.currentTimeMillis() - enterPreviewTime > PREVIEW_DELAY){
				previewSecond++;
				if(previewSecond > SWITCH_DELAY){
					takeMode = CameraManager.TakePictureMode.TAKE_PICTURE;
					switchTakeMode.setTakeMode(CameraManager.TakePictureMode.TAKE_PICTURE);
					log.i("切换成拍照片模式 speed : " + speed);
					if(switchToTakePictureTime == -1
							|| System.currentTimeMillis() - switchToTakePictureTime > AUDIO_PLAY_DELAY){
						mediaPlay.toStartPlay(R.raw.high_definition);
						switchToTakePictureTime = System.currentTimeMillis();
					}
					previewSecond = 0;
				}
			}else{
				previewSecond = 0;
			}
		
		}
	}

	/**
	 * Implemented by the camera side so it can apply each mode change the controller decides.
	 */
	public static interface ISwitchTakeMode{
		public void setTakeMode(CameraManager.TakePictureMode takeMode);
	}
	
}
