/*
 * Read-only view of one preview tile: icon resource or icon string, title, target url and page
 * tag.
 */
package com.bravoro.hexlink.home.preview;

import com.bravoro.hexlink.home.PageTag;

public interface PreviewEntry {
    int getIconRes();

    String getIcon();

    String getTitle();

    String getUrl();

    PageTag getTag();
}
