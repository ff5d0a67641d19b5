/*
 * Holds one LoudnessEnhancer at a time, plus the last session id and strength. enable releases any
 * earlier enhancer and builds a new one, while the setters reach it only while it exists.
 * setStrength still stores the value while released, and updateVolume re-applies the stored value.
 */
package lib.audio.engine.effect;

import android.media.audiofx.LoudnessEnhancer;

/**
 * Loudness boost through LoudnessEnhancer on an audio session (0 is the global output mix).
 * Strength is the target gain in millibels. Released until the first enable.
 */
public class LoudnessEffect {
    private LoudnessEnhancer enhancer;
    private int sessionId;
    private int strength;

    /**
     * Opens a new enhancer on sessionId, which takes the control of the session's effect from
     * earlier ones (another app's too), then applies strength and the enabled state.
     */
    public void enable(boolean enabled, int strength, int sessionId) {
        // Releasing first means at most one enhancer is held, and the old one's native resources
        // are freed before a new one opens.
        release();
        // The constructor can throw, for example on an invalid session, and that leaves enhancer
        // null after the release above.
        enhancer = new LoudnessEnhancer(sessionId);
        this.sessionId = sessionId;
        setStrength(strength);
        enhancer.setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        if (enhancer != null) {
            enhancer.setEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return enhancer != null && enhancer.getEnabled();
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setStrength(int strength) {
        this.strength = strength;
        if (enhancer != null) {
            enhancer.setTargetGain(strength);
        }
    }

    /**
     * Re-applies the strength and the enabled state after the music volume changed.
     */
    public void updateVolume(int volumePercent, boolean enabled) {
        setStrength(strength);
        setEnabled(enabled);
    }

    public void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }

    public boolean isReleased() {
        return enhancer == null;
    }
}
