/*
 * Wraps the player view so that it owns one AVOptions object. Each constructor passes that object
 * to the parent view, and getAvOptions returns the same object. Callers can therefore change the
 * options the view was given.
 */
package rentalio;

import android.content.Context;
import android.util.AttributeSet;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

public class PLVideoViewEx extends PLVideoView {
    private PLMediaPlayer innerMediaPlayer = null;
    private AVOptions avOptions = new AVOptions();
    public PLVideoViewEx(Context context) {
        super(context);
        super.setAVOptions(avOptions);
    }

    public PLVideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAVOptions(avOptions);
    }

    public PLVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setAVOptions(avOptions);
    }

    public PLVideoViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        super.setAVOptions(avOptions);
    }

    //暴露出avOptions
    public AVOptions getAvOptions() {
        return avOptions;
    }
}
