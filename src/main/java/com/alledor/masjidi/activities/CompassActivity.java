/*
 * Shows a Qiblah compass. Accelerometer and magnetometer readings are smoothed by lowPass and
 * combined into a device azimuth in onSensorChanged, and getDirection turns the saved location
 * into a bearing towards the stored Makkah coordinates. Both results live in fields
 * (azimuthRadians, direction) that the inner CustomDrawableView reads on every redraw, and
 * onSensorChanged requests a redraw after each event. The dial is rotated against the azimuth, and
 * the line and Kaaba image are rotated a further direction degrees on top of that. A bearing is
 * only computed once initialiseLocationSettings has created currentLocation in onResume; until
 * then getDirection returns 0.
 */
package com.alledor.masjidi.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.alledor.masjidi.LocationServices;
import com.alledor.masjidi.MyLocation;
import com.alledor.masjidi.R;

import java.math.BigDecimal;

/**
 * @description	This is the compass implementation for finding the Qiblah angle
 *              It uses the accelerometer and magnetometer on the device to calculate the angle.
 *              The current location is used to calculate the direction to the Kaaba in Makkah.
 */

public class CompassActivity extends AppCompatActivity implements SensorEventListener, OnPermissionCallback{

    /**
     * Requests fine location permission and reports the outcome to the OnPermissionCallback
     * methods below.
     */
    PermissionHelper permissionHelper;

    SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Smoothed gravity and magnetic readings, each null until its sensor first reports;
     * onSensorChanged computes nothing until both exist.
     */
    float[] mGravity;
    float[] mGeomagnetic;

    /**
     * Device azimuth from getOrientation, in radians from -π to π; it stays null until the first
     * successful rotation matrix, and onDraw draws nothing while it is null.
     */
    Float azimuthRadians;
    /**
     * Declination-corrected azimuth worked out inside getDirection; it does not feed the bearing
     * that method returns.
     */
    Float azimuthDegrees;
    /**
     * Panel text size in pixels, chosen by screen density in onCreate.
     */
    Float textSize;
    Context context;

    Bitmap compassBitmap;
    Bitmap needleBitmap;
    Bitmap kaabaBitmap;
    Bitmap resizedComp;
    Bitmap resizedArrow;
    Bitmap resizedKaaba;
    CustomDrawableView mCustomDrawableView;

    MyLocation mGPS;
    LocationServices locationServices;
    Location currentLocation;
    /**
     * Rebuilt from makkahLat and makkahLong on each getDirection call so bearingTo has a
     * destination.
     */
    Location target    ;
    /**
     * Reused by onDraw for the bottom panel, so no rectangle or paint is allocated per frame.
     */
    final RectF rectF = new RectF();
    final Paint paint1 = new Paint();
    private double makkahLong=39.826182;
    private double makkahLat=21.422485;

    /**
     * Bearing to Makkah in degrees clockwise from true north, from -180 to 180; onSensorChanged
     * sets it and onDraw reads it.
     */
    private float direction = 0;
    private String log="";
    int inclination = 0;
    private boolean enabled=false;

    String blackText="";
    /**
     * Selects which bottom panel onDraw draws: the angle readout or the not-level warning.
     */
    Boolean isFlat = true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionHelper = PermissionHelper.getInstance(this);
        Log.d("CompassActivity", "onCreate");

        // The constructor already decodes and resizes the bitmaps, using the window manager
        // through getResizedBitmap.
        mCustomDrawableView = new CustomDrawableView(this);
        setContentView(R.layout.activity_base);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.theParent);
        // The drawing view is added on top of whatever the inflated layout already holds inside
        // theParent.
        layout.addView(mCustomDrawableView);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


        // A missing sensor only produces a toast; the activity carries on without it.
        if (accelerometer == null) {
            Toast.makeText(this, "Accelerometer not detected.",
                    Toast.LENGTH_SHORT).show();
        }

        if (magnetometer == null) {
            Toast.makeText(this, "Magnetometer not detected.",
                    Toast.LENGTH_SHORT).show();
        }



        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        Log.e("DENSITY", "density "+density );
        // Medium density gets 18 px, high and extra-high get 20 px, and every other density gets
        // 48 px.
        if(density == DisplayMetrics.DENSITY_MEDIUM){
            textSize=18f;
        }else if(density == DisplayMetrics.DENSITY_HIGH){
            textSize=20f;
        }else if(density == DisplayMetrics.DENSITY_XHIGH){
            textSize=20f;
        }else if(density == DisplayMetrics.DENSITY_XXHIGH){
            textSize=48f;
        }else if(density == DisplayMetrics.DENSITY_XXXHIGH){
            textSize=48f;
        }else{
            textSize=48f;
        }



    }


    /**
     * @description	This method asks for the location permission (or sets up the location when it is granted)
     *              and registers the sensor listeners.
     *
     */
    @Override
    public void onResume() {
        super.onResume();

        // Location is set up here only when the permission is already held; otherwise the helper
        // asks, and the answer arrives through the callbacks below.
        if (permissionHelper.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // permission granted!
            initialiseLocationSettings();

        } else {
            // ask for permission
            permissionHelper.setForceAccepting(false).request(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Both sensors deliver at the UI rate; onSensorChanged waits until each has reported at
        // least once.
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, magnetometer,  SensorManager.SENSOR_DELAY_UI);

    }


    /**
     * @description	This method is called when the user backs out the current activity.
     *
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            // Unregistering stops sensor callbacks in the background; finish then closes the
            // screen, so leaving it never resumes this instance. While the location permission is
            // still being asked for, the system's dialog pauses the screen, which stays open.
            mSensorManager.unregisterListener(this);
        }
        if (permissionHelper.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        mSensorManager.unregisterListener(this);
    }



    /**
     * @description	When the sensor is entered this method keeps track of the accelerometer. Using low pass the event is reported
     *              so that the user doesnt experience as much jitter.
     *              @param SensorEvent event
     *
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // clone gives the filter its own array, because on the first reading lowPass keeps the
            // input array itself as its state.
            mGravity = lowPass(event.values.clone(), mGravity);
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
        }

        //Making sure both readings are available
        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];

            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

            //Making sure the rotation matrix exist and we can override the needle.
            if (success) {
                float orientation[] = new float[3];
                // orientation[0] is the azimuth, [1] the pitch and [2] the roll, all in radians.
                SensorManager.getOrientation(R, orientation);
                //Get the azimuth in radians and display the direction to the image
                azimuthRadians = orientation[0];
                // The returned bearing depends only on the saved location, not on the heading; the
                // heading reaches the screen through azimuthRadians instead.
                direction = getDirection(azimuthRadians);
                Log.e("CompassActivity","Direction = "+direction);

                // angle1 and tilt2 are only written to the log.
                double angle1=Math.atan2(orientation[1],orientation[2])/(Math.PI/180);
                Log.e("CompassActivity","angle1  = "+angle1);

                int tilt2 = (int)Math.round(Math.toDegrees(Math.atan2(orientation[0], orientation[1])));

                Log.e("CompassActivity","tilt 2 = "+tilt2);

            }
        }

        // Redraws on every event, even before both readings exist; onDraw skips drawing while
        // azimuthRadians is null.
        mCustomDrawableView.invalidate();

    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

    }


    /**
     * @description	This method takes in a bitmap and changes its size so that if fits in the display.
     *              The bitmap is scaled to the display width less 25 pixels to allow for padding.
     *             @param Bitmap bm - the initial bitmap to be converted;
     *             @returns Bitmap resizedBitmap
     *
     */
    public Bitmap getResizedBitmap(Bitmap bm) {

        Display display = getWindowManager().getDefaultDisplay();
        int newWidth = display.getWidth()-25;

        int width = bm.getWidth();
        int height = bm.getHeight();

        // Both width and height are scaled to the display width less 25, so any source comes out
        // roughly square. Example: a 1080 px display and a 500x400 source give scales 2.11 and
        // 2.6375, which round to 2.11 and 2.64, producing about 1055x1056.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newWidth) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(round(scaleWidth,2), round(scaleHeight,2));

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, true);
        // The source is recycled here, so callers must not draw it afterwards.
        bm.recycle();
        return resizedBitmap;


    }


    /**
     * @description	This method rounds a float half up to the given number of decimal places.
     *             @params float f, int scale
     *             @return float rounded value
     *
     */
    public static float round(float f, int scale) {
        // Float.toString supplies the shortest decimal form of f, so rounding works on the printed
        // digits: 2.6375f becomes 2.64.
        BigDecimal bd = new BigDecimal(Float.toString(f));
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }





/**
 * @description	This is what actually draws the images to the screen.
 * 	Onscreen it draws the bitmap of the compass and rotates it so that its in the correct position relative to the north of the phone.
 * 	It also adds the bitmap for the kabba and puts it at the correct point on the circumference of the cirlce. Also a line
 * 	is added indicating the direction and a panel to say if the user needs to flatten the phone.
 * 	Note that most of this work is being done by the rotate of the canvas. The position of the kaabba is always the same on
 * 	the screen, but so long as the canvas is rotated to the appropriate point this will be correct.
 */
public class CustomDrawableView extends View {

    /**
     * paint is shared by the line and the panel text, so onDraw resets its colour, width and style
     * as it goes; paintBitmap filters the scaled bitmaps.
     */
    Paint paint = new Paint();
    Paint paintBitmap = new Paint();

    public CustomDrawableView(Context context) {
        super(context);
        // Stores this view's context in the outer activity's context field.
        CompassActivity.this.context=context;
        Log.d("CompassActivity","CustomDrawableView");
        paint.setColor(0xFFFEFBAF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paintBitmap.setFilterBitmap(true);

        compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_compass_bl);
        needleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_needle_sq);
        kaabaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaba);
        // getResizedBitmap recycles each decoded source, so only the resized copies remain usable
        // after the constructor.
        resizedComp = getResizedBitmap(compassBitmap);
        compassBitmap.recycle();
        resizedArrow = getResizedBitmap(needleBitmap);
        needleBitmap.recycle();
        resizedKaaba = getResizedBitmap(kaabaBitmap);


    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        //Making sure that the bitmaps are centred on the x and y axis.
        float compCenterX = (canvas.getWidth() - resizedComp.getWidth())/2;
        // Offsets that centre each bitmap; the integer division happens before conversion to
        // float, so an odd difference loses half a pixel.
        float compCenterY = (canvas.getHeight()- resizedComp.getHeight())/2;
        float bmCenterX = (canvas.getWidth() - resizedArrow.getWidth())/2;
        float bmCenterY = (canvas.getHeight()- resizedArrow.getHeight())/2;
        float fourthImageCenterX = (canvas.getWidth() - resizedKaaba.getWidth())/2;
        float fourthImageCenterY = (canvas.getHeight()- resizedKaaba.getHeight())/2;

        //Get dimensions of the view.
        int xPoint = getWidth();
        int yPoint = getHeight();

        // Find the center of the view
        int centerx = xPoint / 2;
        int centery = yPoint / 2;



            // Matched by the restore inside the azimuth branch, so the bottom panel is drawn
            // unrotated.
            canvas.save();


            //Creating a rotation to match the direction of the phone
            if (azimuthRadians != null) {

                Float heading = (float) Math.toDegrees(azimuthRadians);
                // Converts the azimuth to 0..360 degrees: -0.5236 rad gives -30, then (-30 + 360)
                // % 360 = 330.
                heading = (heading + 360) % 360;
                // Rotating by -heading about the centre turns the dial against the heading, so its
                // north keeps facing north (true north once a location gives the declination); for
                // heading = 330 the dial turns 30 degrees clockwise.
                canvas.rotate(-heading, centerx, centery);
                Log.e("CompassActivity","-heading = "+(-heading));


                // The dial is drawn 20 px above centre, the same offset the Kaaba image uses
                // later.
                canvas.drawBitmap(resizedComp, compCenterX, compCenterY-20, paintBitmap);
                paint.setColor(0xFF00FFFF);
                //Set the new color
                paint.setColor(0xAFFFFFFF);
                //Rotate the line so that we see where to go. Rotating here for direction relative to phone
                canvas.rotate(direction, centerx, centery);

                Log.e("CompassActivity","direction = "+direction);

                Log.e("CompassActivity","heading-direction = "+(heading-direction));

                //Draw the line
                paint.setStrokeWidth(8);
                // The line runs from the centre straight up in the rotated frame to -xPoint/2,
                // past the top edge, so the view clips it rather than it ending short.
                canvas.drawLine(centerx, centery, centerx, -xPoint/2, paint);
                // The Kaaba image has the dial's size and top offset, so it turns about the same
                // centre to the bearing.
                canvas.drawBitmap(resizedKaaba, fourthImageCenterX, compCenterY-20, paintBitmap);

                Log.e("CompassActivity","centerx = "+centerx);
                Log.e("CompassActivity","centery = "+centery);
                Log.e("CompassActivity","centerbx = "+bmCenterX);
                Log.e("CompassActivity","centerby = "+bmCenterY);
                Log.e("CompassActivity","centerfx = "+fourthImageCenterX);
                Log.e("CompassActivity","centerfy = "+fourthImageCenterY);
                Log.e("CompassActivity","textsize = "+textSize);
                //Black bold text
                paint.setColor(0xFF000000);
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                paint.setTextSize(textSize);
                paint.setStyle(Paint.Style.FILL);

                Log.e("CompassActivity","centerx "+centerx);
                Log.e("CompassActivity","inclination here "+inclination);

                // Undoes both rotations.
                canvas.restore();



            if(isFlat){
                paint1.setARGB(150, 255, 255, 255);
                paint.setTextSize(textSize);
                // The panel covers the bottom twentieth of the view; a 1920 px view gets a strip
                // from 1824 to 1920.
                rectF.set(0f, getMeasuredHeight() - getMeasuredHeight() / 20, getMeasuredWidth(), getMeasuredHeight());
                canvas.drawRect(rectF, paint1);

                // direction is rounded half up to two places through round(double, int, int); for
                // example 119.0463 shows as 119.05.
                blackText="Qiblah angle: "+Double.toString(round(direction,2, BigDecimal.ROUND_HALF_UP))+"°";
                Log.e("CompassActivity","length "+(((centerx-(((float)blackText.length())/2f)))));
                // Centred by subtracting half the measured text width from centerx, with the
                // baseline 20 px above the bottom.
                canvas.drawText(blackText, ((centerx-(paint.measureText(blackText)/2))), yPoint - 20, paint);
            }else{
                paint1.setARGB(150, 255, 0, 0);
                // The warning panel height comes from getHeightPanel rather than from a fraction
                // of the view.
                rectF.set(0f, this.getMeasuredHeight() - (getHeightPanel()), getMeasuredWidth(), getMeasuredHeight());
                canvas.drawRect(rectF, paint1);

                Log.e("CompassActivity","length "+(((centerx-(((float)"Phone not level".length())/2f)))));
                canvas.drawText("Phone not level", ((centerx-(paint.measureText("Phone not level")/2))), yPoint - 20, paint);

            }
        }

    }

}//View

/**
 * Returns the warning panel height in pixels by screen density: 32 for medium, 96 for extra-high,
 * 192 for xx-high, 242 for xxx-high, and 64 for high and every other density.
 */
public int getHeightPanel(){
    DisplayMetrics dm =getResources().getDisplayMetrics();
    int density =dm.densityDpi;
    if( density == DisplayMetrics.DENSITY_MEDIUM){
        return 32;
    }else if(density== DisplayMetrics.DENSITY_XHIGH){
        return 96;
    }else if(density == DisplayMetrics.DENSITY_XXHIGH){
        return 192;
    }else if(density == DisplayMetrics.DENSITY_XXXHIGH){
        return 242;
    }else{
        return 64;
    }
}

    /**
     * @description - This method overrides the initial onRequestPermissionsResult so that we can pass the callback to the permission helper class.
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system result to the helper, which then calls one of the callbacks below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } // onRequestPermissionsResult.

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        // initialiseLocationSettings creates mGPS and currentLocation, then calls locUpdate.
        initialiseLocationSettings();
    } // onPermissionGranted.

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        // Every refusal case and onNoPermissionNeeded show the same explanation dialog, whose
        // button asks again.
        showAlertDialog("Access to Location", "We need your location to Calculate the Qiblah Direction.", Manifest.permission.ACCESS_FINE_LOCATION);
    } // onPermissionDeclined.

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {

    } // onPermissionPreGranted.

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        showAlertDialog("Access to Location", "We need your location to Calculate the Qiblah Direction.", Manifest.permission.ACCESS_FINE_LOCATION);
    } // onPermissionNeedExplanation.

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        showAlertDialog("Access to Location", "We need your location to Calculate the Qiblah Direction.", Manifest.permission.ACCESS_FINE_LOCATION);
    } // onPermissionReallyDeclined.

    @Override
    public void onNoPermissionNeeded() {
        showAlertDialog("Access to Location", "We need your location to Calculate the Qiblah Direction.", Manifest.permission.ACCESS_FINE_LOCATION);
    } // onNoPermissionNeeded.


    /**
     * @description - This method shows the alert that explains and requests a permission.
     *
     */
    private void showAlertDialog(String title, String explanation, final String permission){
        // show alert dialog to request permission
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(title);
        b.setMessage(explanation);
        b.setPositiveButton("Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The only button re-requests through the helper once the user has read the
                // explanation.
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        AlertDialog dialog = b.create();
        dialog.show();
    } // showAlertDialog.

    /**
     * @description - Method to get the direction of to Makkah from the current location.
     * 	This initalises the object varialbes so that they can be used in the onDraw method.
     *  @param Float azimuth
     *  @return Float direction
     */
    private float getDirection(Float azimuth) {

        // preLP only appears in the log; this local direction shadows the field and stays 0 when
        // there is no location.
        float preLP = 0;
        float direction = 0;

        if (azimuth != null) {

            azimuthDegrees = (float) Math.toDegrees(azimuth);
            target = new Location("dummyprovider");
            target.setLatitude(makkahLat);
            target.setLongitude(makkahLong);

        if(currentLocation!=null){
                Log.d("CompassActivity","current lat = "+currentLocation.getLatitude());
                Log.d("CompassActivity","current long = "+currentLocation.getLongitude());
                // GeomagneticField takes the current time because its field model changes over
                // time; its declination is the angle between magnetic and true north at this
                // place.
                GeomagneticField gmf = new GeomagneticField(Double.valueOf(currentLocation.getLatitude()).floatValue(), Double.valueOf(currentLocation.getLongitude()).floatValue(), Double.valueOf(currentLocation.getAltitude()).floatValue(), System.currentTimeMillis());


                //This fixed issues with North and Mecca being off. This is because of declination.
                azimuthDegrees=azimuthDegrees+gmf.getDeclination();
                // The dial turns by this true heading, so its north and the true bearing agree.
                azimuthRadians=(float) Math.toRadians(azimuthDegrees);
                //Getting the bearing between the current location and Mecca.
                float bearing=currentLocation.bearingTo(target);
                // bearing - (azimuthDegrees + bearing) equals -azimuthDegrees, so this stores the
                // negated corrected azimuth; it does not reach the returned value.
                azimuthDegrees=bearing-(azimuthDegrees+bearing);

                //Initial bearing from the current location to Makkah
                double dlon = makkahLong * Math.PI / 180 - currentLocation.getLongitude() * Math.PI / 180;
                double y = Math.sin(dlon);
                double x = Math.cos(currentLocation.getLatitude() * Math.PI / 180) * Math.tan(makkahLat * Math.PI / 180) - Math.sin(currentLocation.getLatitude() * Math.PI / 180) * Math.cos(dlon);
                Double d=(Math.atan2(y, x) * 180 / Math.PI);
                direction=d.floatValue();

                    //Using this to work out the angle relative to the north
                Log.d("CompassActivity","azimuth degree1 = "+(-(azimuthRadians)*360/(2*3.14159f)));

                Log.d("CompassActivity","azimuth degree2 = "+(((float) Math.toDegrees(azimuthRadians) + 360) % 360));


                Log.d("CompassActivity","bearing = "+direction);

                Log.d("CompassActivity","PreLP = "+preLP);
                // This rounded difference is only written to the log.
                float lowPass = Math.round( (azimuthDegrees - direction));
                Log.d("CompassActivity","lowPass = "+lowPass);

                Log.d("CompassActivity","lowPass = "+lowPass);
        }

     }
        return direction;
    }

    /**
     * @description:	Low pass filter to smooth the values of the sensors
     *              @param float[] input, float[] output
     *
     */
    private float[] lowPass(float[] input, float[] output) {
        // The first reading becomes the state as it is. After that each component moves 8% towards
        // the new reading (state 10 and input 20 give 10.8), which damps jitter at the cost of
        // lag.
        if (output == null)
            return input;

        // The input and state arrays must have the same length, which holds because each sensor
        // always fills the same number of values.
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + 0.08f * (input[i] - output[i]);
        }

        return output;
    }





    /**
     * @description method to update the current location from the GPS location.
     *
     */
     private void locUpdate(){

        //Updating current location from the GPS Location
        Location location = mGPS.getLocation();

        // Checking if the GPS provider returned a valid location
        if (location != null){
            mGPS.gotLocation();
            // Copies into the existing currentLocation rather than replacing it, so that object
            // must already exist; a null fix leaves the old values in place.
            currentLocation.setLatitude(location.getLatitude());
            currentLocation.setLongitude(location.getLongitude());
            currentLocation.setAltitude(location.getAltitude());
            Log.d("CompassActivity","here"+currentLocation.getLatitude());
            Log.d("CompassActivity","here"+currentLocation.getLongitude());
            Log.d("CompassActivity","here"+currentLocation.getAltitude());
        }

    }

    /**
     * @description:	Rounds a double to the given precision with the given rounding mode.
     *              @param double value, int precision, int roundingMode
     *
     */
    public static double round (double value, int precision, int roundingMode) {
        // new BigDecimal(double) takes the exact binary value, unlike round(float, int): 2.675 is
        // really 2.67499… and rounds half up to 2.67.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(precision, roundingMode);
        return bd.doubleValue();
    }




    /**
     * @description:	Sets up the location services and, when location is enabled, the current location.
     *
     */
    private void initialiseLocationSettings(){
        // Each call replaces both helpers; log collects the location_readings string followed by
        // the enabled flag.
        mGPS = new MyLocation(this);
        locationServices= new LocationServices(this);
        log=getResources().getString(R.string.location_readings);
        enabled=locationServices.isEnabled(this);
        log=log+enabled;
        // When location is off, currentLocation is left untouched, so getDirection keeps returning
        // 0 on a first run.
        if(enabled){
            //Getting the current location.
            currentLocation = new Location("dummyprovider");
            //Updating current location from the GPS Location
            locUpdate();
            Log.d("CompassActivity","ohbggg");
        }
    }


}//Compass Activity class
