/*
 * Orders transaction states by codes 0 to 4. getNextState asks fromCode for the next code up, so
 * FINISHED yields null because fromCode maps unknown codes to null.
 */
package com.newland.me.emv;

enum TransStatus {
	

	PREPARED(0), ON_WAITING_TO_FINISHED(1),ON_ONLINEREQUEST(2),ON_SECONDISSUANCE(3),FINISHED(4);
	
	private final int code;
	
	private TransStatus(int code){
		this.code = code;
	}
	
	public TransStatus getNextState(){

		return fromCode(code + 1);
	}
	TransStatus fromCode(int code){
		
		switch (code) {
		case 0:
			return PREPARED;
		case 1:
			return ON_WAITING_TO_FINISHED;
		case 2:
			return ON_ONLINEREQUEST;
		case 3:
			return ON_SECONDISSUANCE;
		case 4:
			return FINISHED;
		default:
			return null;
		}
	}
}
