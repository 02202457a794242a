/*
 * Detects falls and long stillness from accelerometer and gyroscope readings and notifies
 * registered listeners. The accelerometer path keeps a running average of acceleration magnitude
 * over a ring buffer; a low average together with a low reading marks a possible free fall, and
 * the readings that follow decide whether onFalling fires. The gyroscope path sums the angle
 * turned over a sliding window of just over 0.7 s and fires onFalling when any axis turns by 3.28
 * rad or more. Any reading more than 1 m/s² away from 10 restarts a timer that fires onMotionless
 * when it expires. start registers the sensors and arms the timer; stop unregisters them and
 * cancels it.
 */
package com.quabevel.mandown;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ManDownFunctionality implements SensorEventListener {
    /**
     * Window size of the running average; the second constructor sets it to 2 for its own
     * instance only.
     */
    private int vecNum = 26;
    private SensorManager sensorManager;
    private double ax, ay, az;	// these are the acceleration in x,y and z axis
    /**
     * Magnitude of the latest acceleration reading; oldAcc holds the previous one.
     */
    private double newAcc;
    private double oldAcc = 0;
    /**
     * Ring buffer of the last vecNum magnitudes, written at index; average is their mean and is
     * updated step by step.
     */
    private double accVector[];
    /**
     * Angle in radians turned about each axis within the gyroscope window.
     */
    private double angularX270, angularY270, angularZ270;
    private double average;
    /**
     * Nanosecond gaps between accelerometer readings, kept in step with accVector; timeAcc holds
     * their sum.
     */
    private long timeVector[];
    private boolean hasGyro;
    private int index = 0;
    private int isMaxPeak = 0;
    /**
     * Counts readings since a possible free fall was flagged; past 30, the candidate is dropped.
     */
    private int impactMode = 0;
    private Timer timerMotionLess = null;
    private TimerTask timerTaskMotionLess = null;
    private List<ManDownListener> listeners = new ArrayList<ManDownListener>();
    private boolean couldBeImpact = false;
    /**
     * Gyroscope samples and their time gaps in arrival order, so the oldest can be subtracted when
     * the window slides.
     */
    private LinkedList<Float> gyrX270 = new LinkedList<Float>();
    private LinkedList<Float> gyrY270 = new LinkedList<Float>();
    private LinkedList<Float> gyrZ270 = new LinkedList<Float>();
    private LinkedList<Long> time270 = new LinkedList<Long>();
    private boolean startGyro = false;
    private long timestampForGyro, time, timeStampForAcc = 0;
    private double timeAcc = 0;
    /**
     * Milliseconds without noticeable movement before onMotionless fires.
     */
    private long timeMotionless;
    {
        // average starts equal to vecNum, and initAccelerometerStaticVectors fills every slot with
        // it, so the mean begins at that value (26 by default), well above the free-fall limit of
        // 3.
        average = vecNum;
    }
    /**
     * Uses a 26-sample window and a motionless time of 900000 ms (15 minutes).
     */
    public ManDownFunctionality(Context ctx) throws InvalidParameterException, Exception {

        if (!checkForSensors(ctx)) {
            throw new Exception("Sensors does not exist on this device");

        }
        if (ctx == null) {
            throw new InvalidParameterException("context shoud no be null");
        }
        initAccelerometerStaticVectors();
        timeMotionless = 900000L;
        this.sensorManager =
                (SensorManager) ctx.getSystemService(ctx.SENSOR_SERVICE);
    }

    /**
     * Sets both the window and average to 2 before the buffer is filled, so the buffer is sized
     * from the new window.
     */
    public ManDownFunctionality(Context ctx, long miliTime, int sensitivity) throws InvalidParameterException, Exception {
        if (!checkForSensors(ctx)) {
            throw new Exception("Sensors does not exist on this device");
        }
        if (ctx == null) {
            throw new InvalidParameterException("context shoud no be null");
        }
        if (miliTime > 36000000L) {
            throw new InvalidParameterException("The time parameters should not exceed 36000000 miliseconds (10 hours)");
        }
        vecNum = 2;
        average = vecNum;
        initAccelerometerStaticVectors();
        timeMotionless = miliTime;
        this.sensorManager =
                (SensorManager) ctx.getSystemService(ctx.SENSOR_SERVICE);
    }

    /**
     * Only the accelerometer feature is checked; the gyroscope is optional and is detected when
     * start registers it.
     */
    private boolean checkForSensors(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    private void initAccelerometerStaticVectors() {

        accVector = new double[vecNum];
        timeVector = new long[vecNum];
        for (int i = 0; i < vecNum; i++) {
            accVector[i] = this.average;// no fall
            timeVector[i] = 0L;
        }
    }

    /**
     * hasGyro records whether the gyroscope registration succeeded; without it, gyroscope events
     * are ignored.
     */
    public void start() {
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        hasGyro = sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_GAME);
        scheduleMotionless();
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            computeAcceleration(event);
        } else if (hasGyro && event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            computeGyroscope(event);
        }
    }

    private void computeAcceleration(SensorEvent evt) {
        ax = evt.values[0];
        ay = evt.values[1];
        az = evt.values[2];
        newAcc = Math.abs(Math.sqrt(ax * ax + ay * ay + az * az)); //| G | approximately
        // deviation from an approximate gravity of 10
        double g = Math.abs(Math.abs(Math.sqrt(ax * ax + ay * ay + az * az)) - 10.0);
        // An exact repeat of the previous magnitude is skipped entirely, so it neither restarts
        // the timer nor moves the buffer.
        if (Double.compare(newAcc, this.oldAcc) == 0) {
            return;
        }
        // noticeable movement restarts the motionless timer
        if (g > 1) {
            scheduleMotionless();
        }
        if (!couldBeImpact) {
            if (average < 3 && newAcc < 3) {// if free fall motion detected by the average (free fall condition)
                this.couldBeImpact = true; // then you raise a flag signalling that a dangerous impact could be present
                impactMode = 0;
            } else {
                // Running-mean update example: with a window of 26 and an average of 9.8,
                // replacing a stored 9.8 with a new 0.2 gives 9.8 - 9.8/26 + 0.2/26 ≈ 9.43.
                try {
                    //you update the average for the new and oldest acceleration value
                    average -= accVector[index] / vecNum;
                    average += newAcc / vecNum;
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e("ManDown Exception", e.toString());
                }
            }
            // you save the movement in a static vector

            accVector[index] = newAcc;

            //and you provide the time to the time vector which provides the time when the sensor updates itself
            if (timeStampForAcc != 0) {
                // Removes the gap stored in this slot from timeAcc and adds the new one; the first
                // reading after a reset only records its timestamp.
                timeAcc = timeAcc - timeVector[index] + Math.abs(evt.timestamp - timeStampForAcc);
                timeVector[index] = Math.abs(evt.timestamp - timeStampForAcc);
            }
            timeStampForAcc = evt.timestamp;
            // Wraps the slot index around the window, so with vecNum 26, slot 25 is followed by
            // slot 0.
            index = (index + 1) % (vecNum);
            if (index > accVector.length) {
                index = 0;
            }
        } else {
            // if an impact take place you gather further information such as upgoing 35g
            impactMode++;
            // A rising reading below 35 is ignored, and a rising reading of 35 or more clears the
            // candidate; a falling reading that came after one below 35 and stays above 3 fires
            // onFalling, for example 20 followed by 12.
            if (oldAcc < newAcc) {
                if (newAcc < 35.0) {
                    // then this is some arm or random movement you won't care
                } else {
                    // if this is very fast branch then invalidate the couldbe impact flag and reinit the static vector
                    couldBeImpact = false;
                    initAccVector();
                }
            } else if (oldAcc < 35.0 && newAcc > 3) {// then its a MANDOWN
                couldBeImpact = false;
                initAccVector();
                FireFalling();
            }
            // If no decision is reached within 30 readings after the free-fall flag, the candidate
            // is dropped.
            if (impactMode > 30) {
                couldBeImpact = false;
                initAccVector();
            }
        }
        this.oldAcc = newAcc;
    }

    /**
     * The first event after a start or a detection only records its timestamp and zeroes the
     * angles; each later event adds rate times elapsed seconds to each angle.
     */
    private void computeGyroscope(SensorEvent evt) {
        if (!startGyro) {
            timestampForGyro = evt.timestamp;
            time = 0;
            startGyro = true;
            angularX270 = 0;
            angularY270 = 0;
            angularZ270 = 0;
            return;
        }
        //---------Gyroscope and timer-----------//
        float x = evt.values[0];
        float y = evt.values[1];
        float z = evt.values[2];
        // time is the window length in nanoseconds; it grows by each gap and shrinks by the oldest
        // gap when the window slides.
        time += evt.timestamp - timestampForGyro;
        long timeStampForGyro = Math.abs(evt.timestamp - this.timestampForGyro);
        // timestamps are in nanoseconds
        angularX270 = angularX270 + (x * (timeStampForGyro / 1E09));
        angularY270 = angularY270 + (y * (timeStampForGyro / 1E09));
        angularZ270 = angularZ270 + (z * (timeStampForGyro / 1E09));
        gyrX270.add(x);
        gyrY270.add(y);
        gyrZ270.add(z);
        time270.add(timeStampForGyro);
        // Once the window exceeds 0.7 s, any axis at 3.28 rad or more fires onFalling and restarts
        // collection; for example, a steady 5 rad/s on x over 0.7 s gives 3.5 rad. Otherwise one
        // oldest sample is dropped per event, which keeps the window just above 0.7 s.
        if (time / 1E09 > 0.7) {
            if (Math.abs(angularX270) >= 3.28) {
                startGyro = false;
                gyrX270.clear();
                gyrY270.clear();
                gyrZ270.clear();
                time270.clear();
                FireFalling();
                return;
            } else if (Math.abs(angularY270) >= 3.28) {
                startGyro = false;
                gyrX270.clear();
                gyrY270.clear();
                gyrZ270.clear();
                time270.clear();
                FireFalling();
                return;
            } else if (Math.abs(angularZ270) >= 3.28) {
                startGyro = false;
                gyrX270.clear();
                gyrY270.clear();
                gyrZ270.clear();
                time270.clear();
                FireFalling();
                return;
            }
            long oldestDelta = time270.removeFirst();
            angularX270 = angularX270 - (gyrX270.removeFirst() * (oldestDelta / 1E09));
            angularY270 = angularY270 - (gyrY270.removeFirst() * (oldestDelta / 1E09));
            angularZ270 = angularZ270 - (gyrZ270.removeFirst() * (oldestDelta / 1E09));
            time -= oldestDelta;
        }
        //------------------Gyroscope--------//
        this.timestampForGyro = evt.timestamp;
    }

    /**
     * Fills the buffer and average with 100, far above the free-fall limit of 3, so a new
     * candidate needs the average to fall again from 100.
     */
    private void initAccVector() {
        oldAcc = 100.0;
        newAcc = 100.0;
        isMaxPeak = 0;
        this.average = 100.0;
        timeStampForAcc = 0;
        timeAcc = 0;
        for (int i = 0; i < vecNum; i++) {
            accVector[i] = 100.0;
            timeVector[i] = 0L;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    /**
     * Cancels any pending task and timer and starts a new one-shot Timer for timeMotionless ms, so
     * onMotionless fires only after that long without another call here; an exception while
     * scheduling, such as from a negative delay, is swallowed and leaves no task armed.
     */
    private void scheduleMotionless() {
        try {
            if (timerMotionLess != null) {
                timerTaskMotionLess.cancel();
                timerMotionLess.cancel();
            }
            timerTaskMotionLess = new TimerTask() {
                @Override
                public void run() {
                    FireMotionLess();
                }
            };
            timerMotionLess = new Timer();
            timerMotionLess.schedule(timerTaskMotionLess, timeMotionless);
        } catch (Exception e) {

        }
    }

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    public synchronized void addListener(ManDownListener list) {
        listeners.add(list);
    }

    public synchronized void removeListener(ManDownListener list) {
        listeners.remove(list);
    }

    /**
     * Runs on the sensor callback thread and calls listeners while holding this object's lock.
     */
    private synchronized void FireFalling() {
        Log.e("MANDOWN", "GYROOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
        Iterator<ManDownListener> iter = listeners.iterator();
        ManDownListener listener = null;
        while (iter.hasNext()) {
            listener = iter.next();
            listener.onFalling();
        }
    }

    /**
     * Runs on the Timer's own thread rather than the sensor thread.
     */
    private synchronized void FireMotionLess() {
        Iterator<ManDownListener> iter = listeners.iterator();
        ManDownListener listener = null;
        while (iter.hasNext()) {
            listener = iter.next();
            listener.onMotionless();
        }
    }

    /**
     * Leaves the detection state unchanged, so a later start continues from the current buffer and
     * flags.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
        if (timerMotionLess != null) {
            timerMotionLess.cancel();
        }
    }

    public long getTimeMotionless() {
        return timeMotionless;
    }

    /**
     * Applies the next time the timer is rescheduled; a timer already running keeps its old delay.
     */
    public void setTimeMotionless(long timeMotionless) {
        this.timeMotionless = timeMotionless;
    }


}
