package cn.com.melrevik.cube.util.os;

/**
 * The ten values of a communication test, as the driver reports them.
 */
public class CommandResult {
	private int[] values;

	public void setValues(int[] values) {
		this.values = values;
	}
}
