/*
 * Module for standard, single-touch interaction that ignores every touch: begin, move, end and
 * cancel all do nothing, so no gesture ever produces an event.
 */
package bravoro.sbrc.modules;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.UserInterfaceMode;

import java.util.UUID;

public class NoOpModule
	extends		Module {

	public NoOpModule() {
		super(UserInterfaceMode.InteractionType.kStandard, false);
	}
	
	@Override
	protected void onBegin(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
	}

	@Override
	protected void onMove(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
	}

	@Override
	protected void onEnd(UUID sessionId, int pointerId, PointF location, Rect boundingBox) {
	}

	@Override
	protected void onCancel(UUID sessionId, int pointerId) {
	}
}
