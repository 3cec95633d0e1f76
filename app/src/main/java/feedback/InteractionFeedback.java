package feedback;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.zenrolio.foundation.android.App;

/**
 * What a tap on a library screen gives back: a short vibration and the click sound, each if the
 * screen's config asks for it.
 */
public final class InteractionFeedback {

    private boolean vibration;
    private boolean sound;

    /**
     * Both flags start false, so play does nothing until setUp has been called.
     */
    public void setUp(boolean vibration, boolean sound) {
        this.vibration = vibration;
        this.sound = sound;
    }

    public void play() {
        // Uses the application context rather than a screen. The vibration lasts 20 ms.
        Context context = App.getInstance();
        if (vibration) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
        }
        if (sound) {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
