/*
 * Plays one audio file at a time through a single MediaPlayer held in static fields and shared by
 * every AudioController instance. The instance methods (play, resume, pause, release) pass the
 * instance itself to private Companion methods. Those methods act only when that instance equals
 * globalListener, the controller that last entered prepare. Each state change reaches
 * stateForwarder, which stores it in globalState and hands it to the active controller, which
 * records it and passes it to any listener set with setListener. Preparing and seeking are
 * asynchronous and finish in MediaPlayer callbacks that run the stored prepareCallback or
 * seekCallback, and resume does nothing until play has recorded a file path.
 */
package com.torvedor.enterprise.android.tbc.common.utils.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import com.torvedor.enterprise.android.tbc.TBCApplication;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;

import java.lang.ref.WeakReference;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Implements AudioStateListener so the shared forwarder can deliver state changes to whichever
 * instance currently owns the player.
 */
public final class AudioController implements AudioStateListener {
    /**
     * Starting value for both globalState and each instance's own state.
     */
    private static final State initialState = State.NONE;
    /**
     * Null before the first prepare and again after release; createPlayer builds a new one
     * whenever it is null.
     */
    private static MediaPlayer player;
    /**
     * Owner of the shared player; set in prepare and set back to null when setDataSource fails.
     */
    private static AudioStateListener globalListener;
    /**
     * Run once by SeekCompleteListener and then cleared; set just before each seek.
     */
    private static Function0<Unit> seekCallback;
    /**
     * Run once by PreparedListener, but only while globalState is PREPARING.
     */
    private static Function0<Unit> prepareCallback;
    /**
     * Last state passed through stateForwarder; reset, release, pause, playFrom and onPrepared
     * read it to skip work or choose a branch.
     */
    private static State globalState;
    private static AudioStateListener stateForwarder;
    private String filePath;
    /**
     * Last state this instance received; it is written here and in onStateChanged only.
     */
    private State state;
    /**
     * Optional downstream listener; when null, notifications stop at this instance.
     */
    private AudioStateListener listener;
    /**
     * Position from the last PAUSED report, used by resume; it stays 0 until a pause is reported,
     * so resume then seeks to 0.
     */
    private int pausedPosition;
    /**
     * Created only when play or pause first catches an IllegalStateException.
     */
    private final Lazy<Logger> logger;
    public static final Companion Companion = new Companion();

    public enum State {
        NONE,
        IDLE,
        PREPARING,
        PREPARED,
        SEEKING,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED,
        RELEASED,
        ERROR
    }

    // All controllers share one MediaPlayer; only the listener that prepared it last may control it.
    public static final class Companion {

        public final State getInitialState() {
            return AudioController.initialState;
        }

        private MediaPlayer getPlayer() {
            return AudioController.player;
        }

        private void setPlayer(final MediaPlayer value) {
            AudioController.player = value;
        }

        private AudioStateListener getGlobalListener() {
            return AudioController.globalListener;
        }

        private void setGlobalListener(final AudioStateListener value) {
            AudioController.globalListener = value;
        }

        private Function0<Unit> getSeekCallback() {
            return AudioController.seekCallback;
        }

        private void setSeekCallback(final Function0<Unit> value) {
            AudioController.seekCallback = value;
        }

        private Function0<Unit> getPrepareCallback() {
            return AudioController.prepareCallback;
        }

        private void setPrepareCallback(final Function0<Unit> value) {
            AudioController.prepareCallback = value;
        }

        private State getGlobalState() {
            return AudioController.globalState;
        }

        private void setGlobalState(final State value) {
            AudioController.globalState = value;
        }

        private AudioStateListener getStateForwarder() {
            return AudioController.stateForwarder;
        }

        /**
         * An empty path returns with no state change, leaving the previous owner in control. The
         * application instance is needed as the Context for setDataSource, so a missing or cleared
         * reference also returns before ownership changes.
         */
        private void prepare(final AudioStateListener listener, final String filePath,
                             final int startPosition, final boolean isLooping) {
            if (filePath.length() > 0) {
                WeakReference<TBCApplication> reference;
                if ((reference = TBCApplication.holder.getInstanceRef()) == null) {
                    return;
                }
                TBCApplication tbcApp;
                if ((tbcApp = reference.get()) == null) {
                    return;
                }
                // Must come before reset, because reset acts only for the active listener;
                // otherwise the old data source would stay and setDataSource would be called on a
                // player that is not idle.
                setGlobalListener(listener);
                // After a release globalState is RELEASED, so this still reports IDLE even though
                // there is no player yet; createPlayer then builds a fresh one.
                reset(listener);
                MediaPlayer player;
                // This reuses the existing player and only builds one after a release or on first
                // use. A reused player keeps its error listener, which releases for the controller
                // that prepared last.
                if ((player = createPlayer(listener)) == null) {
                    return;
                }
                try {
                    player.setDataSource(tbcApp, Uri.parse(filePath));
                } catch (Exception e) {
                    Logger.Companion.create("AudioController").debug("setDataSource fail");
                    // Reports ERROR with the exception so the active controller logs it, then
                    // drops ownership so no controller passes isActiveListener until the next
                    // prepare.
                    PlaybackInfo info = new PlaybackInfo();
                    info.setException(e);
                    AudioController.Companion.getStateForwarder().onStateChanged(
                            AudioController.State.ERROR, info);
                    setGlobalListener(null);
                    return;
                }
                // Stored before prepareAsync so PreparedListener finds it; the PREPARING report
                // that follows is also required, since onPrepared runs the callback only in that
                // state.
                setPrepareCallback(new AudioController.Companion.PrepareAction(tbcApp, filePath,
                        startPosition, listener));
                AudioController.Companion.getStateForwarder().onStateChanged(AudioController.State.
                        PREPARING, null);
                // Looping is set per prepare; a re-prepare from playFrom after a release always
                // passes false.
                player.setLooping(isLooping);
                // Returns at once; playback continues in PreparedListener, which runs
                // PrepareAction.
                player.prepareAsync();
            }
        }

        /**
         * The completion, prepared and seek-complete listeners are singletons that read only
         * static state, so one registration per new player serves whichever controller is active.
         */
        private MediaPlayer createPlayer(final AudioStateListener listener) {
            MediaPlayer player;
            if ((player = getPlayer()) == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(CompletionListener.INSTANCE);
                player.setOnPreparedListener(PreparedListener.INSTANCE);
                {
                    player.setOnSeekCompleteListener(
                            SeekCompleteListener.INSTANCE);
                }
                player.setOnErrorListener(new AudioController.Companion.ErrorListener(listener));
                setPlayer(player);
            }
            return player;
        }

        /**
         * Skipped when globalState is already IDLE; otherwise it resets the player if there is one
         * and reports IDLE in either case.
         */
        private void reset(final AudioStateListener listener) {
            if (isActiveListener(listener)) {
                switch (getGlobalState()) {
                    case IDLE:
                        break;
                    default:
                        final MediaPlayer player;
                        if ((player = getPlayer()) != null) {
                            player.reset();
                        }
                        AudioController.Companion.getStateForwarder().onStateChanged(AudioController
                                .State.IDLE, null);
                }
            }
        }

        /**
         * Frees the player and nulls it so the next prepare builds a new one, and clears both
         * pending callbacks. Ownership is kept, so the same controller can resume: playFrom sees
         * RELEASED and prepares again.
         */
        private void release(final AudioStateListener listener) {
            if (isActiveListener(listener)) {
                switch (getGlobalState()) {
                    case RELEASED:
                        break;
                    default:
                        final MediaPlayer player;
                        if ((player = getPlayer()) != null) {
                            player.release();
                        }
                        setPlayer(null);
                        setPrepareCallback(null);
                        setSeekCallback(null);
                        AudioController.Companion.getStateForwarder().onStateChanged(AudioController
                                .State.RELEASED, null);
                        break;
                }
            }
        }

        /**
         * After a release it prepares again from startPosition without looping. Otherwise it
         * seeks, and StartAction starts playback once the seek completes; for example, paused at
         * 4200 ms leads to seekTo(4200) and then STARTED. A position of 0 still seeks here, unlike
         * in PrepareAction.
         */
        private void playFrom(final AudioStateListener listener, final String filePath, final int
                startPosition) {
            if (isActiveListener(listener)) {
                State state;
                switch (state = getGlobalState()) {
                    case RELEASED:
                        prepare(listener, filePath, startPosition, false);
                        break;
                    default:
                        // Set before seek so it is already stored when onSeekComplete fires.
                        setSeekCallback(new StartAction(listener));
                        seek(listener, startPosition);
                }
            }
        }

        /**
         * A repeated pause is ignored once PAUSED. The report carries the current position, which
         * the active instance keeps in pausedPosition; with no player nothing is reported.
         */
        private void pause(final AudioStateListener listener) {
            if (isActiveListener(listener)) {
                switch (getGlobalState()) {
                    case PAUSED:
                        break;
                    default:
                        final MediaPlayer player;
                        if ((player = getPlayer()) != null) {
                            player.pause();
                            PlaybackInfo info = new PlaybackInfo();
                            info.setCurrentPosition(player.getCurrentPosition());
                            AudioController.Companion.getStateForwarder().onStateChanged(AudioController
                                    .State.PAUSED, info);
                        }
                }
            }
        }

        /**
         * SEEKING is reported before seekTo, and the position is in milliseconds as MediaPlayer
         * expects.
         */
        private void seek(final AudioStateListener listener, final int position) {
            if (isActiveListener(listener)) {
                MediaPlayer player;
                if ((player = getPlayer()) == null) {
                    return;
                }
                AudioController.Companion.getStateForwarder().onStateChanged(AudioController.State.SEEKING, null);
                player.seekTo(position);
            }
        }

        /**
         * STARTED is reported only after player.start returns, so an IllegalStateException from
         * start skips the report.
         */
        private void start(final AudioStateListener listener) {
            if (isActiveListener(listener)) {
                MediaPlayer player;
                if ((player = getPlayer()) == null) {
                    return;
                }
                player.start();
                AudioController.Companion.getStateForwarder().onStateChanged(AudioController.State.STARTED, null);
            }
        }

        /**
         * Null-safe equality, so a null argument matches when no controller owns the player.
         */
        private boolean isActiveListener(final AudioStateListener listener) {
            return Intrinsics.areEqual(listener, getGlobalListener());
        }

        private Companion() {
        }

        static final class ErrorListener implements MediaPlayer.OnErrorListener {

            @Override
            public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
                // Releases for the current owner so that isActiveListener passes; returning true
                // marks the error as handled, so MediaPlayer does not also call the completion
                // listener.
                AudioController.Companion.release(AudioController.Companion.getGlobalListener());
                return true;
            }

            ErrorListener(final AudioStateListener listener) {
                super();
                this.listener = listener;
            }

            private final AudioStateListener listener;
        }

        static final class CompletionListener implements MediaPlayer.OnCompletionListener {
            @Override
            public final void onCompletion(final MediaPlayer mp) {
                AudioController.Companion.getStateForwarder().onStateChanged(AudioController.State.COMPLETED, null);
            }

            private CompletionListener() {
            }

            static final CompletionListener INSTANCE;

            static {
                CompletionListener listener = new CompletionListener();
                INSTANCE = listener;
            }
        }

        static final class PreparedListener implements MediaPlayer.OnPreparedListener {
            @Override
            public final void onPrepared(final MediaPlayer mp) {
                // If globalState has changed since prepareAsync, for example through a reset by
                // another controller, the prepared event is ignored and the callback stays stored.
                switch (AudioController.Companion.getGlobalState()) {
                    case PREPARING:
                        // PREPARED is reported first so it reaches listeners before the SEEKING or
                        // STARTED reports that the callback triggers.
                        AudioController.Companion.getStateForwarder().onStateChanged(AudioController
                                .State.PREPARED, null);
                        Function0<Unit> runnable;
                        if ((runnable = AudioController.Companion.getPrepareCallback()) != null) {
                            runnable.invoke();
                        }
                        // Cleared after running so each prepare starts playback only once.
                        AudioController.Companion.setPrepareCallback(null);
                        break;
                    default:
                        break;
                }
            }

            private PreparedListener() {
            }

            static final PreparedListener INSTANCE;

            static {
                PreparedListener listener = new PreparedListener();
                INSTANCE = listener;
            }
        }

        static final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
            @Override
            public final void onSeekComplete(final MediaPlayer mp) {
                Function0<Unit> runnable;
                // Runs the pending callback and clears it, so each seek triggers at most one
                // follow-up.
                if ((runnable = AudioController.Companion.getSeekCallback()) != null) {
                    runnable.invoke();
                }
                AudioController.Companion.setSeekCallback(null);
            }

            private SeekCompleteListener() {
            }

            static final SeekCompleteListener INSTANCE;

            static {
                SeekCompleteListener listener = new SeekCompleteListener();
                INSTANCE = listener;
            }
        }

        // Runs once the player is prepared: seeks to the start position if one is given, then starts.
        static final class PrepareAction extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                // A start position of 0 or below starts at once; for example 3000 stores
                // SeekStartAction, seeks to 3000 ms, and starts when the seek completes.
                if (this.startPosition > 0) {
                    AudioController.Companion.setSeekCallback(new SeekStartAction());
                    AudioController.Companion.seek(this.listener, this.startPosition);
                } else {
                    AudioController.Companion.start(this.listener);
                }
                return Unit.INSTANCE;
            }

            PrepareAction(final TBCApplication application, final String filePath, final int
                    startPosition, final AudioStateListener listener) {
                super(0);
                this.application = application;
                this.filePath = filePath;
                this.startPosition = startPosition;
                this.listener = listener;
            }

            private final int startPosition;
            private final String filePath;
            private final AudioStateListener listener;
            private final TBCApplication application;

            /**
             * Inner class that starts playback for the enclosing PrepareAction's listener once the
             * initial seek completes.
             */
            final class SeekStartAction extends Lambda<Unit> implements Function0<Unit> {
                @Override
                public Unit invoke() {
                    AudioController.Companion.start(AudioController.Companion.PrepareAction.this.
                            listener);
                    return Unit.INSTANCE;
                }
                SeekStartAction() {
                    super(0);
                }
            }
        }

        /**
         * Set by playFrom so that playback resumes only after the seek to the saved position
         * completes.
         */
        static final class StartAction extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                AudioController.Companion.start(this.listener);
                return Unit.INSTANCE;
            }

            StartAction(final AudioStateListener listener) {
                super(0);
                this.listener = listener;
            }

            private final AudioStateListener listener;
        }
    }

    /**
     * Factory for the lazy logger field, so no Logger is built unless an exception is logged.
     */
    static final class LoggerProvider extends Lambda<Logger> implements Function0<Logger> {
        static final LoggerProvider INSTANCE = new LoggerProvider();

        @Override
        public Logger invoke() {
            return Logger.Companion.create("AudioController");
        }

        LoggerProvider() {
            super(0);
        }
    }

    /**
     * Receives every shared state change while this instance owns the player. pausedPosition is
     * only overwritten by PAUSED reports, so a resume after COMPLETED seeks back to the last
     * paused position.
     */
    @Override
    public void onStateChanged(final State state, final PlaybackInfo playbackInfo) {
        this.state = state;
        switch (state) {
            case PAUSED:
                if (playbackInfo != null) {
                    Integer value = playbackInfo.getCurrentPosition();
                    if (value != null) {
                        pausedPosition = value;
                    }
                }
                break;
            case ERROR:
                if (playbackInfo != null) {
                    Exception exception = playbackInfo.getException();
                    if (exception != null) {
                        Logger.Companion.create("AudioController").debug(exception.toString());
                    }
                }
                break;
            default:
                break;
        }
        AudioStateListener listener;
        if ((listener = this.listener) != null) {
            listener.onStateChanged(state, playbackInfo);
        }
    }

    public final void setListener(AudioStateListener listener) {
        this.listener = listener;
    }

    /**
     * filePath is recorded before preparing so resume, pause and release work later. An
     * IllegalStateException from the player clears it, so those calls then do nothing, while
     * setDataSource failures are handled inside prepare as an ERROR state.
     */
    public final void play(String filePath, int startPosition, boolean isLooping) {
        this.filePath = filePath;
        try {
            Companion.prepare(this, filePath, startPosition, isLooping);
        } catch (IllegalStateException e) {
            filePath = null;
            this.filePath = filePath;
            this.logger.getValue().logThrowable(e);
        }
    }

    /**
     * Does nothing before play. If another controller has prepared since, isActiveListener fails
     * and nothing happens.
     */
    public final void resume() {
        String filePath;
        if ((filePath = this.filePath) != null) {
            Companion.playFrom(this, filePath, this.pausedPosition);
        }
    }

    /**
     * Guarded by filePath, so it does nothing before play or after play has failed; player state
     * errors are logged rather than thrown.
     */
    public final void pause() {
        if (this.filePath != null) {
            try {
                Companion.pause(this);
            } catch (IllegalStateException e) {
                this.logger.getValue().logThrowable(e);
            }
        }
    }

    public final void release() {
        if (this.filePath != null) {
            Companion.release(this);
        }
    }

    /**
     * Reads the shared player whichever controller owns it, and returns null when no player
     * exists, for example after a release.
     */
    public final Integer getCurrentPosition() {
        MediaPlayer player;
        return (player = Companion.getPlayer()) != null ? Integer.valueOf(player.getCurrentPosition()) : null;
    }

    static {
        // Starting at NONE rather than IDLE means the first prepare goes through reset's default
        // branch and reports IDLE.
        globalState = initialState;
        // Records the shared state before passing it on to the active listener.
        stateForwarder = new AudioStateListener() {
            @Override
            public void onStateChanged(final State audioState, final PlaybackInfo playbackInfo) {
                // Stored before forwarding so that any Companion call made from a listener sees
                // the new state.
                AudioController.Companion.setGlobalState(audioState);
                AudioStateListener globalListener;
                if ((globalListener = AudioController.Companion.getGlobalListener()) != null) {
                    globalListener.onStateChanged(audioState, playbackInfo);
                }
            }
        };
    }

    /**
     * Each instance starts in NONE and owns nothing until it calls play.
     */
    public AudioController() {
        this.logger = LazyKt.lazy(LoggerProvider.INSTANCE);
        this.state = initialState;
    }

}
