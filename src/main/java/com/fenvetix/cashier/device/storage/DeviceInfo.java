/*
 * Plain value object for a card reader. Identity, hashing and ordering depend only on the address,
 * so name, type and default flag never affect equality.
 */
package com.fenvetix.cashier.device.storage;

/**
 * 刷卡器的信息
 */
public class DeviceInfo implements Comparable<Object> {

	public DeviceInfo() {
	}

	public DeviceInfo(String name, String address, DeviceType type) {
		this.name = name;
		this.address = address;
		this.type = type;
	}

	/**
	 * 刷卡器的名称
	 */
	private String name;
	/**
	 * 刷卡器的类型
	 */
	private DeviceType type;
	/**
	 * 是否是默认的刷卡器
	 */
	private boolean isDefault = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DeviceType getType() {
		return type;
	}

	public void setType(DeviceType type) {
		this.type = type;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public int compareTo(Object another) {

		DeviceInfo other = (DeviceInfo) another;

		// Compares the other address to this one, which gives descending order: with this at "A"
		// and another at "B", the result is positive, so "A" sorts after "B".
		return other.getAddress().compareTo(address);
	}

	/**
	 * 刷卡器的地址
	 */
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, so hash-based collections treat two readers with the same address as
		// one entry.
		return address.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DeviceInfo) {
			DeviceInfo other = (DeviceInfo) o;
			if (address.equals(other.getAddress())) {
				return true;
			}
		}
		return false;
	}

	public void clear() {
		name = "";
		address = "";
		isDefault = false;
		type = null;
	}
}
