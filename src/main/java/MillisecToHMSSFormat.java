/**
 * Holds a millisecond count and formats it as zero-padded hours, minutes, seconds and
 * milliseconds; for example 3,723,045 ms becomes "01:02:03 045".
 */
class MillisecToHMSSFormat{

    private int _millisec;
    
    public MillisecToHMSSFormat(){ }
    public void setMillisec(int millisec){
        _millisec = millisec;        
    }
    public String getHMSS(){
        int sec  = _millisec / 1000;
        // Hours are not wrapped at 24; 90,000 seconds gives hour 25.
        int hour = sec / 3600;
        int min = (sec % 3600) / 60;
        sec = sec % 60;
        int mils = _millisec % 1000;
        final String stringJustifyZERO = "%02d";
        final String stringJustifyZEROZEROZERO = "%03d";

        String timeString = String.format(stringJustifyZERO, hour);
        timeString += ":" + String.format(stringJustifyZERO, min);
        timeString += ":" + String.format(stringJustifyZERO, sec);
        timeString += " " + String.format(stringJustifyZEROZEROZERO, mils);
        return timeString;
    }
}
