/*
 * Declares a fixed, serializable set of constants naming sticker categories, with no fields or
 * behavior of its own.
 */
package com.pribelio.glitch.start.creator.type;

import java.io.Serializable;

/**
 * Java serializes enum constants by name, so renaming one breaks previously serialized values,
 * while reordering changes only ordinal().
 */
public enum StickerTypeEnum implements Serializable {
        GIPHY,
        DIY,
        GMOJI_GIF,
        EMOJI_GIF,
        NY_1,
        NY_2,
        NY_3,
        CHRISTMAS_GIF,
        CHRISTMAS_3,
        CHRISTMAS_2,
        CHRISTMAS_1,
        TRAVEL,
        SOCIAL_ICON,
        RAINBOW,
        PMOJI,
        LOVEDDY_1,
        LOVEDAY_GIF,
        CMOJI_GIF,
        FIRE,
        THUG_LIFE_GIF,
        LIGHT_GIF,
        EMOJI,
        FONT,
        SYMBOL,
        QMOJI_GIF,
        PIGYEAR_1,
        PIGYEAR_2,
        VALENTINE_1,
        VALENTINE_2,
        SPRING,
        CARTOON,
        BEACH,
        SUMMER,
        CARTOON_ARROW,
        HAND_PAINTED_STICKERS,
        LINEAR_ARROW,
        HALLOWEEN_1,
        HALLOWEEN_2,
        HALLOWEEN_3,
        WHITE

    }
