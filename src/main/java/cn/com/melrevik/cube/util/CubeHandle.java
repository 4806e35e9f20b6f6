/*
 * Empty interface passed as the device handle to the native driver calls.
 */
package cn.com.melrevik.cube.util;

public interface CubeHandle {
    
}
