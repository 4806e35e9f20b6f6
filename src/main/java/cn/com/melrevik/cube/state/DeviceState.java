/*
 * Three device lifecycle states, each carrying a numeric code.
 */
package cn.com.melrevik.cube.state;

public enum DeviceState {
    DeviceInitial(1),
    DevicePowerOn(2),
    DevicePowerOff(3);
    
    private int code;

    DeviceState(int state) {
        this.code = state;
    }
}
