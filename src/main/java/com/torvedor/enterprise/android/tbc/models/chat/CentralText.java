/*
 * Holds a conversation item made of a Text content and an optional, mutable Animation, on top of
 * the shared fields passed to AbstractConversation. Animation is a closed set of three variants,
 * Line, Word and Translate, and each returns its own JSON string from jsonValue. The companion's
 * byValue maps those strings back and returns null for anything it does not know. The main
 * constructor marks the item skippable, and the second clears the vibrate flag when bit 0x20 of
 * its mask is set, which CentralTextDeserializer uses before it applies the JSON's own flags.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CentralText holds a text content shown at the center.
 *
 * @param content Text the text content
 */
public final class CentralText
extends AbstractConversation
implements Serializable {

    /**
     * Set once at construction; CentralTextDeserializer rejects JSON without content, but this
     * constructor itself accepts null.
     */
    private final Text content;
    /**
     * Not a constructor argument, so it stays null until setAnimation is called, and
     * CentralTextSerializer leaves out the animation key while it is null.
     */
    private Animation animation;


    public final Text getContent() {
        return this.content;
    }

    public final Animation getAnimation() {
        return this.animation;
    }

    public final void setAnimation( Animation animation) {
        this.animation = animation;
    }


    /**
     * Animation of a central text, written to JSON by its [jsonValue].
     */
    public abstract static class Animation implements Serializable {

        public static final AnimationCompanion Companion = new AnimationCompanion();
        /**
         * A single shared Line instance; every call to the companion's getDEFAULT_ANIM returns
         * this same object.
         */
        private static final Line DEFAULT_ANIM = new Line();

        /**
         * The private constructor lets only the nested Word, Translate and Line classes extend
         * Animation, so jsonValue has exactly these three implementations.
         */
        private Animation() {}

        public static final class AnimationCompanion {

            @Nullable
            public final Animation byValue(@Nullable String value) {
                Animation animation;
                // A null value and any unknown string both yield null, and matching is exact, so
                // "Line" or "move-left" also give null.
                if (value != null) {

                    animation = null;

                    switch(value) {
                    case "line":
                        animation = new Line();
                        break;
                    // Translate carries the direction, so move_right and move_left share one class
                    // and differ only in their Position.
                    case "move_right":
                        animation = new Translate(Position.RIGHT);
                        break;
                    case "move_left":
                        animation = new Translate(Position.LEFT);
                        break;
                    case "typewriter":
                        animation = new Word();
                    }
                } else {
                    animation = null;
                }
                return animation;
            }

            @NotNull
            public final Line getDEFAULT_ANIM() {
                return DEFAULT_ANIM ;
            }

            private AnimationCompanion() {}
        }


        /**
         * Each variant's string must match a case in byValue and in
         * CentralTextAnimationDeserializer, or a written animation reads back as a different one.
         */
        public abstract String jsonValue();


        public static final  class Word
        extends Animation
        implements Serializable {
            @NotNull
            public String jsonValue() {
                return "typewriter";
            }

            public Word() {
            }
        }



        public static final class Translate
        extends Animation
        implements Serializable {

            @NotNull
            private final Position position;

            @NotNull
            public final Position getPosition() {
                return position;
            }

            @NotNull
            public String jsonValue() {
                // Only LEFT and RIGHT have strings; any other Position reaches the default branch
                // and throws NoWhenBranchMatchedException, so Translate must be built with one of
                // those two.
                switch(position) {
                case LEFT:
                    return "move_left";
                case RIGHT:
                    return "move_right";
                default:
                    throw new NoWhenBranchMatchedException();
                }
            }

            public Translate( Position position) {
                this.position = position;
            }
        }



        public static final  class Line
        extends Animation
        implements Serializable {
            @NotNull
            public String jsonValue() {
                return "line";
            }


        }

    }

    public CentralText( String id,  Text content,  Background background,  OverlayAction overlayAction,  Voice voice,
                        boolean isVibrate,  String url,  Boolean enableUrl,  String colorUrlString){
        super(id,background,overlayAction,voice,isVibrate,url,enableUrl,colorUrlString);
        this.content = content;
        // Central texts start skippable; the deserializer overrides this only when the JSON has a
        // skip key.
        this.setCanSkip(true);
    }

    // bit 0x20 of the mask leaves isVibrate at its default value
    public CentralText( String id,  Text content,  Background background,  OverlayAction overlayAction,  Voice voice,
                        boolean isVibrate,  String url,  Boolean enableUrl,  String colorUrlString, int mask,
                        DefaultConstructorMarker marker){
        // Example: CentralTextDeserializer passes mask 32, and 32 & 0x20 is 32, which is non-zero,
        // so isVibrate becomes false whatever argument was given; with mask 0 the argument is
        // kept. The marker is not used.
        this(id, content, background, overlayAction, voice, (mask & 0x20) != 0 ? false : isVibrate, url, enableUrl,
                colorUrlString);
    }
}
