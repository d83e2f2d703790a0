/*
 * Animation curve that rises steeply and then eases out, scaled so that an input of 1 maps to 1.
 */
package unnamed;

import android.view.animation.Interpolator;

public class ViscousFluidInterpolator implements Interpolator {
    private static final float scale = 8.0F;
    /**
     * Both constants are derived from viscousFluid(1) at class load. Since normalization is its
     * reciprocal, normalization * viscousFluid(1) is 1, and the offset only absorbs float
     * rounding.
     */
    private static final float normalization = 1.0F / viscousFluid(1.0F);
    private static final float offset = 1.0F - normalization * viscousFluid(1.0F);

    private static float viscousFluid(float x) {
        x *= 8.0F;
        return x < 1.0F ? x - (1.0F - (float)Math.exp((double)(-x))) : 0.36787945F + 0.63212055F * (1.0F - (float)Math.exp((double)(1.0F - x)));
    }

    @Override
    public float getInterpolation(float input) {
        float interpolated = normalization * viscousFluid(input);
        // An input of 0 gives 0 from viscousFluid, so the offset is skipped and the curve starts
        // exactly at 0.
        if(interpolated > 0) {
            interpolated += offset;
        }

        return interpolated;
    }
}
