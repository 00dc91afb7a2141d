/*
 * Shows one background at a time by switching which of its two full-size children is visible: an
 * image view, a video view above it, or neither, leaving the frame's own colour. applyBackground
 * picks the child from the background's type and looks the file up in the given map. The play and
 * pause methods act on the video view; playIfVideo and pauseIfVideo use its visibility to tell
 * whether a video background is the current one. The prepared callback is how the owner learns it
 * may start the video.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.models.chat.Background;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Full-screen background of an intro scene or an overlay: a colour, an image file or a video
 * file, the files looked up by their script path in the episode's media map.
 */
public final class ChatBackgroundView extends FrameLayout {
    private final ImageView backgroundImageView;
    private final TextureVideoView backgroundVideoView;
    private Function0<Unit> onVideoPreparedStartToPlayListener;

    public ChatBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundVideoView = new TextureVideoView(context);
        backgroundVideoView.setVisibility(View.GONE);
        // -1 is MATCH_PARENT; the video view is added second, so it draws above the image.
        addView(backgroundImageView, new LayoutParams(-1, -1));
        addView(backgroundVideoView, new LayoutParams(-1, -1));
        backgroundVideoView.setListener(new TextureVideoView.Listener() {
            @Override
            public void onPrepared() {
                // Null until the owner sets it, so preparing a video starts nothing on its own.
                if (onVideoPreparedStartToPlayListener != null) {
                    onVideoPreparedStartToPlayListener.invoke();
                }
            }
        });
    }

    public final TextureVideoView getBackgroundVideoView() {
        return this.backgroundVideoView;
    }

    public final Function0<Unit> getOnVideoPreparedStartToPlayListener() {
        return this.onVideoPreparedStartToPlayListener;
    }

    public final void setOnVideoPreparedStartToPlayListener(Function0<Unit> listener) {
        this.onVideoPreparedStartToPlayListener = listener;
    }

    /**
     * A null background or type shows the background's colour.
     */
    public final void applyBackground(Background background, HashMap<String, String> mediaFilePaths) {
        // With no background, the views keep whatever they showed before.
        if (background == null) {
            return;
        }
        Background.Type type = background.getType();
        if (type instanceof Background.Type.Image) {
            String file = mediaFilePaths.get(((Background.Type.Image) type).getPath());
            backgroundVideoView.setVisibility(View.GONE);
            backgroundImageView.setVisibility(View.VISIBLE);
            // A path missing from the map, or a file BitmapFactory cannot decode, leaves the image
            // view empty rather than showing the previous image.
            backgroundImageView.setImageBitmap(file == null ? null : BitmapFactory.decodeFile(file));
        } else if (type instanceof Background.Type.Video) {
            String file = mediaFilePaths.get(((Background.Type.Video) type).getPath());
            backgroundImageView.setVisibility(View.GONE);
            backgroundVideoView.setVisibility(View.VISIBLE);
            // Without a file, the video view is shown but keeps any source it had before.
            if (file != null) {
                backgroundVideoView.setDataSource(file);
            }
        } else {
            applyColor(background.getColor());
        }
    }

    public final void applyColor(String color) {
        backgroundVideoView.setVisibility(View.GONE);
        backgroundImageView.setVisibility(View.GONE);
        try {
            // Both children are gone, so this frame colour is all that shows; an unparsable string
            // such as "blue-ish" is logged and falls back to the default colour.
            setBackgroundColor(Color.parseColor(color));
        } catch (RuntimeException e) {
            Logger.Companion.create("ChatBackgroundView").error("color " + color + ": " + e);
            setBackgroundColor(Color.parseColor(Background.DEFAULT_BACKGROUND_COLOR));
        }
    }

    public final void startVideo() {
        backgroundVideoView.play();
    }

    public final void playIfVideo() {
        // Visibility marks a video background; only applyBackground and applyColor change it.
        if (backgroundVideoView.getVisibility() == View.VISIBLE) {
            backgroundVideoView.play();
        }
    }

    public final void pauseIfVideo() {
        if (backgroundVideoView.getVisibility() == View.VISIBLE) {
            backgroundVideoView.pause();
        }
    }

    public final void pauseVideo() {
        backgroundVideoView.pause();
    }

    public final void stopVideo() {
        backgroundVideoView.stop();
    }
}
