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
    /** A card held in the middle of the camera's view (nine tenths of its shorter side), or null. */
    public static Bitmap card;

    @RealObject
    private Camera camera;

    /** The device has one back-facing camera. */
    public static void install() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90; // a phone's back sensor lies across the screen
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The lens focuses at once and reports it on the main thread. */
    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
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
            if (card != null) {
                int w = Math.min(size.width, size.height) * 9 / 10, h = w * card.getHeight() / card.getWidth();
                canvas.drawBitmap(card, null, new android.graphics.Rect((size.width - w) / 2, (size.height - h) / 2, (size.width + w) / 2, (size.height + h) / 2), null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
