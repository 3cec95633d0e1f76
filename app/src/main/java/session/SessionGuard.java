package session;

/**
 * Whether the app's session is paused: the user is away in the store on a rating screen's behalf,
 * and comes back to the same session.
 */
public final class SessionGuard {

    /**
     * Created when the class loads. A single paused flag serves the whole process.
     */
    private static final SessionGuard INSTANCE = new SessionGuard();
    private boolean paused;

    private SessionGuard() {
    }

    public static SessionGuard getInstance() {
        return INSTANCE;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
