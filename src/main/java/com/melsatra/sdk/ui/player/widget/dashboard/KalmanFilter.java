package com.melsatra.sdk.ui.player.widget.dashboard;

/**
 * One-dimensional constant-velocity Kalman filter the dashboard smooths each GPS coordinate with
 * (latitude, longitude, height). State is position and velocity; timeStep is the prediction step
 * in seconds and processNoise the standard deviation of the unmodelled acceleration. setState seeds
 * the state, update folds in a measured position with its standard deviation, predict advances one
 * step with a known acceleration.
 */
public class KalmanFilter {

    private final double mT;
    private final double mT2d2;

    // process noise covariance Q = n^2 * [[t^4/4, t^3/2], [t^3/2, t^2]]
    private final double mQa;
    private final double mQb;
    private final double mQd;

    // state x = [position, velocity]
    private double mPosition;
    private double mVelocity;

    // error covariance P = [[a, b], [c, d]]
    private double mPa;
    private double mPb;
    private double mPc;
    private double mPd;

    public KalmanFilter(double timeStep, double processNoise) {
        mT = timeStep;
        double t2 = timeStep * timeStep;
        mT2d2 = t2 / 2.0;
        double n2 = processNoise * processNoise;
        mQa = n2 * t2 * t2 / 4.0;
        mQb = n2 * t2 * timeStep / 2.0;
        mQd = n2 * t2;
        mPa = mQa;
        mPb = mQb;
        mPc = mQb;
        mPd = mQd;
    }

    public void setState(double position, double velocity, double noise) {
        mPosition = position;
        mVelocity = velocity;
        double n2 = noise * noise;
        double t2 = mT * mT;
        mPa = n2 * t2 * t2 / 4.0;
        mPb = n2 * t2 * mT / 2.0;
        mPc = mPb;
        mPd = n2 * t2;
    }

    public void update(double position, double noise) {
        double r = noise * noise;
        double innovation = position - mPosition;
        double s = mPa + r;
        double ka = mPa / s;
        double kb = mPc / s;
        mPosition += ka * innovation;
        mVelocity += kb * innovation;
        double pa = mPa - ka * mPa;
        double pb = mPb - ka * mPb;
        double pc = mPc - kb * mPa;
        double pd = mPd - kb * mPb;
        mPa = pa;
        mPb = pb;
        mPc = pc;
        mPd = pd;
    }

    public void predict(double acceleration) {
        mPosition += mVelocity * mT + acceleration * mT2d2;
        mVelocity += acceleration * mT;
        // P = F P F' + Q, F = [[1, t], [0, 1]]
        double pa = mPa + mT * (mPb + mPc) + mT * mT * mPd;
        double pb = mPb + mT * mPd;
        double pc = mPc + mT * mPd;
        mPa = pa + mQa;
        mPb = pb + mQb;
        mPc = pc + mQb;
        mPd = mPd + mQd;
    }

    public double getPosition() {
        return mPosition;
    }
}
