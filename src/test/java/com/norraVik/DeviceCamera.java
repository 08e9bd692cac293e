package com.norraVik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * A device's back camera: a picture it takes is a JPEG of its picture size showing the scene in front of it
 * ({@link #scene}), as the camera hardware delivers it. Tests that use the camera name this shadow in their
 * {@code @Config(shadows = ...)} and call {@link #install()}.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /** The colour of what the camera looks at. */
    public static int scene = Color.rgb(40, 160, 90);

    @RealObject
    private Camera camera;

    /** The device has one back-facing camera. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.drawColor(scene);
            Paint light = new Paint();
            light.setColor(Color.WHITE);
            canvas.drawCircle(size.width / 2f, size.height / 2f, Math.min(size.width, size.height) / 4f, light);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
