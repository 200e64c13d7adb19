/*
 * Runs a camera preview on a SurfaceView whose holder callbacks own the camera's life: it opens
 * when the surface appears and is released when the surface goes. Switching cameras repeats that
 * release and open by hand. The capture, flash, switch and focus handlers share the single Camera
 * field, and each checks it for null because a failed open leaves it empty. A captured JPEG is
 * written to the app's cache directory and its path is passed to the profile form, which also
 * finishes the host activity.
 */
package com.garmelia.rapidlove.Rapidlove.camera.Fragments;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.camera.Adapters.CameraGalleryAdapter;
import com.garmelia.rapidlove.Utils.helpers.CameraGrid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a new profile photo: the camera's preview under a grid, with flash, switch camera and
 * tap to focus. The picture is saved to a file and handed to the profile form.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * Every view field is filled by ButterKnife.bind in onCreateView and is null before it.
     */
    @BindView(R.id.masking)
    CameraGrid cameraGrid;
    @BindView(R.id.panel_take_photo)
    View takePhotoPanel;
    @BindView(R.id.takepicture)
    Button takePicture;
    @BindView(R.id.flashBtn)
    ImageView flashBtn;
    @BindView(R.id.change)
    ImageView changeBtn;
    @BindView(R.id.focus_index)
    View focusIndex;
    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;

    /**
     * Null whenever no camera is held: before the surface exists, after a release, or after a
     * failed open.
     */
    private Camera mCamera;
    /**
     * The id the next open uses; it survives the release and reopen of a switch, so the chosen
     * side is kept.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The wanted flash state, kept apart from the camera so it can be applied again to each newly
     * opened one.
     */
    private boolean mFlashOn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ButterKnife.bind(this, view);

        surfaceView.getHolder().addCallback(this);
        takePicture.setOnClickListener(v -> {
            if (mCamera != null) {
                // Disabled so a second tap cannot start another capture while one is running; it
                // is enabled again only if saving fails.
                takePicture.setEnabled(false);
                // Only the last callback, which receives the JPEG bytes, is given; the shutter and
                // raw callbacks are null.
                mCamera.takePicture(null, null, (data, camera) -> savePicture(data));
            }
        });
        flashBtn.setOnClickListener(v -> {
            mFlashOn = !mFlashOn;
            applyFlash();
        });
        changeBtn.setOnClickListener(v -> {
            // With one camera the button does nothing. Otherwise the id flips, for example BACK
            // becomes FRONT, and the old camera is released before the other is opened, since the
            // one field holds a single camera.
            if (Camera.getNumberOfCameras() > 1) {
                mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                releaseCamera();
                openCamera(surfaceView.getHolder());
            }
        });
        surfaceView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && mCamera != null) {
                // Centers the focus marker on the tap: with a 100-pixel-wide marker and a tap at x
                // = 300, setX gets 250.
                focusIndex.setX(event.getX() - focusIndex.getWidth() / 2f);
                focusIndex.setY(event.getY() - focusIndex.getHeight() / 2f);
                focusIndex.setVisibility(View.VISIBLE);
                // The marker is hidden when autofocus reports back, whether or not it succeeded.
                mCamera.autoFocus((success, camera) -> focusIndex.setVisibility(View.INVISIBLE));
            }
            // Returning true consumes every event, including DOWN, which is what makes the
            // following UP reach this listener.
            return true;
        });
        return view;
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            // A camera that is busy or missing makes open throw, and a refused display makes
            // setPreviewDisplay throw. Either way the catch releases whatever was opened and
            // leaves mCamera null, so the handlers skip.
            mCamera = Camera.open(mCameraId);
            mCamera.setPreviewDisplay(holder);
            // A freshly opened camera has its own default parameters, so the wanted flash mode is
            // set again on each open.
            applyFlash();
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
        }
    }

    private void applyFlash() {
        // The button's look follows the wanted state even with no camera open: fully opaque when
        // on, half transparent when off.
        flashBtn.setAlpha(mFlashOn ? 1f : 0.5f);
        if (mCamera != null && mCamera.getParameters().getSupportedFlashModes() != null) { // a camera without flash refuses any flash mode
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    private void savePicture(byte[] data) {
        // The current milliseconds in the name give each shot its own file in the cache directory.
        File file = new File(getActivity().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // On a write failure the button comes back for another try and no path is handed on.
            takePicture.setEnabled(true);
            return;
        }
        // Reached only after try-with-resources has closed the stream, so the file is complete
        // when the form gets its path.
        CameraGalleryAdapter.openEditProfile(getActivity(), file.getAbsolutePath());
    }

    private void releaseCamera() {
        // Does nothing when no camera is held, so both the failed-open path and surface
        // destruction can call it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
