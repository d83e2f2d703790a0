package com.autonavi.dvr.rebuild.camera;

import android.graphics.Bitmap;
import android.media.Image;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Conversions of camera frames: NV21 to Bitmap, a YUV_420_888 Image to I420 or NV21 bytes, and
 * saving a Bitmap as JPEG.
 */
public class ImageUtil {
    /** colorFormat of getDataFromImage: planar Y, U, V. */
    public static final int COLOR_FORMAT_I420 = 1;
    /** colorFormat of getDataFromImage: Y, then interleaved V and U. */
    public static final int COLOR_FORMAT_NV21 = 2;

    /** Decodes an NV21 frame (BT.601) into an ARGB bitmap. */
    public static Bitmap yuvImage2Bitmap(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max((0xff & nv21[j * width + i]) - 16, 0);
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 262143);
    }

    /** Copies the three planes of a YUV_420_888 image into I420 or NV21 order. */
    public static byte[] getDataFromImage(Image image, int colorFormat) {
        int width = image.getCropRect().width();
        int height = image.getCropRect().height();
        int left = image.getCropRect().left;
        int top = image.getCropRect().top;
        Image.Plane[] planes = image.getPlanes();
        byte[] data = new byte[width * height * 3 / 2];
        for (int p = 0; p < planes.length; p++) {
            int shift = p == 0 ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;
            int offset;
            int step;
            if (p == 0) {
                offset = 0;
                step = 1;
            } else if (colorFormat == COLOR_FORMAT_I420) {
                offset = p == 1 ? width * height : width * height + w * h;
                step = 1;
            } else {
                offset = p == 1 ? width * height + 1 : width * height;
                step = 2;
            }
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int index = ((top >> shift) + row) * rowStride + ((left >> shift) + col) * pixelStride;
                    data[offset] = buffer.get(index);
                    offset += step;
                }
            }
        }
        return data;
    }

    /** Writes the bitmap to path as JPEG; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
