/*
 * Drives the scan loop between the camera, a decode worker thread and the activity. The camera
 * hands one preview frame to the worker, which decodes it and replies here with success or
 * failure; failure asks for the next frame, success stops the loop and passes the result on. A
 * parallel loop repeats autofocus. state gates every step: PREVIEW keeps both loops running,
 * SUCCESS holds them until a restart, and DONE ends them for good.
 */
package com.zxing.android.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lannoria.rendara.module.device.CaptureActivity;
import com.zxing.android.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: preview frames are decoded on a worker thread until one holds a code, which goes
 * to CaptureActivity.handleDecode. Message 8 (CaptureActivity.restartPreviewAfterDelay) starts
 * scanning again.
 */
public class CaptureActivityHandler extends Handler {
    public static final int RESTART_PREVIEW = 8;
    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;

    private enum State {PREVIEW, SUCCESS, DONE}

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        this.cameraManager = activity.getCameraManager();
        final MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats given, only QR codes are searched for.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? java.util.Collections.singletonList(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Decoding runs on its own looper thread so that work on a frame stays off the thread this
        // handler serves.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != DECODE) {
                    return;
                }
                Result result = null;
                try {
                    // msg.arg1 and msg.arg2 carry the frame's width and height, and msg.obj
                    // carries its bytes, as requestPreviewFrame sends them.
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                            cameraManager.buildLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2))));
                } catch (ReaderException | IllegalArgumentException e) {
                    // no code in this frame
                } finally {
                    // Resetting after every frame clears the reader's saved state before the next
                    // attempt.
                    reader.reset();
                }
                Message reply = result == null ? Message.obtain(CaptureActivityHandler.this, DECODE_FAILED)
                        : Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED, result);
                reply.sendToTarget();
            }
        };
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and begin the first
        // scan.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    // The camera sends AUTO_FOCUS back after a delay, so re-requesting here
                    // repeats focusing for as long as scanning lasts.
                    cameraManager.requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                if (state == State.PREVIEW) {
                    // Leaving PREVIEW first means late replies and focus messages stop their
                    // loops, so the result is delivered once.
                    state = State.SUCCESS;
                    activity.handleDecode((Result) message.obj, null);
                }
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    // The preview callback is one-shot, so each failed frame must ask for the next
                    // one.
                    cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
        }
    }

    private void restartPreviewAndDecode() {
        // The guard means a restart during an active scan starts no second frame loop.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            cameraManager.requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    public void quitSynchronously() {
        // DONE makes every branch of handleMessage a no-op for anything still in flight.
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // The wait is capped at 500 ms so closing cannot hang on a slow decode.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Clearing queued messages keeps any that were already posted from acting after shutdown.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
        removeMessages(RESTART_PREVIEW);
    }
}
