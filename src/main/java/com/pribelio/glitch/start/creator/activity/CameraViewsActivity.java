/*
 * Holds the camera only while the screen is in the foreground: onResume opens it and starts the
 * preview, and onPause stops any recording and then releases it. The preview needs both the camera
 * and a valid surface, so whichever of onResume and surfaceCreated comes second starts it. A
 * record tap unlocks the camera to a MediaRecorder that writes a timestamped MP4. releaseRecorder
 * locks the camera back afterwards. Whether recorder is null is the recording state that onClick
 * tests.
 */
package com.pribelio.glitch.start.creator.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.glitch.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * Records a video with sound from the back camera: a preview and one record / stop button. Each
 * recording is an MP4 in the app's output folder (where My Studio and the picker list videos),
 * handed to the media scanner when it stops. The home screen opens it once the camera and
 * microphone are allowed; back closes it, stopping a recording first.
 */
public class CameraViewsActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private SurfaceHolder holder;
    private TextView btnRecord;
    /**
     * Null while the screen is paused or after opening failed.
     */
    private Camera camera;
    /**
     * Non-null exactly while a recording runs.
     */
    private MediaRecorder recorder;
    /**
     * Path of the current or last recording; stopRecording reads it to scan or delete the file.
     */
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_views);
        holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
        holder.addCallback(this);
        btnRecord = findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns the first back-facing camera, or null when there is none, and
            // throws when the camera is busy or not allowed.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Without a camera nothing on this screen can work, so it closes with a message.
        if (camera == null) {
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Turns the preview 90 degrees so it shows upright in portrait.
        camera.setDisplayOrientation(90);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording must end before the camera is released, because the recorder is holding the
        // unlocked camera.
        stopRecording();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // Runs from both onResume and surfaceCreated. The call that comes first, without a camera
        // or without a valid surface, returns here, and the later call starts the preview.
        if (camera == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Nothing is needed here, because onPause already releases the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        // Back only finishes; onPause then stops a recording that is still running.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (recorder != null) {
            stopRecording();
        } else if (camera != null) {
            startRecording();
        }
    }

    private void startRecording() {
        File folder = new File(Environment.getExternalStorageDirectory(), AppContextHolder.folderName);
        folder.mkdirs();
        // Locale.US keeps the digits of the name ASCII whatever the device language.
        String name = "video_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".mp4";
        outputPath = new File(folder, name).getPath();
        // The preview size is read while this process still holds the camera locked, and the same
        // size is used for the video.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The recorder can use the camera only after it is unlocked from this process.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then size and encoders,
        // then output file, before prepare. Calling these out of order throws
        // IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoSize(size.width, size.height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Marks the file as rotated 90 degrees so that players show it upright, like the preview.
        recorder.setOrientationHint(90);
        recorder.setOutputFile(outputPath);
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
            btnRecord.setText(R.string.camera_stop);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is freed and the camera is locked back, so the button reads
            // Record again.
            releaseRecorder();
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
            // The media scanner adds the new file to the media store so that other apps can list
            // it.
            MediaScannerConnection.scanFile(this, new String[]{outputPath}, new String[]{"video/mp4"}, null);
        } catch (RuntimeException e) {
            // stopped before any frame was written: there is no video to keep
            new File(outputPath).delete();
        }
        releaseRecorder();
    }

    /** Back to the ready state: the camera ours again, the button reading Record. */
    private void releaseRecorder() {
        // The recorder is released first, and only then does lock() take the camera back.
        recorder.release();
        recorder = null;
        camera.lock();
        btnRecord.setText(R.string.camera_record);
    }
}
