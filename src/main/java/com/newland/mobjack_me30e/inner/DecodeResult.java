/*
 * Holds the frames decoded from one sample block, in the order they were added, with a status that
 * is -1 until set and 0 once any frame is added.
 */
package com.newland.mobjack_me30e.inner;

import java.util.ArrayList;

final class DecodeResult {

	int status = -1;


	ArrayList dataList;

	int sourceId = 0;

	DecodeResult(int id) {
		this.sourceId = id;
		dataList = new ArrayList(3);
	}

	int getStatus() {
		return status;
	}

	/**
	 * Ignored once a frame is stored, so a later failed frame cannot hide an earlier success.
	 */
	void setStatus(int status) {
		if (dataList.size() > 0) {
			return;
		}
		this.status = status;
	}

	void addData(byte[] data) {
		if (data != null){
			dataList.add(data);
			status = 0;
		}
	}

	int getDataCount() {
		return dataList.size();
	}

	byte[] getData(int index) {
		if (index < dataList.size()) {
			return (byte[])dataList.get(index);
		}
		return null;
	}
}
