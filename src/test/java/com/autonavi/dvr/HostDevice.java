package com.autonavi.dvr;

import android.content.ContentResolver;
import android.hardware.camera2.CameraCharacteristics;
import android.location.LocationManager;
import android.location.provider.ProviderProperties;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import static org.robolectric.shadow.api.Shadow.extract;

/**
 * The host's device behaviour where Robolectric's differs from a phone's, active for every test
 * and the start command (registered in src/test/resources/robolectric.properties): the secure
 * setting mock_location reads "0" as on a device with mock locations off; the location service
 * refuses test providers to an app that isn't the chosen mock-location app; the back camera "0"
 * exists for camera2 and camera1 hands the app a small real JPEG.
 */
public final class HostDevice {

    private HostDevice() {
    }

    @Implements(Settings.Secure.class)
    public static class Secure extends ShadowSettings.ShadowSecure {

        @Implementation
        protected static String getString(ContentResolver cr, String name) {
            return deviceValue(name, ShadowSettings.ShadowSecure.getString(cr, name));
        }

        @Implementation
        protected static String getStringForUser(ContentResolver cr, String name, int userHandle) {
            return deviceValue(name, ShadowSettings.ShadowSecure.getStringForUser(cr, name, userHandle));
        }

        private static String deviceValue(String name, String value) {
            return value == null && Settings.Secure.ALLOW_MOCK_LOCATION.equals(name) ? "0" : value;
        }
    }

    /** A device refuses mock-location calls (OP_MOCK_LOCATION not allowed) with SecurityException. */
    @Implements(LocationManager.class)
    public static class Location extends ShadowLocationManager {

        @Implementation
        protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
                boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
                boolean supportsBearing, int powerRequirement, int accuracy) {
            throw refused();
        }

        @Implementation
        protected void addTestProvider(String provider, ProviderProperties properties) {
            throw refused();
        }

        @Implementation
        protected void setTestProviderEnabled(String provider, boolean enabled) {
            throw refused();
        }

        private static SecurityException refused() {
            return new SecurityException("com.autonavi.dvr is not the selected mock location app");
        }
    }

    @Implements(android.hardware.camera2.CameraManager.class)
    public static class Camera2Manager extends ShadowCameraManager {

        @Implementation
        @Override
        protected String[] getCameraIdList() throws android.hardware.camera2.CameraAccessException {
            backCamera();
            return super.getCameraIdList();
        }

        @Implementation
        @Override
        protected CameraCharacteristics getCameraCharacteristics(String cameraId) {
            backCamera();
            return super.getCameraCharacteristics(cameraId);
        }

        private void backCamera() {
            try {
                super.getCameraCharacteristics("0");
            } catch (IllegalArgumentException absent) {
                CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
                ShadowCameraCharacteristics shadow = extract(back);
                shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
                shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
                addCamera("0", back);
            }
        }
    }

    @Implements(android.hardware.Camera.class)
    public static class Camera1 extends ShadowCamera {

        private static byte[] jpeg;

        @RealObject
        private android.hardware.Camera camera;

        @Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback jpegCallback) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpegCallback != null) {
                jpegCallback.onPictureTaken(picture(), camera);
            }
        }

        /** A small real JPEG: a road-grey frame with a lighter sky. */
        static synchronized byte[] picture() {
            if (jpeg == null) {
                BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x9EC9E8));
                g.fillRect(0, 0, 160, 60);
                g.setColor(new Color(0x5A5A5A));
                g.fillRect(0, 60, 160, 60);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "jpg", out);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                jpeg = out.toByteArray();
            }
            return jpeg.clone();
        }
    }
}
