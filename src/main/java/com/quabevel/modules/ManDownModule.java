/*
 * Watches the accelerometer to detect two things: a person lying down ("man down") and a phone
 * being dropped. Each accelerometer event is reduced to a tilt angle from 0 (flat) to 90
 * (upright). Those angles are averaged in groups of four, and two flat averages in a row start
 * countdowns that move the state from IDLE or UNKNOWN to DETECTED and then to TRIGGERED. Two
 * upright averages cancel the countdown and return the state to IDLE. In parallel, a rolling
 * history of acceleration magnitudes is searched for a run of low-G samples next to high-G ones,
 * which marks the phone as DROPPED, plays a sound and notifies the listener. Callers use start and
 * stop to register and unregister the sensors, and acknowledgeManDown and acknowledgePhoneDropped
 * to reset each detector.
 */
package com.quabevel.modules;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.quabevel.enums.PhoneDroppedSensibility;
import com.quabevel.enums.SoundOutput;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;
import com.quabevel.mandown.ManDownState;
import com.quabevel.mandown.PhoneDroppedState;
import com.quabevel.mandown.onManDownListener;
import com.quabevel.mandown.onPhoneDroppedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ManDownModule implements SensorEventListener {

    private Context context;
    public static final String MAN_DOWN_DETECTED = "MAN_DOWN_DETECTED";
    public static final String MAN_DOWN_CANCELED = "MAN_DOWN_CANCELED";


    /**
     * Threshold in degrees for the folded tilt angle; averages below it mean the device is lying
     * close to flat.
     */
    private int 		VERTICAL_DEGREE_ANGLE 		= 30;

    private int			DETECTION_SECONDS			= 5;
    private int 		RAISE_ALERT_AFTER_SECONDS 	= 10;
    private int 		SENSOR_DELAY				= SensorManager.SENSOR_DELAY_UI;

    /**
     * Holds raw angles until four have arrived; it is then averaged and emptied.
     */
    private List		<Double>				queue = new ArrayList<Double>();
    /**
     * Starts as UNKNOWN; a flat posture can start detection from UNKNOWN, but only DETECTED or
     * TRIGGERED return to IDLE on their own.
     */
    private ManDownState 						state = ManDownState.UNKNOWN;
    private PhoneDroppedState 					phoneDroppedState = PhoneDroppedState.IDLE;
    /**
     * Rolling history of at most 30 magnitude samples, with the newest at the end.
     */
    private ArrayList   <GForceSample>   		normOfGs = new ArrayList<GForceSample>();
    private CountDownTimer						countDownTimer;
    private Sensor								accelerometer;
    private Sensor								magnetometer;
    private SensorManager 						mSensorManager;
    public	onManDownListener					mOnManDownListener;
    public  onPhoneDroppedListener 				mOnPhoneDroppedListener;

    /**
     * Only the 13 newest samples count toward the low-G tallies in CheckPhoneDropped.
     */
    private final int NUMBER_OF_VALUES_TO_SAMPLE	= 13;

    /**
     * The constructor overwrites both defaults through calibratePhoneDropped, and each change of
     * sensibility recomputes them.
     */
    private int NUMBER_OF_VALUES_BELOW_THRESHOLD 	= 7;
    private double Gs_THRESHOLD 			    	= 6.1;
    public PhoneDroppedSensibility phoneDroppedSensibility = PhoneDroppedSensibility.NORMAL;

    /**
     * Starting at 90 (upright) means the first average alone can never count as a flat reading;
     * two are needed.
     */
    private double prevVal = 90;

	public void setOnManDownListener(onManDownListener listener) {
		mOnManDownListener = listener;
	}
	public void setOnPhoneDroppedListener(onPhoneDroppedListener listener) {
		mOnPhoneDroppedListener = listener;
	}

    /**
     * Shows a toast for each missing sensor but still constructs, then applies calibration for
     * this device at NORMAL sensibility.
     */
    public ManDownModule(Context context) {

        this.context = context;

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if(mSensorManager != null) {
            accelerometer 	= mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer 	= mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            if (accelerometer == null) {
                Toast.makeText(context, "No accelerometer available",Toast.LENGTH_SHORT).show();
            }
            if (magnetometer == null) {
                Toast.makeText(context, "No magnetometer available",Toast.LENGTH_SHORT).show();
            }
        }

        calibratePhoneDropped(getDeviceName(), phoneDroppedSensibility);
    }

	public static boolean hasAccelerometer(Context context) {
		// Get an instance of the SensorManager, ensure that the SensorManager has
		// been instantiated successfully.
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
	        return (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
		}
	    return false;
	}

	/**
	 * A real change of threshold discards the queue, any countdown and the current state through
	 * acknowledgeManDown, so earlier averages are not judged against the new limit.
	 */
	public void setVerticalAngle(int angle) {
		boolean changed = (VERTICAL_DEGREE_ANGLE != angle);
		VERTICAL_DEGREE_ANGLE = angle;
		if(changed) {
			acknowledgeManDown();
		}
	}

	public void setManDownDetectionSeconds(int seconds) {
		DETECTION_SECONDS = seconds;
	}

	public int getManDownDetectionSeconds() {
		return DETECTION_SECONDS;
	}

	public ManDownState getManDownState() {
		return state;
	}

	public void setRaiseManDownAlarmAfterSeconds(int seconds) {
		RAISE_ALERT_AFTER_SECONDS = seconds;
	}

	public int getRaiseManDownAlarmAfterSeconds() {
		return RAISE_ALERT_AFTER_SECONDS;
	}

    public void setPhoneDroppedSensibility(PhoneDroppedSensibility phoneDroppedSensibility){
        this.phoneDroppedSensibility = phoneDroppedSensibility;
        calibratePhoneDropped(getDeviceName(),this.phoneDroppedSensibility);
    }
	/**
	 * @param SENSOR_DELAY can be: SensorManager.SENSOR_DELAY_FASTEST, SensorManager.SENSOR_DELAY_GAME, SensorManager.SENSOR_DELAY_NORMAL...
	 */
	public void setSensorDelay(int SENSOR_DELAY) {
		this.SENSOR_DELAY = SENSOR_DELAY;
	}

	/* Register the listener */
	public void start() {
		SDebug.Error("Starting manDown module | Degree: "+VERTICAL_DEGREE_ANGLE+" | detection: "+DETECTION_SECONDS+" | after: "+RAISE_ALERT_AFTER_SECONDS);
		mSensorManager.registerListener(this, accelerometer, SENSOR_DELAY);
		mSensorManager.registerListener(this, magnetometer, SENSOR_DELAY);
	}

	/* Unregister the listener */
	public void stop() {
		SDebug.Error("Stopping manDown module");
		mSensorManager.unregisterListener(this);
	}

    @Override
    public void onSensorChanged(SensorEvent event) {
        double result= 0.0;
        float[] accelerometerValues = null;
        float[] magneticValues = null;

        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values;
        }
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values;
        }

        /*
         * Z-axis must be perpendicular, UP-ward, to the earth (parallel to gravity).
         *  roll = rotation around the x-axis
         *  pitch = rotation around the y-axis
         *  azimuth = rotation around the z-axis (0 to 359, 0 = north, 90 = east, 180 = south, 270 = west)
         */
        double pitch = 0.0;
        if(accelerometerValues != null && magneticValues != null) {
            float R[] = new float[9];
            float I[] = new float[9];

            boolean success = mSensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues);
            if (success) {
                float orientation[] = new float[3];
                mSensorManager.getOrientation(R, orientation);

                // Orientation contains: azimuth, pitch and roll
                double azimuth = Math.toDegrees(orientation[0]);
                pitch = Math.toDegrees(orientation[1]);
                double roll = Math.toDegrees(orientation[2]);

                result = Math.abs(pitch);
            }
        }
        else if(accelerometerValues != null) {
            // The copy is needed because calcAngle normalises its argument in place, and
            // event.values belongs to the delivered event.
            double angle = calcAngle((float[])event.values.clone());

            // Folds face-down onto face-up: an angle of 170 becomes 10, so lying on either face
            // counts as flat.
            if(angle>90) {
                result = 180 - angle;
            }
            else {
                result = angle;
            }

        }

        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            //applying pitagoras theorem 'a2+b2+c2 = d2' where d2 is the amount of G (always 9.8 because of gravity) and a,b,c are the values of the 3 axis of gravity.
            double Gs = Math.sqrt(event.values[0]*event.values[0] + event.values[1]*event.values[1] + event.values[2]*event.values[2]);

            float xValue = event.values[0];
            float yValue = event.values[1];
            float zValue = event.values[2];

            //limit to a maximum of 30 samples
            if (normOfGs.size() == 30) {
                normOfGs.remove(0);
            }
            normOfGs.add(new GForceSample(Gs, new Date().getTime(), event.values[0], event.values[1], event.values[2]));

            CheckPhoneDropped(Gs_THRESHOLD, NUMBER_OF_VALUES_BELOW_THRESHOLD);
        }

        // Magnetometer events are skipped here so they never add a 0 angle that would look like a
        // flat reading.
        if(accelerometerValues!=null)
            AddAndCheck(result);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    private class InvalidAngleException extends Exception {
        public InvalidAngleException(String message) {
            super(message);
        }

        public InvalidAngleException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }


    /**
     * @return Device name built from the manufacturer and the model
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    /**
     * One accelerometer reading: its magnitude, the wall-clock time in milliseconds, and the three
     * raw axis values from the event.
     */
    private final class GForceSample{
        public double g;
        public long time;
        public float x_rad_sec;
        public float y_rad_sec;
        public float z_rad_sec;
        public GForceSample(double g, long time, float x, float y, float z) {
            this.g = g;
            this.time = time;
            this.x_rad_sec = x;
            this.y_rad_sec = y;
            this.z_rad_sec = z;
        }
    }

    /**
     * Calibrate current device settings based on device name
     */
    public void calibratePhoneDropped() {
        calibratePhoneDropped(getDeviceName(),phoneDroppedSensibility);
    }
    /**
     * HIGH sensibility needs one fewer low sample and raises the threshold by 1, while LOW needs
     * two more and lowers it by 2. For the default branch this gives NORMAL 6 samples below 5.1,
     * HIGH 5 below 6.1 and LOW 8 below 3.1.
     */
    private void calibratePhoneDropped(String deviceName, PhoneDroppedSensibility sensibility) {

        int m1 = 0, m2 = 0;
        if(sensibility == PhoneDroppedSensibility.HIGH) {
            m1 = -1; m2 = 1;
        } else if(sensibility == PhoneDroppedSensibility.LOW) {
            m1 = 2; m2 = -2;
        }

        // The prefixes are compared against getDeviceName output, whose manufacturer part is
        // upper-cased, and the match is case-sensitive.
        if(deviceName.startsWith("XP7700")){
            NUMBER_OF_VALUES_BELOW_THRESHOLD = 7 + m1;
            Gs_THRESHOLD = 7.1 + m2;
        }
        else if(deviceName.startsWith("RG730")) {
            NUMBER_OF_VALUES_BELOW_THRESHOLD = 6 + m1;
            Gs_THRESHOLD = 5.1 + m2;
        }
        else {
            NUMBER_OF_VALUES_BELOW_THRESHOLD = 6 + m1;
            Gs_THRESHOLD = 5.1 + m2;
        }
    }

    /**
     * Stage one counts how many of the 13 newest samples fall below the limit, once there are more
     * than 5. Stage two rescans from the newest sample and looks for at least four recent low
     * samples followed, in older positions, by high readings. A confirmed drop, or a history while
     * the state is already DROPPED, clears normOfGs. An unconfirmed candidate keeps the history so
     * the next sample re-evaluates it.
     */
    private void CheckPhoneDropped(double limit, int numberOfValuesBelowG) {


        int  GsBelowLimit = 0;
        if(normOfGs.size()>5) {
            int counter = 0;
            for (int i = normOfGs.size() - 1; i >= 0; i--) {

                if ((normOfGs.get(i).g < limit) && (counter < NUMBER_OF_VALUES_TO_SAMPLE)) {
                    GsBelowLimit++;
                }
                counter++;
            }
        }

        if (GsBelowLimit >= numberOfValuesBelowG)
		{
			if(phoneDroppedState != PhoneDroppedState.DROPPED) {
				boolean testWasPassed = false;

				int		GsBelowLimit2 = 0;
				int		counter2 = 0;
				int		numberOfValuesAboveLimitInARow = 0;

				// Stopping at index 3 guarantees that i-3 is a valid index below.
				for (int i = normOfGs.size() - 1; i >= 3; i--) {
					GForceSample sample = normOfGs.get(i);
					if ((normOfGs.get(i).g < limit) && (counter2 < NUMBER_OF_VALUES_TO_SAMPLE)) {
						GsBelowLimit2++;
						numberOfValuesAboveLimitInARow = 0;
					}
					else {
						numberOfValuesAboveLimitInARow ++;
					}
					counter2++;
					// Two non-low samples in a row discard the low-sample run, so scattered low
					// readings do not add up to a fall.
					if (numberOfValuesAboveLimitInARow == 2) {
						GsBelowLimit2 = 0;
					}

					// enough low-G samples (free fall): look for an impact spike in the samples before them
					if (GsBelowLimit2 >= 4) {
						double Gs_1 = normOfGs.get(i - 1).g;
						double Gs_2 = normOfGs.get(i - 2).g;
						double Gs_3 = normOfGs.get(i - 3).g;

						// At least two of the three older neighbours must exceed 11 m/s², which is
						// above the 9.8 of gravity at rest.
						if (Gs_1 > 11 && Gs_2 > 11 || Gs_2 > 11 && Gs_3 > 11 || Gs_1 > 11 && Gs_3 > 11) {
							testWasPassed = true;
						}
					}
				}

				if(testWasPassed == true) {
					SDebug.Error("############## ON PHONE DROPPED ############## ");

					AudioModule.setSoundOutputDevice(SoundOutput.SPEAKER);
					AudioModule.playSound(context, R.raw.call_terminated_internet, AudioModule.VOLUME_STREAM_MUSIC,3);

					phoneDroppedState = PhoneDroppedState.DROPPED;
					if (mOnPhoneDroppedListener != null) {
						mOnPhoneDroppedListener.onPhoneDropped();
					}
					SDebug.NewError("\n\n");
				}
				else {
					// keep the samples while no drop was confirmed
					return;
				}
			}

            // Also reached when the state is already DROPPED, so repeated falls are not
            // re-announced until acknowledgePhoneDropped.
            normOfGs.clear();
        }
    }

    /**
     * For example, angles 10, 20, 25, 5 average to 15. If prevVal was also below 30, the
     * DETECTION_SECONDS countdown starts. In every case prevVal becomes 15 for the next group of
     * four.
     */
    private void AddAndCheck(double result) {
	    queue.add(result);
	    SDebug.NewError(state + "     |       " + result);
	    if(queue.size()>3) {

	    	double sum =0;
	    	for(int i=0; i<queue.size(); i++) {
	    		sum += queue.get(i);
	    	}
	    	double queueAngle1=sum/queue.size();

	    	queue.clear();
	    	if(state == ManDownState.IDLE || state == ManDownState.UNKNOWN) {
	    		// check change from IDLE to DETECTED.
	    		if(queueAngle1 < VERTICAL_DEGREE_ANGLE && prevVal < VERTICAL_DEGREE_ANGLE) {
	    			if(countDownTimer == null) { //do not reset timer, only 1 countDownTimer allowed.

	    				countDownTimer = new CountDownTimer(DETECTION_SECONDS*1000, 500) {

	    		             public void onTick(long millisUntilFinished) {
	    		             }

	    		             // The listener is called before state is assigned, so its second
	    		             // argument is the state being left.
	    		             public void onFinish() {
	    		            	 if(mOnManDownListener != null) {
	    		            		 mOnManDownListener.onManDownStateChanged(ManDownState.DETECTED, state);
	    		            	 }
	    		            	 state = ManDownState.DETECTED;
	    		            	 if (countDownTimer != null) {
	    		            		 countDownTimer.cancel();
	    		            		 countDownTimer = null;
	    		            	 }
	    		             }
	    		          }.start();

	    			}

	    		}
	    	}
	    	else if(state == ManDownState.DETECTED) { // check change from DETECTED to TRIGGERED.
	    		// Runs once the first countdown has finished and cleared countDownTimer, which
	    		// lets this second countdown start.
	    		if(queueAngle1 < VERTICAL_DEGREE_ANGLE && prevVal < VERTICAL_DEGREE_ANGLE) {
	    			if(countDownTimer == null) {

	    				countDownTimer = new CountDownTimer(RAISE_ALERT_AFTER_SECONDS*1000, 500) {

	    		             public void onTick(long millisUntilFinished) {
	    		             }

	    		             public void onFinish() {
	    		            	 SDebug.Debug("onFinish");
	    		            	 if(mOnManDownListener != null) {
	    		            		 mOnManDownListener.onManDownStateChanged(ManDownState.TRIGGERED, state);
	    		            	 }
	    		            	 state = ManDownState.TRIGGERED;
	    		            	 if (countDownTimer != null) {
	    		            		 countDownTimer.cancel();
	    		            		 countDownTimer = null;
	    		            	 }
	    		             }
	    		          }.start();

	    			}

	    		}
	    	}

	    	// back upright: stop any pending countdown and return to IDLE
	    	if(queueAngle1 > VERTICAL_DEGREE_ANGLE && prevVal > VERTICAL_DEGREE_ANGLE) {

	    		if(countDownTimer != null) {
	    			countDownTimer.cancel();
	    			countDownTimer = null;
	    		}

	    		if(state == ManDownState.TRIGGERED) {
	    			if(mOnManDownListener != null) {
	    				mOnManDownListener.onManDownStateChanged(ManDownState.IDLE, state);
	    			}
	    			state = ManDownState.IDLE;
	    		}
	    		else if(state == ManDownState.DETECTED) {
	    			if(mOnManDownListener != null) {
	    				mOnManDownListener.onManDownStateChanged(ManDownState.IDLE, state);
	    			}
	    			state = ManDownState.IDLE;
	    		}
	    	}

	    	prevVal = queueAngle1;
	    }
    }
    
    /**
     * Resets the tilt detector without notifying the listener. With prevVal back at 90, two fresh
     * flat averages are needed before detection restarts.
     */
    public void acknowledgeManDown() {
    	SDebug.Error("acknowledgeManDown");
    	queue.clear();
    	prevVal = 90;
    	
    	if(countDownTimer != null) {
    		countDownTimer.cancel();
    		countDownTimer = null;
    	}
    	
    	state = ManDownState.IDLE;
    }
    /**
     * Emptying the history and returning to IDLE lets CheckPhoneDropped announce a new drop.
     */
    public void acknowledgePhoneDropped() {
        SDebug.Error("acknowledgePhoneDropped");
        normOfGs.clear();
        phoneDroppedState = PhoneDroppedState.IDLE;
    }

    /**
     * Returns the angle between the device z-axis and the measured acceleration, in whole degrees
     * from 0 to 180. For example (0,0,9.8) gives 0, (0,9.8,0) gives 90 and (0,0,-9.8) gives 180.
     * An all-zero vector divides 0 by 0, giving NaN, which Math.round turns into 0.
     */
    private double calcAngle(float[] vals) {

        // normalize the acceleration vector
        double norm = Math.sqrt(vals[0]*vals[0] + vals[1]*vals[1] + vals[2]*vals[2]);
        vals[0] = (float)(vals[0]/norm);
        vals[1] = (float)(vals[1]/norm);
        vals[2] = (float)(vals[2]/norm);
        
      	// compute  inclination or pitch and roll
        int inclination = (int) Math.round(Math.toDegrees(Math.acos(vals[2])));

        Math.round(Math.toDegrees(Math.atan2(vals[0], vals[1])));

        return Math.round(Math.toDegrees(Math.acos(vals[2])));
    }
}
