/*
 * Binds the camera fragment's views: the constructor looks up each view by id in the given root
 * and stores it in the matching field of the fragment, and unbind clears those same fields so the
 * views are no longer referenced once the fragment's view is gone.
 */
package com.garmelia.rapidlove.Rapidlove.camera.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Utils.helpers.CameraGrid;

public class CameraFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it becomes null after unbind, which is how a second unbind is
   * detected.
   */
  private CameraFragment target;

  @UiThread
  public CameraFragment_ViewBinding(CameraFragment target, View source) {
    this.target = target;

    // The findRequired calls throw if an id is missing from the layout or the view has the wrong
    // type, so a layout change fails here rather than at first use.
    target.cameraGrid = Utils.findRequiredViewAsType(source, R.id.masking, "field 'cameraGrid'", CameraGrid.class);
    target.takePhotoPanel = Utils.findRequiredView(source, R.id.panel_take_photo, "field 'takePhotoPanel'");
    target.takePicture = Utils.findRequiredViewAsType(source, R.id.takepicture, "field 'takePicture'", Button.class);
    target.flashBtn = Utils.findRequiredViewAsType(source, R.id.flashBtn, "field 'flashBtn'", ImageView.class);
    target.changeBtn = Utils.findRequiredViewAsType(source, R.id.change, "field 'changeBtn'", ImageView.class);
    target.focusIndex = Utils.findRequiredView(source, R.id.focus_index, "field 'focusIndex'");
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", SurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraFragment target = this.target;
    // Unbind may run only once; a second call fails because the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraGrid = null;
    target.takePhotoPanel = null;
    target.takePicture = null;
    target.flashBtn = null;
    target.changeBtn = null;
    target.focusIndex = null;
    target.surfaceView = null;
  }
}
