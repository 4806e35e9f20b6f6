package com.newland.mobjack.inner;

import com.fenvetix.cswiper.CSwiperReader;
import com.newland.mobjack.NativeMD;

class ReaderTask implements Runnable {
	final AudioReader owner;
	ReaderTask(AudioReader reader){
		this.owner = reader;
	}
	
	@Override
	public void run() {
		// Accumulates up to 32000 samples of one swipe. The copy below has no bound check, so a
		// large enough chunk can throw, which the outer catch swallows without resetting
		// patternSize.
		short[] pattern = new short[32000];
		short[] sound = null;
		int patternSize = 0;
		
		while (owner.running) {
			try {
				Thread.sleep(50);
				sound = owner.sampleQueue.dequeue();
				if (sound == null)
						continue;				
				if(sound != null && owner.listener.isSupported()){
					System.out.println(sound.length);
				}
				if(!owner.frameFound){
					// Until waves start, each chunk replaces the previous one, so silence is not
					// kept.
					if(AudioReader.containsWaves(sound, 0,sound.length, (short)(300<<1))){
						owner.frameFound = true;						
					}else{
						patternSize = 0;
					}
				}
				System.arraycopy(sound, 0, pattern, patternSize, sound.length);
				patternSize += sound.length;
				
				// Decodes when the swipe stops producing waves at the tail, or when more than
				// 27000 samples are held.
				if (owner.frameFound == true
						&& (!owner.endsWithWaves(sound, 0,
								sound.length, (short) (300 << 1)) || patternSize > 27000)){	
					
					try{
						byte[] out = new byte[50];
						int res = NativeMD.decodeT2(pattern, patternSize, out, 50);
						if (res > 0) {
		                    SwipeResult track = PacketCrypto.parseTrack2(out, res);
		                    if(track == null) 
		                    	track = new SwipeResult();		                    
		                    track.setRawData(PacketCrypto.encryptBlock(out, res));
		                    track.setStatusByte(res);
		                    track.setTrack2("com.newland.mobjack");
		                    track.setType(31);
		                    // Clears the decoded bytes from the reusable buffer once they are
		                    // encrypted.
		                    for(int i=0;i<res; i++){
		                    	out[i] = 0;
		                    }
		                    owner.listener.onResult(track);
						}else{	
							owner.listener.onDecodeResult(CSwiperReader.DecodeError.DECODE_SWIPE_FAIL);			
			            }
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					
					// Always reset after a decode attempt, success or not, so the next swipe
					// starts empty.
					patternSize = 0;
					owner.frameFound = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
		
	}

}
