package com.alledor.masjidi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import java.util.Calendar;

//given an array of Prayer timings,
//this class finds the timing of the next Prayer.
//returns the prayer name, and the associated 24 hr time in an int[].
//there are two functions to return each piece of information desired.
public class IqamahTime{

    /**
     * Each pair holds {hour, minute} in 24-hour form. This one points at whichever prayer array
     * the switch picks.
     */
    private int[]prayerTime={0,0};

    private  int[]fajrTime={0,0};
    private  int[]sunriseTime={0,0};
    private int[] dhuhrTime = {0,0};
    private int[] asrTime = {0, 0};
    private int[] maghribTime = {0, 0};
    private int[] ishaTime = {0, 0};
    private int prayer = 0;
    private int prayerOffset = 0;
    private String nextPrayerName = "";
    private Time now = new Time();
    private int [] currentTimes;
    Context cntxt;

    /**
     * inpTime must hold at least 16 ints as hour/minute pairs: Fajr, Sunrise, Dhuhr, Asr, Maghrib,
     * Isha, Jumu'ah I, Jumu'ah II.
     */
    public IqamahTime(int [] inpTime, Context context) {
        now.setToNow();
        currentTimes=inpTime;
        cntxt = context;
        calcNextPrayer();
    }

    private void calcNextPrayer() {
        Calendar c = Calendar.getInstance();
        // Logs all 8 pairs, so an array shorter than 16 throws here.
        for (int i = 0; i < 8; i++) {
            Log.d("IqamahTime", "from IQAMA Current Times : " + currentTimes[i * 2] + ":" + currentTimes[(i * 2) + 1]);
            }
        //for the prayer ...compare current time to each prayer time.
        //if current time <=prayerTime loop again for next.
        //if current time > prayerTime set that prayer as the 1st prayer that is greater than the current time.
        for (int i = 0; i <= 5; i++) {
            Log.d("LOG_TAG", "from IQAMA now hour " + now.hour + " current hour " + currentTimes[(i * 2)] +
                    " now.minute " + now.minute + " currentmin " + currentTimes[(i * 2) + 1] + " prayer " + prayer);
            // Slots with hour 0 are treated as unset and skipped. prayer ends as one past the last
            // time already passed. For example, at 13:10 with Dhuhr at 13:00, prayer becomes 3
            // (Asr). A time equal to the current minute still counts as upcoming.
            if (now.hour >= currentTimes[i*2] && currentTimes[i * 2]>0) {
                if (now.hour == currentTimes[i*2]) {
                    if (now.minute <= currentTimes[(i * 2) + 1]) {
                        prayer = i;
                    } else prayer = i + 1;
                } else prayer = i + 1;
            }
        }

        switch (prayer) {
            case 0:
            // The value 6 means Isha has passed, so tomorrow's Fajr is shown using today's times.
            case 6://if it is after Isha time still display nextPrayer as Fajr with element 6 events
                nextPrayerName = "Fajr";
                fajrTime[0] = currentTimes[0];
                fajrTime[1] = currentTimes[1];
                prayerTime=fajrTime;
                break;
            case 1:
                nextPrayerName = "Sunrise";
                sunriseTime[0] = currentTimes[2];
                sunriseTime[1] = currentTimes[3];
                prayerTime=sunriseTime;
                // Falls back to Fajr only while Fajr is still ahead or at this exact minute, and
                // only when Fajr is set.
                if (now.hour >= currentTimes[0]) {
                    if (now.hour != currentTimes[0] || now.minute > currentTimes[1]){
                        break;
                    }
                }
                if (currentTimes[0] > 0) {
                    nextPrayerName = "Fajr";
                    fajrTime[0] = currentTimes[0];
                    fajrTime[1] = currentTimes[1];
                    prayerTime = fajrTime;
                    prayer = 0;
                }
                break;

            case 2:
                nextPrayerName="Zuhr";
                dhuhrTime[0] = currentTimes[4];
                dhuhrTime[1] = currentTimes[5];
                prayerTime=dhuhrTime;
                // On Friday, a Jumu'ah time still ahead replaces Zuhr. The checks go from first to
                // second; unset (0) slots are ignored.
                if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    //show the first Jumuah while it is still ahead, otherwise the second one
                    if (currentTimes[12] > 0 && (now.hour < currentTimes[12]
                            || (now.hour == currentTimes[12] && now.minute <= currentTimes[13]))) {
                        nextPrayerName = "Jumu'ah I";
                        dhuhrTime[0] = currentTimes[12];
                        dhuhrTime[1] = currentTimes[13];
                        prayerTime = dhuhrTime;
                        break;
                    }
                    if (currentTimes[14] > 0 && (now.hour < currentTimes[14]
                            || (now.hour == currentTimes[14] && now.minute <= currentTimes[15]))) {
                        nextPrayerName = "Jumu'ah II";
                        dhuhrTime[0] = currentTimes[14];
                        dhuhrTime[1] = currentTimes[15];
                        prayerTime = dhuhrTime;
                    }
                }
                break;

            case 3:
                nextPrayerName="Asr";
                asrTime[0] = currentTimes[6];
                asrTime[1] = currentTimes[7];
                prayerTime=asrTime;
                // After Zuhr has passed, a later Jumu'ah can still precede Asr. This writes into
                // dhuhrTime, not asrTime.
                if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    //show the first Jumuah while it is still ahead, otherwise the second one
                    if (currentTimes[12] > 0 && (now.hour < currentTimes[12]
                            || (now.hour == currentTimes[12] && now.minute <= currentTimes[13]))) {
                        nextPrayerName = "Jumu'ah I";
                        dhuhrTime[0] = currentTimes[12];
                        dhuhrTime[1] = currentTimes[13];
                        prayerTime = dhuhrTime;
                        break;
                    }
                    if (currentTimes[14] > 0 && (now.hour < currentTimes[14]
                            || (now.hour == currentTimes[14] && now.minute <= currentTimes[15]))) {
                        nextPrayerName = "Jumu'ah II";
                        dhuhrTime[0] = currentTimes[14];
                        dhuhrTime[1] = currentTimes[15];
                        prayerTime = dhuhrTime;
                    }
                }
                break;
            case 4:
                nextPrayerName="Maghrib";
                maghribTime[0] = currentTimes[8];
               maghribTime[1] = currentTimes[9];
                prayerTime=maghribTime;
                break;
            case 5:
                nextPrayerName="Isha";
                ishaTime[0] = currentTimes[10];
                ishaTime[1] = currentTimes[11];
                prayerTime=ishaTime;
                break;
        }

    }

    public String getNextPrayerName() {
        //return the name of the current or next Prayer
        //example "Dhuhr" or "Asr", etc..
        Log.d("IqamahTime","prayerName"+nextPrayerName+prayer);
        return nextPrayerName;
    }

    public Time getNextPrayerTime_time() {
        //return the prayer time as a Time object, include todays date
        Time time = new Time();
        // Prayer 6 is the Fajr after Isha, which is tomorrow's.
        time.set(0,prayerTime[1],prayerTime[0],now.monthDay + (prayer == 6 ? 1 : 0),now.month,now.year);
        time.normalize(true);
        return time;
    }

    public int[] getNextPrayerTime() {
        //return the time of the current or next Prayer in 24hour format
        //with the hour in the 0 element and minute in the 1 element
        //example (14, 02) is the 24hr form of 2:02 p.m.
        return prayerTime;
    }

    public int getOffsets(){
            //returns the user's alarm offset for the next prayer.  negative numbers are mins before the prayer...
        int[] alarmOffsets = new int[8];
        for (int k = 0; k < 8; k++) {
            alarmOffsets[k] = 0;
        }
        SharedPreferences prefs = cntxt.getSharedPreferences("com.alledor.masjidi",
                Context.MODE_PRIVATE);
        // Keys are "com.alledor.masjidi" plus a letter plus "Adj". The Sunrise default is +10;
        // all the others default to -15.
        int fAdj = prefs.getInt("com.alledor.masjidif" + "Adj", -15);
        int sAdj = prefs.getInt("com.alledor.masjidis" + "RAdj", 10);
        int dAdj = prefs.getInt("com.alledor.masjidid" + "Adj", -15);
        int aAdj = prefs.getInt("com.alledor.masjidia" + "Adj", -15);
        int mAdj = prefs.getInt("com.alledor.masjidim" + "Adj", -15);
        int iAdj = prefs.getInt("com.alledor.masjidii" + "Adj", -15);
        int j1Adj = prefs.getInt("com.alledor.masjidij1" + "Adj", -15);
        int j2Adj = prefs.getInt("com.alledor.masjidij2" + "Adj", -15);
        alarmOffsets[0] = fAdj;
        alarmOffsets[1] = sAdj;
        alarmOffsets[2] = dAdj;
        alarmOffsets[3] = aAdj;
        alarmOffsets[4] = mAdj;
        alarmOffsets[5] = iAdj;
        alarmOffsets[6] = j1Adj;
        alarmOffsets[7] = j2Adj;
        for (int k = 0; k < 8; k++) {
            Log.d("IqamahTime", "alarm offset " + alarmOffsets[k]);
        }
        // Prayer 6 is the Fajr after Isha, so it takes Fajr's offset.
        prayerOffset = alarmOffsets[prayer == 6 ? 0 : prayer];
        // On Friday a Jumu'ah stands in Dhuhr's slot but takes its own offset.
        if (nextPrayerName.equals("Jumu'ah I")){prayerOffset = alarmOffsets[6];}
        if (nextPrayerName.equals("Jumu'ah II")){prayerOffset = alarmOffsets[7];}

        return prayerOffset;
    }

        public boolean getActiveStatus(String name){
            //determine what the selected notificaiton for a prayer should be.
            //return set by User settings on/off

            SettingsManager notificationSettings = new SettingsManager(name,cntxt);
            boolean on = notificationSettings.getNotificationSettings();
            Log.d("IqamahTime","am_i_on"+on+name);
            return on;
        }

    public String getMessage2(boolean haveJamaahTime) {
        String name = nextPrayerName;
        // Sunrise (prayer 1) never gets the Jama'ah suffix; the Jumu'ah names then override any
        // suffix.
        if (prayer != 1 && haveJamaahTime){name = name + " Jama'ah";} //no Jamaah for Shuruq
        if (nextPrayerName.equals("Jumu'ah I")){name = nextPrayerName;}
        if (nextPrayerName.equals("Jumu'ah II")){name = nextPrayerName;}

        String message;
        // A negative offset reads as minutes before: -15 gives "in 15 minutes". A positive one
        // gives "minutes past".
        if(prayerOffset < 0){message = name + " in " + (prayerOffset * -1) + " minutes";}
        else if (prayerOffset == 0){message = "Time for " + name;}
        else message = prayerOffset + " minutes past " + name;

        Log.d("LOG_TAG", "alarm message 2" + message + " :prayer " + prayer + " :offset " + prayerOffset);

        return message;

    }

    public String getMessage1(boolean haveJamaahTime) {
        String name = nextPrayerName;
        if (prayer != 1 && haveJamaahTime){name = name + " Jama'ah";} //no Jamaah for Shuruq
        if (nextPrayerName.equals("Jumu'ah I")){name = nextPrayerName;}
        if (nextPrayerName.equals("Jumu'ah II")){name = nextPrayerName;}
        Log.d("LOG_TAG", "alarm message 1" + name + " prayer " + prayer);

        return name;
    }
}
