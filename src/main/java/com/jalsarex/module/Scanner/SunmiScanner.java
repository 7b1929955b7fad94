/*
 * Scans barcodes on Sunmi devices by feeding camera preview frames to the Sunmi ImageScanner
 * engine. _open() registers the SurfaceView callbacks. surfaceCreated then opens the camera,
 * surfaceChanged configures and starts the preview with the frame and autofocus callbacks, and
 * surfaceDestroyed releases the camera. A frame starts a background decode only when no earlier
 * decode is still marked running. A non-empty result closes the scanner and goes to the listener.
 * Autofocus reruns 500 ms after each attempt while the camera exists and the scanner is open.
 */
package com.jalsarex.module.Scanner;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalsarex.module.Debug;
import com.jalsarex.module.Sunmi.FinderView;
import com.jalsarex.module.Sunmi.SoundUtils;
import com.sunmi.scan.Image;
import com.sunmi.scan.ImageScanner;
import com.sunmi.scan.Symbol;

import nz.co.telsanix.R;

public class SunmiScanner extends BaseScanner implements SurfaceHolder.Callback
{
    private static final long VIBRATE_DURATION = 200L;
    private boolean vibrate;

    // 相机扫描的图像引擎
    private ImageScanner scanner;
    private SurfaceView surface_view;// 显示图像的SurfaceView
    private FinderView finder_view;// 显示在图像上的自定义扫描框

    private SurfaceHolder mHolder;// SurfaceView的控制器
    private Camera mCamera;// 相机

    // 声音震动
    SoundUtils soundUtils;
    private Handler autoFocusHandler;
    private AsyncDecode asyncDecode;

    /**
     * Counts decodes that found at least one symbol over this scanner's lifetime; it is
     * incremented on the background thread.
     */
    public int decode_count = 0;

    public SunmiScanner(Activity activity) {
        super(activity);
    }

    @Override
    protected void _setContentView() {
        activity.setContentView(R.layout.summi_scanner);
        view = activity.findViewById(R.id.sunmi_scanenr);
    }

    @Override
    protected void _open() {
        surface_view = (SurfaceView) view.findViewById(R.id.surface_view);
        finder_view =  (FinderView) view.findViewById(R.id.finder_view);
        mHolder = surface_view.getHolder();
        // Preview frames are pushed into the surface by the camera, not drawn by the app.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Opening the camera and starting the preview happen in the surface callbacks below, not
        // here.
        mHolder.addCallback(this);
        // scanner engine configuration
        scanner = new ImageScanner();
        scanner.setConfig(0, 256, 2);
        scanner.setConfig(0, 257, 2);
        scanner.setConfig(0, 512, 0);
        scanner.setConfig(0, 513, 0);
        scanner.setConfig(57, 0, 0);
        // Created on the thread that calls _open, so focus retries are posted back to that thread.
        autoFocusHandler = new Handler();
    }

    @Override
    protected void _close() {
        // Only the preview stops here; the camera stays held until surfaceDestroyed releases it.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface there is nothing to restart.
        if (mHolder.getSurface() == null) {
            return;
        }
        try {
            // The preview must be stopped before its size and display target change.
            mCamera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Fixed 800x480 preview; each frame reads this size back from the parameters.
            parameters.setPreviewSize(800, 480);
            mCamera.setParameters(parameters);
            // Rotates only the on-screen display by 90 degrees; frame data keep the camera's
            // orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void lightSwitch()
    {
        // Flips between torch and off; any other mode, such as auto, switches to torch.
        Camera.Parameters parameters  = mCamera.getParameters();
        Debug.log(parameters.getFlashMode(), "flash_mode");
        // A camera without a flash has no flash mode, and there is no light to switch.
        if (parameters.getFlashMode() == null) return;
        switch (parameters.getFlashMode())
        {
            case Camera.Parameters.FLASH_MODE_TORCH:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            default:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        mCamera.setParameters(parameters);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If the camera is busy or absent, mCamera stays null and the listener hears of it.
            mCamera = Camera.open();
        } catch (Exception e) {
            mCamera = null;
            scannerListener.onError("Camera is not available");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The frame callback is cleared before release so no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * 用于接收相机中的图像数据，每一帧图像都会被回调过来，比如data是一张图片的像素数据
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // A new decode starts only when none exists or the last one reports stopped; other
            // frames are dropped.
            if (asyncDecode == null || asyncDecode.isStoped()) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Y800 is 8-bit grayscale, read from the leading luminance bytes of the frame.
                Image barcode = new Image(size.width, size.height, "Y800");
                // Height and width are passed swapped to match the 90-degree display rotation,
                // while the image keeps the camera's own width and height.
                Rect rect = finder_view.getScanImageRect(size.height, size.width);
                // Limits decoding to the finder rectangle.
                barcode.setCrop(rect.top, rect.left, rect.height(), rect.width());
                barcode.setData(data);
                asyncDecode = new AsyncDecode();
                asyncDecode.execute(barcode);
        }

        }
    };


    /**
     * Runs one engine scan off the UI thread and delivers the result back on it.
     */
    private class AsyncDecode extends AsyncTask<Image, Void, Void> {

        /**
         * Starts true, so a task that has been created but not yet begun counts as stopped.
         */
        private boolean stoped = true;
        private String decodeContent;

        @Override
        protected Void doInBackground(Image... params) {
            stoped = false;
            StringBuilder sb = new StringBuilder();
            Image barcode = params[0];
            long start = System.currentTimeMillis();
            int result = scanner.scanImage(barcode);
            long end = System.currentTimeMillis();
            if (result != 0) {
                decode_count++;
                sb.append("计数: " + String.valueOf(decode_count) + ", 耗时: " + String.valueOf(end - start) + " ms \n");
                // When several symbols are found, the text of the last one is kept.
                for (Symbol sym : scanner.getResults()) {
                    sb.append("[ " + sym.getSymbolName()+" ]: " + sym.getResult() + "\n");
                    decodeContent = sym.getResult();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            stoped = true;
            // A frame with no result leaves the scanner running for the next frame.
            if (decodeContent == null || decodeContent.equals("")) {
                return;
            }
            // Ignores results that finish after the scanner was closed.
            if(!isOpen()){
                return;
            }
            close();
            scannerListener.onScanComplete(decodeContent);
        }

        public boolean isStoped() {
            return stoped;
        }
    }

    // 自动聚焦
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus 500 ms after each attempt, whether or not it succeeded.
            autoFocusHandler.postDelayed(doAutoFocus, 500);
        }
    };

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // surfaceDestroyed sets mCamera to null, and close() stops the preview; either stops
            // the focus loop here.
            if (mCamera != null && autoFocusCallback != null && isOpen()) {
                mCamera.autoFocus(autoFocusCallback);
            }
        }
    };


    private void initBeepSound() {
        if (soundUtils == null) {
            soundUtils = new SoundUtils(this.activity, 2);
            soundUtils.putSound(0, R.raw.beep);
        }
    }

    private void playBeepSoundAndVibrate() {
        if (soundUtils != null) {
            soundUtils.playSound(0, 0);
        }
    }
}
