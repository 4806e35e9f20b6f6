/*
 * Base contract for decoders: configure loads parameters, then each process call consumes buffered
 * samples and reports a DecodeState.
 */
package com.fenvetix.decode;

import com.fenvetix.decoder.config.DecodeParams;

abstract public class AbstractDecoder {
	protected DecodeState state;
	
	public enum DecodeState {
		DECODE_IDLE,
		DECODE_DETECT,
		DECODE_DECODING,
		DECODE_COMPLETE,
		DECODE_ERROR,
		DECODE_MAX,
	};
	
	abstract public DecodeState process(DecodeBuffer decodeBuffer);
	abstract public void configure(DecodeParams params);	
}
