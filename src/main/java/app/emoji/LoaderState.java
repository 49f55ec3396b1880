package app.emoji;

import emojidata.MetadataBuffer;

import processing.MetadataHolder;

/**
 * Loading state of an {@link EmojiCompat} instance: the loaded metadata and its holder.
 */
public final class LoaderState {

  /**
   * Volatile, so values written by the loading thread are visible to readers on other threads.
   */
  public volatile MetadataBuffer buffer;

  public volatile MetadataHolder metadata;

  public final EmojiCompat compat;

  public LoaderState(EmojiCompat b) {
    compat = b;
  }
}
