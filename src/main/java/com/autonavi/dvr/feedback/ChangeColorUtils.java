/*
 * Replaces pixels whose color is near a target, but only where a weighted blend of the pixel with
 * its neighbors is also near it, so a matching pixel among differently colored neighbors can keep
 * its color. changeColor copies the bitmap's pixels into an array and runs the cheap
 * isSimilarColor test on each one. It calls convolution only for pixels that pass, and convolution
 * uses getIndexByCoordinator, mul and add to blend RGB channels. The source bitmap is only read,
 * and a new ARGB_8888 bitmap is returned.
 */
package com.autonavi.dvr.feedback;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Description:背景图色值转换工具
 * <p>
 */

public class ChangeColorUtils {

    /**
     * 基础波(3*3)
     */
    public static final double[][] SIMPLE_BASE_WAVE = {
            {0.0, 0.2, 0.0},
            {0.0, 0.6, 0.2},
            {0.0, 0.0, 0.0}
    };
    public static final double[][] SINGLE_WAVE = {
            {1.0}
    };

    /**
     * 图片色值转换（依照背景色值T1，求某画面区域的关联背景色值T）
     * @param bitmap 完整图片
     * @param backgroundColor32 要转换的色值
     * @param waves 空间向量(奇数阶)：单位1：水平方向，即多个依次盖在左边；单位2：垂直方向，即多个依次盖到上方；
     * @param toleranceAlpha 相似色容差【0-*】
     */
    public Bitmap changeColor(Bitmap bitmap, int backgroundColor32, int replaceColor, int toleranceAlpha, double[][] waves) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetR = Color.red(backgroundColor32);
        int targetG = Color.green(backgroundColor32);
        int targetB = Color.blue(backgroundColor32);
        int[] pixels = new int[width * height];
        int[] newPixels = new int[pixels.length];
        // pixels is never written, so convolution always sees original colors even after earlier
        // entries in newPixels were replaced.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            newPixels[i] = pixels[i];
            boolean b = isSimilarColor(pixels[i], targetR, targetG, targetB, toleranceAlpha);
            if(b){
                int resultColor32 = convolution(pixels, waves, width, i);
                b = isSimilarColor(resultColor32, targetR, targetG, targetB, toleranceAlpha);
                if (b) {
                    newPixels[i] = replaceColor;
                }
            }
        }
        return Bitmap.createBitmap(newPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 比较色值相似度（容差）
     * @param colorValue 画面某像素点色值（ARGB）
     * @param toleranceAlpha 相似色容差【0-*】
     */
    private boolean isSimilarColor(int colorValue, int targetR, int targetG, int targetB, int toleranceAlpha) {
        int colorR = Color.red(colorValue);
        int colorG = Color.green(colorValue);
        int colorB = Color.blue(colorValue);
        // Each channel must differ by strictly less than the tolerance, and alpha is ignored, so 0
        // matches nothing and 1 matches only the exact RGB.
        return (Math.abs(colorR - targetR) < toleranceAlpha)&&(Math.abs(colorG - targetG)<toleranceAlpha)&&(Math.abs(colorB - targetB)<toleranceAlpha);
    }

    /**
     * （1）由坐标位置找到像素点对应的一维索引位置
     *
     */
    private int getIndexByCoordinator(int x, int y, int rangeWidth) {
        if (x < 0 || y < 0) {
            throw new IllegalArgumentException("坐标不能为负数");
        }
        // convolution drops negative coordinates before calling, so this exception is not reached
        // from within the class. The index is row-major: x 5, y 2 and width 100 give 205.
        return x + y * rangeWidth;
    }

    /**
     * (1).加权卷积
     * @param waves 空间向量
     * @param targetIndex 目标像素点
     * @param pixels 全色值数组
     * @return 关联色值
     */
    private int convolution(int[] pixels, double[][] waves, int rangeWidth, int targetIndex) {

        // For SINGLE_WAVE both halves are 0 and the only cell is the center, so the result is the
        // pixel itself and changeColor's second test repeats the first.
        int width = waves[0].length; // 卷积部分一边, 如3*3 = 3 ，5*5 =5
        int height = waves.length;
        int rangeHeight = pixels.length / rangeWidth;
        int widthHalf = width >> 1;// 半边
        int heightHalf = height >> 1;

        int rangeX = targetIndex % rangeWidth;
        int rangeY = targetIndex / rangeWidth;
        // bypass starts as the center weight, and the loop skips the center. It adds the weight of
        // each neighbor outside the image, so at an edge the pixel stands in for its missing
        // neighbors.
        double bypass = waves[widthHalf][heightHalf];

        int convolutionColor = 0;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // waves is indexed [x][y], so the first index is horizontal. In SIMPLE_BASE_WAVE,
                // [0][1] is the left neighbor, [1][2] is the pixel below and [1][1] is the pixel
                // itself.
                int wavePointX = rangeX - (widthHalf - x);
                int wavePointY = rangeY - (heightHalf - y);
                //向量中的权重
                double currentWeight = waves[x][y];
                if ((currentWeight == 0)
                        || ((wavePointX == rangeX) && (wavePointY == rangeY))//当前位置
                ) {
                    continue;
                }
                if ((wavePointX < 0)
                        || (wavePointY < 0)
                        || (wavePointX >= rangeWidth)
                        || (wavePointY >= rangeHeight)
                ) {
                    // For a pixel in column 0 the left neighbor falls outside, so bypass becomes
                    // 0.6 + 0.2 = 0.8 and the result is 0.8 of the pixel plus 0.2 of the pixel
                    // below.
                    bypass += currentWeight; // 涡旋补偿
                    continue;
                }

                int indexTemp = getIndexByCoordinator(wavePointX, wavePointY, rangeWidth);

                convolutionColor = add(convolutionColor, mul(pixels[indexTemp], currentWeight));
            }
        }

        return add(convolutionColor, mul(pixels[targetIndex], bypass));
    }


    private int mul(int color, double x) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Each channel is truncated toward zero and alpha is set to 255; for example, red 255
        // times 0.2 gives 51.
        return Color.rgb((int) (r * x), (int) (g * x), (int) (b * x));
    }

    private int add(int... colors) {
        int r = 0;
        int g = 0;
        int b = 0;
        for (int color : colors) {
            r += Color.red(color);
            g += Color.green(color);
            b += Color.blue(color);
        }

        // Color.rgb packs the sums without clamping, so channels stay within 0 to 255 only while
        // the weights total at most 1, as SIMPLE_BASE_WAVE's 0.2 + 0.6 + 0.2 do.
        return Color.rgb(r, g, b);
    }


}
