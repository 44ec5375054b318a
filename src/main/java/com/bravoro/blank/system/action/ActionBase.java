/*
 * Runs a remote operation in a fixed order. execute looks up the app name stored for the peer's
 * address in the shared addressNames map, or uses the constructor's default. It hands that name
 * and the caller's listener to performAction, then inspects the status the listener was left in.
 * ProgressListener records each status, forwards it to onUpdate and completes its future on the
 * first terminal status. Status codes above zero count as failures.
 */
package com.bravoro.blank.system.action;

import com.google.common.util.concurrent.SettableFuture;
import com.bravoro.blank.system.BlankPeer;

import java.net.SocketAddress;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ActionBase<T extends ActionBase.ProgressListener> implements RemoteAction {

    private final String defaultName;

    ActionBase(String defaultName) {
	this.defaultName = defaultName;
    }

    protected static final ConcurrentHashMap<SocketAddress, String> addressNames = new ConcurrentHashMap<SocketAddress, String>();

    /**
     * execute reads the listener's status as soon as this returns, so the outcome must be recorded
     * by then; a listener still at INITIALIZED (code 0) counts as success.
     */
    abstract void performAction(final BlankPeer remote, final T runnable, final String appName);

    public static abstract class ProgressListener {

	public ProgressListener() {
	    this.status = TaskStatus.INITIALIZED;
	    this.completion = SettableFuture.create();
	}

	TaskStatus status;

	protected abstract void onUpdate(final ProgressType type, final long current, final long total, final TaskStatus status);

	public final void setStatus(final TaskStatus newStatus) {
	    this.update(ProgressType.NO_PROGRESS, 0, 0, newStatus);
	}

	public final void update(
	    final ProgressType type,
	    final long current,
	    final long total,
	    final TaskStatus newStatus) {
	    this.status = newStatus;
	    this.onUpdate(type, current, total, newStatus);
	    // SettableFuture.set succeeds only once, so later terminal updates still reach onUpdate
	    // but leave completion unchanged.
	    if (newStatus.isTerminal()) {
		this.completion.set(null);
	    }
	}

	public final SettableFuture<?> completion;
    }

    public static enum ProgressType {
	NO_PROGRESS,
	ABSTRACT,
	FILESIZE
    }

    public enum TaskStatus {
        //Progress information
        INITIALIZED(0),
        DOWNLOADING(-1),
        UPLOADING(-2),
        INSTALLING(-3),
        FINISHED(-4),
        //Error information
        TIMEOUT(1),
        DISCONNECTED(2),
        CANCELED(4),
        PERMANENTLY_UNAUTHORIZED(5),
        NO_INTERNET(6),
        UNRECOGNIZED(8),
        BLOCKED(11),
        INVALID(13),
        //Install warning information
        ALREADY_INSTALLED(1200),
        NEEDS_USER_AUTHORIZATION(1205);

        public final int code;

        TaskStatus(final int code) {
            this.code = code;
        }

        public boolean isTerminal() {
            return this.isFailure() || (this == FINISHED);
        }

        /**
         * For example TIMEOUT (1) and ALREADY_INSTALLED (1200) are failures and so also terminal,
         * while FINISHED (-4) is terminal without being a failure.
         */
        public boolean isFailure() {
            return this.code > 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean execute(final BlankPeer remote, final Object progressListener) {
	final T realListener = (T)progressListener;

	final SocketAddress remoteAddress = remote.getRemoteAddress();
	String appName = addressNames.get(remoteAddress);
	if (appName == null) {
	    appName = this.defaultName;
	}

	this.performAction(remote, realListener, appName);

	// A failed action drops the app name remembered for this address
	final TaskStatus lastStatus = realListener.status;
	if (lastStatus.isFailure()) {
	    addressNames.remove(remoteAddress);
	}

	if (!lastStatus.isFailure()) {
	    return true;
	} else {
	    // These four failures still return true: CANCELED (4) yields true after its address entry
	    // is dropped, while TIMEOUT (1) yields false.
	    switch (lastStatus) {
	    case NEEDS_USER_AUTHORIZATION:
	    case NO_INTERNET:
	    case BLOCKED:
	    case CANCELED:
		return true;
	    default:
		return false;
	    }
	}
    }
}
