/*
 * Key/value entry with enabled, checked and visible flags and an optional time of day. setTime
 * stores hour, minute and second together and marks the time as set. Callers should check
 * isTimeSet first, since the time getters return 0 until setTime is called.
 */
package com.fenvetix.cashier.datadefine;

public class TimedSetting {
	public String key;  
    public String value;  
    private boolean enabled;	// 是否可用  
    private boolean checked;  
    private boolean visible;
    private boolean timeSet;
    private int hour;
    private int minute;
    private int second;

    /**
     * Sets only key and value, so every flag starts false and the time is unset.
     */
    public TimedSetting(String key, String value) {
        this.key = key;  
        this.value = value;  
    }  
   
    public boolean isEnabled() {  
        return enabled;  
    }  
   
    public void setEnabled(boolean enabled) {  
        this.enabled = enabled;  
    }  
   
    public void setChecked(boolean checked) {  
        this.checked = checked;  
    }  
   
    public boolean isChecked() {  
       return checked;  
    } 
    
    public boolean isVisible() {
    	return visible;
    }
    
    public void setVisible(boolean visible) {
    	this.visible = visible;
    }
    
    /**
     * No range check: values are stored as given, so an hour of 25 is kept unchanged.
     */
    public void setTime(int aHour, int aMinute, int aSecond) {
    	hour = aHour;
    	minute = aMinute;
    	second = aSecond;
    	timeSet = true;
    }
    
    public int getHour() { return hour; }
    
    public int getMinute() { return minute; }
    
    public int getSecond() { return second; }
    
    public boolean isTimeSet() {
    	return timeSet;
    }
}
