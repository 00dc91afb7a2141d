package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;

/**
 * Plays one local video file on a TextureView with a MediaPlayer of its own. play() before the
 * player is prepared starts playback as soon as it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum State {
        UNINITIALIZED, PREPARING, PREPARED, PLAY, PAUSE, STOP, END
    }

    public enum ScaleType {
        CENTER_CROP, FIT_CENTER
    }

    /**
     * Callers override the events they need.
     */
    public interface Listener {
        default void onPrepared() {
        }

        default void onCompletion() {
        }

        default void onVideoSizeChanged(int width, int height) {
        }

        default void onMediaPlayerPrepared(int width, int height) {
        }

        default void onMediaPlayerComplete() {
        }

        default void onMediaPlayerInfoRenderingStart() {
        }
    }

    private MediaPlayer mediaPlayer;
    private State state = State.UNINITIALIZED;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private Listener listener;
    private boolean playWhenPrepared;
    private int videoWidth;
    private int videoHeight;
    private Surface videoSurface;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public final State getState() {
        return this.state;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateMatrix();
    }

    public final void setDataSource(String path) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            state = State.PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            updateMatrix();
            if (listener != null) {
                listener.onPrepared();
                listener.onMediaPlayerPrepared(videoWidth, videoHeight);
            }
            if (playWhenPrepared) {
                play();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            state = State.END;
            if (listener != null) {
                listener.onCompletion();
                listener.onMediaPlayerComplete();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            updateMatrix();
            if (listener != null) {
                listener.onVideoSizeChanged(width, height);
            }
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
                listener.onMediaPlayerInfoRenderingStart();
            }
            return false;
        });
        try {
            mediaPlayer.setDataSource(path);
            if (isAvailable()) {
                attachSurface(getSurfaceTexture());
            }
            state = State.PREPARING;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.Companion.create("TextureVideoView").error("setDataSource " + path + ": " + e);
            state = State.UNINITIALIZED;
        }
    }

    public final void play() {
        if (state == State.PREPARED || state == State.PAUSE || state == State.END) {
            mediaPlayer.start();
            state = State.PLAY;
        } else {
            playWhenPrepared = true;
            if (state == State.STOP) {
                state = State.PREPARING;
                mediaPlayer.prepareAsync();
            }
        }
    }

    public final void pause() {
        playWhenPrepared = false;
        if (state == State.PLAY) {
            mediaPlayer.pause();
            state = State.PAUSE;
        }
    }

    public final void stop() {
        playWhenPrepared = false;
        if (state == State.PLAY || state == State.PAUSE) {
            mediaPlayer.stop();
            state = State.STOP;
        }
    }

    private void attachSurface(SurfaceTexture texture) {
        if (videoSurface != null) {
            videoSurface.release();
        }
        videoSurface = new Surface(texture);
        mediaPlayer.setSurface(videoSurface);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = State.UNINITIALIZED;
    }

    /**
     * Scales the video frame on the view: CENTER_CROP fills the view, FIT_CENTER shows all of it.
     */
    private void updateMatrix() {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float sx = (float) getWidth() / videoWidth;
        float sy = (float) getHeight() / videoHeight;
        float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / getWidth(), videoHeight * scale / getHeight(), getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) {
            attachSurface(surface);
        }
        updateMatrix();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateMatrix();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
