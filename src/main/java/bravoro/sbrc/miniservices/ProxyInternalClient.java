/*
 * Wraps another InternalClient: landscape changes reach both objects, while avatar requests and
 * button presses run on the wrapped client only. The constructor copies the wrapped client's
 * landscape flag so that wrapper and original start in step.
 */
package bravoro.sbrc.miniservices;

import bravoro.sbrc.client.Button;

public class ProxyInternalClient extends InternalClient {
	private final InternalClient mOriginal;

	protected ProxyInternalClient(InternalClient original) {
		mOriginal = original;
		super.internalSetLandscape(mOriginal.isLandscape());
	}
	
	final InternalClient unwrap() {
		return mOriginal;
	}

	@Override
	final public void internalSetLandscape(boolean isLandscape) {
		super.internalSetLandscape(isLandscape);
		mOriginal.internalSetLandscape(isLandscape);
	}

	@Override
	final public void onRequestAvatar(short width, short height, short format,
			int requestId) {
		mOriginal.onRequestAvatar(width, height, format, requestId);
	}

	@Override
	protected void performButtonPress(Button button) {
		mOriginal.performButtonPress(button);
	}

}
