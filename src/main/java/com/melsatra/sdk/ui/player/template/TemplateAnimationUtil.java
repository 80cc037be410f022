/*
 * Builds the preset camera animation for each TemplateAnimationType from fixed keyframe and
 * interpolator tables. createAnimationState converts each authored keyframe before storing it: the
 * time ratio becomes milliseconds, the distance is scaled down and the yaw is reflected about 90
 * degrees. Each table of N keyframes is paired with a table of N-1 interpolators, one per segment,
 * as TemplateAnimation requires. The tables are static and shared, and getTemplateAnimation wraps
 * them in a new TemplateAnimation on each call.
 */
package com.melsatra.sdk.ui.player.template;

import android.view.animation.Interpolator;

import com.melsatra.sdk.ui.player.interpolation.LinearInterpolation;
import com.melsatra.sdk.ui.player.interpolation.QuarticEaseIn;
import com.melsatra.sdk.ui.player.interpolation.QuarticEaseInOut;
import com.melsatra.sdk.ui.player.interpolation.QuarticEaseOut;

public class TemplateAnimationUtil {

    public enum TemplateAnimationType {
        GROUP_PHOTO,
        SKY,
        FOOD,
        FACE_TO_FACE,
        ASTEROID_TO_AROUND,
        AROUND_TO_ASTERIOD,
        AROUND_TO_MAGICBALL,
        MULTI_PERSON_PHOTOGRAPH
    }

    /**
     * Every enum constant has a case, so a non-null type always yields an animation; a null type
     * throws NullPointerException at the switch.
     */
    public static TemplateAnimation getTemplateAnimation(TemplateAnimationType type) {
        TemplateAnimation templateAnimation = null;
        switch (type) {
            case ASTEROID_TO_AROUND :{
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_ASTEROID_TO_AROUND, INTERPOLATORS_ASTEROID_TO_AROUND);
                break;
            }
            case AROUND_TO_ASTERIOD :{
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_AROUND_TO_ASTERIOD, INTERPOLATORS_AROUND_TO_ASTERIOD);
                break;
            }
            case AROUND_TO_MAGICBALL :{
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_AROUND_TO_MAGICBALL, INTERPOLATORS_AROUND_TO_MAGICBALL);
                break;
            }
            case MULTI_PERSON_PHOTOGRAPH :{
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH, INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH);
                break;
            }
            case GROUP_PHOTO: {
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_GROUP_PHOTO, INTERPOLATORS_GROUP_PHOTO);
                break;
            }
            case FOOD: {
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_FOOD, INTERPOLATORS_FOOD);
                break;
            }
            case SKY: {
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_SKY, INTERPOLATORS_SKY);
                break;
            }
            case FACE_TO_FACE: {
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_FACE_TO_FACE, INTERPOLATORS_FACE_TO_FACE);
                break;
            }

        }
        return templateAnimation;
    }

    private static AnimationState createAnimationState(double fov, double zDistance, double yawDegree, double pitchDegree, double timeRatio) {
        final long timeBase = 9800;
        final double zDistanceParam = 0.8;

        // Multiplying by 0.8 and then dividing by 800 gives a net factor of 0.001, so 1000 becomes
        // 1.0 and 603 becomes 0.603.
        zDistance *= zDistanceParam;
        zDistance /= 800.0;

        // Reflects yaw about 90 degrees: 90 becomes 0, -90 becomes 180 and 450 becomes -360, so a
        // rising input yaw turns the stored yaw the other way.
        yawDegree = -(yawDegree - 90.0);

        // The ratio is a fraction of 9800 ms and the product is truncated: 0.229 gives 2244 ms and
        // 0.996 gives 9760 ms.
        long timeMs = (long) (timeBase * timeRatio);
        return new AnimationState(fov, zDistance, yawDegree, pitchDegree, timeMs);
    }

    /**
     * Six keyframes form five segments; the final segment keeps every value fixed, holding the
     * last pose from 9006 to 9760 ms.
     */
    private static AnimationState[] ANIMATIONSTATES_ASTEROID_TO_AROUND = new AnimationState[] {
            createAnimationState(137, 1000, -90, -90, 0),
            createAnimationState(137, 1000, 90, -90, 0.229),
            createAnimationState(75, 603, 90, 0, 0.5),
            createAnimationState(75, 603, 270, 0, 0.719),
            createAnimationState(75, 603, 450, 0, 0.919),
            createAnimationState(75, 603, 450, 0, 0.996)
    };

    private static AnimationState[] ANIMATIONSTATES_AROUND_TO_ASTERIOD = new AnimationState[] {
            createAnimationState(75, 603, 90, 0, 0),
            createAnimationState(75, 603, 450, 0, 0.7),
            createAnimationState(120, 1000, 450, -90, 0.996)
    };

    /**
     * The last keyframe at 0.81 ends this animation at 7938 ms, so getAnimationTotalTime reports
     * less than the 9800 ms base.
     */
    private static AnimationState[] ANIMATIONSTATES_AROUND_TO_MAGICBALL = new AnimationState[] {
            createAnimationState(75, 603, 90, 0, 0),
            createAnimationState(75, 603, 90, 0, 0.05),
            createAnimationState(75, 603, 450, 0, 0.71),
            createAnimationState(75, 1800, 90, 0, 0.81)
    };

    /**
     * After the first step, input yaw falls by 45 every 980 ms, which the reflection turns into
     * stored yaw rising from 0 to 360; the last step is 1470 ms long and ends at 9310 ms.
     */
    private static AnimationState[] ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH = new AnimationState[] {
            createAnimationState(75, 603, 90, 0, 0),
            createAnimationState(60, 603, 90, 0, 0.100),
            createAnimationState(60, 603, 45, 0, 0.200),
            createAnimationState(60, 603, 0, 0, 0.300),
            createAnimationState(60, 603, -45, 0, 0.400),
            createAnimationState(60, 603, -90, 0, 0.500),
            createAnimationState(60, 603, -135, 0, 0.600),
            createAnimationState(60, 603, -180, 0, 0.700),
            createAnimationState(60, 603, -225, 0, 0.800),
            createAnimationState(75, 603, -270, 0, 0.950)
    };

    /**
     * The first and last keyframes match in fov, distance and pitch, while yaw differs by exactly
     * 360 across the full 9800 ms.
     */
    private static AnimationState[] ANIMATIONSTATES_GROUP_PHOTO = new AnimationState[] {
            createAnimationState(95, 1140, 448.63, -17.32, 0),
            createAnimationState(154, 970, 594.77, -90, 0.65),
            createAnimationState(95, 1140, 808.63, -17.32, 1)
    };

    /**
     * The third time is a float literal; widened to double it is slightly below 0.7, so the
     * truncated time comes out at 6859 ms.
     */
    private static AnimationState[] ANIMATIONSTATES_FOOD = new AnimationState[] {
            createAnimationState(103, 1123, 73.58, -90, 0),
            createAnimationState(140.84, 1000, -30.7, -81.4, 0.35),
            createAnimationState(140.84, 1000, -166.32, -35.07, 0.7f),
            createAnimationState(103, 1123, -90, -286.43, 1)
    };

    private static AnimationState[] ANIMATIONSTATES_SKY = new AnimationState[] {
            createAnimationState(58, 1350, -7.61, 4.16, 0),
            createAnimationState(149, 940, 184.46, 87.86, 0.677),
            createAnimationState(58, 1350, 352.39, 4.16, 1),
    };

    /**
     * The first two keyframes differ only in time, so the camera stays still for the first 980 ms.
     */
    private static AnimationState[] ANIMATIONSTATES_FACE_TO_FACE = new AnimationState[] {
            createAnimationState(75, 603.33, 90, 0, 0),
            createAnimationState(75, 603.33, 90, 0, 0.1),
            createAnimationState(75, 603.33, 270, 0, 0.35),
            createAnimationState(137, 1000, 450, -90, 0.64),
            createAnimationState(75, 603.33, 450, 0, 1),
    };

    /**
     * One interpolator per segment, in segment order; each table here holds one entry fewer than
     * the keyframe table it is paired with in getTemplateAnimation.
     */
    private static Interpolator[] INTERPOLATORS_ASTEROID_TO_AROUND = new Interpolator[] {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation(),
    };

    private static Interpolator[] INTERPOLATORS_AROUND_TO_ASTERIOD = new Interpolator[] {
            new LinearInterpolation(),
            new QuarticEaseInOut()
    };

    private static Interpolator[] INTERPOLATORS_AROUND_TO_MAGICBALL = new Interpolator[] {
            new LinearInterpolation(),
            new LinearInterpolation(),
            new QuarticEaseInOut()
    };

    private static Interpolator[] INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH = new Interpolator[] {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut()
    };

    private static Interpolator[] INTERPOLATORS_GROUP_PHOTO = new Interpolator[] {
            new QuarticEaseOut(),
            new QuarticEaseInOut()
    };

    private static Interpolator[] INTERPOLATORS_FOOD = new Interpolator[] {
            new QuarticEaseOut(),
            new QuarticEaseIn(),
            new LinearInterpolation()
    };

    private static Interpolator[] INTERPOLATORS_SKY = new Interpolator[] {
            new QuarticEaseOut(),
            new QuarticEaseInOut()
    };

    private static Interpolator[] INTERPOLATORS_FACE_TO_FACE = new Interpolator[] {
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation(),
    };
}
