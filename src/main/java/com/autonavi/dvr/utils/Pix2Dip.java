/*
 * Converts between dp and px by screen density, and loads, scales, measures, compresses and saves
 * bitmaps. Resource loads go through CEApplication.mContext, so that context must be set before
 * they run. Size checks measure a bitmap by encoding it to JPEG. The two compressBitmap methods
 * either lower JPEG quality or downscale by a sample size worked out against 480 by 800.
 */
package com.autonavi.dvr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.components.CEApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Pix2Dip {

    private static final Logger log = Logger.getLogger("Pix2Dip");

    /**
     * dip转pix
     *
     * @param dipValue
     * @return
     */
    public static int dip2px(Context mContext, float dipValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: 15 dp at density 1.5 is
        // 22.5, plus 0.5 is 23.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * pix转dip
     *
     * @param pxValue
     * @return
     */
    public static int px2dip(Context mContext, float pxValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // The same rounding in the other direction: 25 px at density 1.5 is 16.67, plus 0.5
        // truncates to 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * @param mResID
     * @return
     */
    public static BitmapDrawable getBitmap(int mResID) {
        InputStream is;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888, so
        // transparent areas come out opaque.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;// 设置图片可以被回收
        opt.inInputShareable = true;
        is = CEApplication.mContext.getResources().openRawResource(mResID);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            // The stream is closed once decoding is done; a close failure is only printed.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapDrawable mBmpDrawable = new BitmapDrawable(CEApplication.mContext.getResources(), bitmap);

        return mBmpDrawable;
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     *
     * @param res
     * @return
     */
    public static Bitmap readBitMap(int res) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = CEApplication.mContext.getResources().openRawResource(res);
        // The finally block closes the stream even if decoding throws.
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * * 根据路径获得突破并压缩返回bitmap用于显示
     *
     * @param filePath
     * @return
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不加载bitmap到内存中
        options.inJustDecodeBounds = true;
        // The first pass only fills outWidth and outHeight. The second pass decodes pixels with
        // the sample size, so the full-size image is never held in memory.
        BitmapFactory.decodeFile(filePath, options);

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;

    }

    /**
     * 计算图片的缩放值
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 1080 by 1920 image against 480 by 800 gives a height ratio of round(2.4) = 2
        // and a width ratio of round(2.25) = 2, so the result is 2. The smaller of the two rounded
        // ratios is the one kept.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    public static int calculateInSampleSize(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int inSampleSize = 1;
        // 不加载bitmap到内存中
        options.inJustDecodeBounds = true;
        // Only bounds are read here. If the file cannot be decoded, outWidth and outHeight are -1,
        // the branch is skipped and 1 is returned.
        BitmapFactory.decodeFile(filePath, options);
        // 图片原始尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int hightScale = Math.round((float) height / reqHeight);
            int widthScale = Math.round((float) width / reqWidth);
            // Keeps the smaller of the two rounded ratios, as the Options overload does.
            inSampleSize = (hightScale > widthScale ? widthScale : hightScale);
        }
        return inSampleSize;
    }

    /**
     * 获取图片大小(单位：kb)
     *
     * @param bitmap
     * @return
     */
    public static long getSizeOfBitmap(Bitmap bitmap) {
        long start = System.currentTimeMillis();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Size is measured by a full JPEG encode at quality 100, so each call costs a compression.
        // Integer division floors to whole KB, so anything under 1024 bytes reports 0.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        long length = baos.toByteArray().length / 1024;
        if (Logger.DBG) {
            log.i("length:" + length + " , time:" + (System.currentTimeMillis() - start));
        }
        return length;
    }

    /**
     * 压缩图片的大小
     *
     * @param bitmap
     * @param size   需要压缩的大小
     * @return
     */
    public static byte[] compressBitmap(Bitmap bitmap, byte[] bmbytes, float size) {
        // 压缩bitmap
        if (bitmap == null) {
            return null;
        }
        // This early check uses whole KB from a quality-100 encode, while the loop below compares
        // fractional KB at lower qualities. When the bitmap is small enough, bmbytes is returned
        // exactly as given.
        if (getSizeOfBitmap(bitmap) <= size) {
            return bmbytes;
        }
        int quality = 60;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Each pass lowers quality by 5 and re-encodes into the reset buffer, so the qualities
        // tried are 60, 55 and so on down to 5.
        while ((output.toByteArray().length / 1024.0f) > size) {
            quality -= 5;
            output.reset();
            if (quality > 0) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            } else {
                break;
            }
            log.i("------质量--------" + (output.toByteArray().length / 1024.0f));
        }
        return output.toByteArray();
    }

    /**
     * 压缩图片的大小
     *
     * @param bitmap
     * @param size     需要压缩的大小
     * @param filePath 文件路径
     * @return
     */
    public static Bitmap compressBitmap(Bitmap bitmap, float size, String filePath) {
        if (bitmap == null) {
            return null;
        }
        if (getSizeOfBitmap(bitmap) <= size) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 避免模糊，不去加载bitmap
        options.inJustDecodeBounds = true;
        // Bounds come from the file at filePath, not from bitmap, and the sample size is then
        // applied to bitmap's own width and height. For example, a 1080 by 1920 file gives 2,
        // which halves a bitmap of that size to 540 by 960.
        BitmapFactory.decodeFile(filePath, options);
        int be = calculateInSampleSize(options, 480, 800);
        int newWidth = bitmap.getWidth() / be;
        int newHeight = bitmap.getHeight() / be;
        // extractThumbnail scales and center-crops the bitmap to the requested size.
        return ThumbnailUtils.extractThumbnail(bitmap, newWidth, newHeight);
    }

    /***
     * 图片的缩放方法
     *
     * @param bitmap    ：源图片资源
     * @param newWidth  ：缩放后宽度
     * @param newHeight ：缩放后高度
     * @return
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth,
                                   double newHeight) {

        // 获取图片的宽和高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();

        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
                (int) height, matrix, true);

        return bitmapNew;

    }


    /**
     * bytes转bitmap
     *
     * @param bytes
     * @return
     */
    public static Bitmap Bytes2Bimap(byte[] bytes) {
        // Empty input returns null; otherwise BitmapFactory returns null for bytes it cannot
        // decode.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }

    public static byte[] bitmap2Bytes(Bitmap bmp) {
        long start = System.currentTimeMillis();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the output; the elapsed time is
        // logged at error level on every call.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        //存储压缩后图片
        byte[] result;
        result = output.toByteArray();
        log.e("bitmap2Bytes:" + (System.currentTimeMillis() - start));
        return result;
    }

    /**
     * 将字节数组保存为文件
     *
     * @param bytes 要写入的数据
     * @param path  要存储到的文件路径
     */
    public static File saveFileFromBytes(byte[] bytes, String path) {
        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(fileOutputStream);
            // Closing bos in finally flushes buffered bytes into the file and closes the
            // underlying stream. The File is returned even when writing failed, so its existence
            // does not prove the write succeeded.
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            if (Logger.DBG) {
                log.e("Exception", e);
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (Logger.DBG) {
                        log.e("IOException", e);
                    }
                }
            }
        }
        return file;
    }

    /***
     * 将bitmap以文件的形式保存至本地
     * @param filepath：生成图片存放的路径
     * @param bitmap：Bitmap
     */
    public static void saveBitmap(String filepath, Bitmap bitmap) {

        File file = new File(filepath);

        if (file.exists()) {
            // Any existing file is removed first; the PNG encoder ignores the quality of 90.
            file.delete();
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();

            out.close();

        } catch (IOException e) {

            e.printStackTrace();

        }
    }

}
