/*
 * Applies the customization held by a CustomizeAction to every link currently selected in
 * `action.g`. When the action's test link is a custom link, its shapes, paints, minimum segment
 * length and the five slider offsets are copied onto each selected link; otherwise each selected
 * link has its custom theme released. Each link modified this way is then told to repaint through
 * fireVisualChanged.
 */
package com.gardaria.jloox;

import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;

class LxAbstractLink$26 implements ActionListener {
    private final LxAbstractLink.CustomizeAction action;

    LxAbstractLink$26(LxAbstractLink.CustomizeAction action) {
        this.action = action;
    }

    public void actionPerformed(ActionEvent event) {
        // With no `g` the whole action does nothing.
        if(this.action.g != null) {
            // The custom flag and the three arrays are read once before the loop, so every
            // selected link receives the same shape and paint arrays.
            boolean customLink = this.action.testLink.isCustomLink();
            GeneralPath[] shapes = null;
            Paint[] linePaints = null;
            Paint[] fillPaints = null;
            if(customLink) {
                shapes = this.action.testLink.getCustomLinkShapes();
                linePaints = this.action.testLink.getCustomLinkLinePaint();
                fillPaints = this.action.testLink.getCustomLinkFillPaint();
            }

            Object[] selected = this.action.g.getSelectedObjects();

            for(int i = 0; i < selected.length; ++i) {
                // Selected objects that are not links are skipped, so a mixed selection changes
                // only its links.
                if(selected[i] != null && selected[i] instanceof LxAbstractLink) {
                    LxAbstractLink link = (LxAbstractLink)selected[i];
                    if(customLink) {
                        link.setCustomLinkTheme(shapes, linePaints, fillPaints);
                        link.setCustomLinkCornerOffsetX(this.action.cornerOffsetXSlider.getValue());
                        link.setCustomLinkCornerOffsetY(this.action.cornerOffsetYSlider.getValue());
                        link.setCustomLinkAttachmentOffsetX(this.action.attachmentOffsetXSlider.getValue());
                        link.setCustomLinkAttachmentOffsetY(this.action.attachmentOffsetYSlider.getValue());
                        link.setCustomLinkJointOffset(this.action.jointOffsetSlider.getValue());
                        // The minimum segment length is taken from the test link, not from a
                        // slider like the offsets above.
                        link.setMinimumSegmentLength(this.action.testLink.getMinimumSegmentLength());
                    } else {
                        link.releaseCustomLinkTheme();
                    }

                    // Fired in both branches, so a link is repainted whether it gained or lost its
                    // custom theme.
                    link.fireVisualChanged();
                }
            }

        }
    }
}
