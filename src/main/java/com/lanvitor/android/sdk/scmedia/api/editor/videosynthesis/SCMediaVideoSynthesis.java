/*
 * Creates synthesis tasks and holds two builders, Frame and Animation, that collect settings and
 * turn them into element objects. Each build() checks its required fields and fills an argument
 * map keyed by parameter type. It then has SCClassCreator instantiate a class named by a string
 * and casts the result to SCVideoSynthesisElement. The task calls build() when an element is
 * added, so validation errors surface at that call.
 */
package com.lanvitor.android.sdk.scmedia.api.editor.videosynthesis;

import android.graphics.Rect;

import com.lanvitor.android.sdk.scmedia.core.SCMediaType;
import com.lanvitor.android.sdk.scmedia.core.util.SCClassCreator;
import com.lanvitor.android.sdk.scmedia.editor.videosynthesis.SCVideoSynthesisElement;

import java.util.Map;

public class SCMediaVideoSynthesis {
    public SCMediaVideoSynthesisTask newTask() {
        return new SCMediaVideoSynthesisTask();
    }

    public static class Frame {
        private static final String className = "com.lanvitor.android.sdk.scmedia.editor.videosynthesis.SCVideoSynthesisFrame";
        private String picture;
        private Rect pictureInVideoArea;
        private float duration;

        public Frame setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Frame setPictureInVideoArea(Rect pictureInVideoArea) {
            this.pictureInVideoArea = pictureInVideoArea;
            return this;
        }

        public Frame setDuration(float duration) {
            this.duration = duration;
            return this;
        }


        /**
         * picture and pictureInVideoArea are required; duration is not checked and stays 0f unless
         * set. A null result from SCClassCreator becomes a RuntimeException, so a returned element
         * is never null.
         */
        SCVideoSynthesisElement build() {
            if (picture == null || pictureInVideoArea == null) {
                throw new IllegalArgumentException("SCMediaVideoSynthesis.Frame初始化失败");
            }
            // Keys are parameter types, so each type holds one value; the three arguments here all
            // have distinct types.
            Map<Class, Object> args = SCClassCreator.createArgs();
            args.put(String.class, picture);
            args.put(Rect.class, pictureInVideoArea);
            // The float.class key is paired with an autoboxed Float value.
            args.put(float.class, duration);
            Object ret = SCClassCreator.createInstance(className, args);
            if (ret == null) {
                throw new RuntimeException("SCMediaVideoSynthesis.Frame初始化失败");
            }
            return (SCVideoSynthesisElement) ret;
        }
    }

    public static class Animation {
        private static final String className = "com.lanvitor.android.sdk.scmedia.editor.videosynthesis.SCVideoSynthesisAnimation";
        private SCMediaType.VideoSynthesisAnimationType animationType;
        /**
         * Used as-is when setDuration is never called, so an unset animation lasts 0.5.
         */
        private float duration = 0.5f;

        public Animation setAnimationType(SCMediaType.VideoSynthesisAnimationType animationType) {
            this.animationType = animationType;
            return this;
        }

        public Animation setDuration(float duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Only animationType is required; duration always has a value because of its default.
         */
        SCVideoSynthesisElement build() {
            if (animationType == null) {
                throw new IllegalArgumentException("SCMediaVideoSynthesis.Animation初始化失败");
            }
            Map<Class, Object> args = SCClassCreator.createArgs();
            args.put(SCMediaType.VideoSynthesisAnimationType.class, animationType);
            args.put(float.class, duration);
            Object ret = SCClassCreator.createInstance(className, args);
            if (ret == null) {
                throw new RuntimeException("SCMediaVideoSynthesis.Animation初始化失败");
            }
            return (SCVideoSynthesisElement) ret;
        }
    }
}
