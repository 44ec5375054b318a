package bravoro.sbrc.modules;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.UserInterfaceMode.InteractionType;

import java.util.UUID;

/**
 *  CompositeModule is a module that is composed of sub-modules.
 *
 *  The relative sub-positions of sub-modules are split evenly. The application will use the setSubModules call to
 *  inform these sub-modules.
 *
 *  The considered mode is set by the interactionType at construction. This module is assumed to be multi-touch.
 */
public class CompositeModule extends Module {
    /**
     * Create the Composite module
     * @param rows The number of vertical positions for sub-modules
     * @param columns The number of horizontal positions for sub-models
     * @param type The interaction type of the module
     */
	public CompositeModule(int rows, int columns, InteractionType type) {
        super(type, true);
        this.mRows = rows;
        this.mColumns = columns;
        this.mSubModules = null;
    }

    /**
     * Used by the application to specify the modules
     * @param subModules The list of sub-modules
     */
    public final void setSubModules(Module ... subModules) {
        if(null != this.mSubModules) this.clear();
        this.mSubModules = subModules;
    }

    /// internal stuff

    public final UserInterfaceMode computeUserInterfaceMode(boolean verticalSpine) {
        InteractionType[] types = new InteractionType[this.mSubModules.length];
        for(int i = 0; i < this.mSubModules.length; ++i)
            types[i] = this.mSubModules[i].mInteractionType;

        return new UserInterfaceMode(types, this.mRows, this.mColumns, verticalSpine);
    }

    /// module stuff
    @Override
    protected final void onBegin(java.util.UUID deviceId, int fingerId, PointF point, Rect screenRect) {
        int horizontalIndex = (int)((point.x - screenRect.left) * this.mColumns / screenRect.width());
        int verticalIndex = (int)((point.y - screenRect.top) * this.mRows / screenRect.height());
        if(horizontalIndex < 0) horizontalIndex = 0;
        else if(horizontalIndex >= this.mColumns) horizontalIndex = this.mColumns - 1;
        if(verticalIndex < 0) verticalIndex = 0;
        else if(verticalIndex >= this.mRows) verticalIndex = this.mRows - 1;

        int subModuleIndex = verticalIndex * this.mColumns + horizontalIndex;
        this.mSubModules[subModuleIndex].internalAddFinger(deviceId, fingerId, point, this.getRegion(subModuleIndex, screenRect));
    }

    @Override
    protected final void onMove(java.util.UUID deviceId, int fingerId, PointF point, Rect screenRect) {
        //TODO cross-box movement is not done for the moment, assumes that box is not left.
        for(int i = 0; i < this.mSubModules.length; ++i) {
            if(this.mSubModules[i].internalMoveFinger(deviceId, fingerId, point, this.getRegion(i, screenRect))) {
                return;
            }
        }
    }

    @Override
    protected final void onEnd(java.util.UUID deviceId, int fingerId, PointF point, Rect screenRect) {
        for(int i = 0; i < this.mSubModules.length; ++i) {
            this.mSubModules[i].internalDeleteFinger(deviceId, fingerId, point, this.getRegion(i, screenRect));
        }
    }

    @Override
    protected final void onCancel(UUID deviceId, int fingerId) {
        for(Module module : this.mSubModules) {
            if(module.isActive()) {
                module.onCancel(deviceId, fingerId);
            }
        }
    }

    private Rect getRegion(int i, Rect screenRect) {
        int width = screenRect.width();
        int height = screenRect.height();

        int j = i % this.mColumns;
        i /= this.mColumns;

        int left = screenRect.left + width * j / this.mColumns;
        int right = screenRect.left + width * (j + 1) / this.mColumns;
        int top = screenRect.top + height * i / this.mRows;
        int bottom = screenRect.top + height * (i + 1) / this.mRows;

        return new Rect(left, top, right, bottom);
    }

    private final int mRows;
    private final int mColumns;
    private Module[] mSubModules;
}
