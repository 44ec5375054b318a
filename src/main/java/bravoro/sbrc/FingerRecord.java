/*
 * Identifies one touch by the device UUID that sent it and its finger id, with value equality, so
 * a record rebuilt from the same pair matches a stored one in sets and lookups; a null deviceId
 * equals only another null.
 */
package bravoro.sbrc;

import java.util.UUID;

public final class FingerRecord {
    public FingerRecord(UUID deviceId, int fingerId) {
        this.deviceId = deviceId;
        this.fingerId = fingerId;
    }

    public final UUID deviceId;
    public final int fingerId;

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null deviceId adds 0, so (null, 3) hashes to 31 * 31 + 3 = 964.
        result = prime * result + (deviceId == null ? 0 : deviceId.hashCode());
        result = prime * result + fingerId;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FingerRecord other = (FingerRecord) obj;
        if (deviceId == null) {
            if (other.deviceId != null)
                return false;
        } else if (!deviceId.equals(other.deviceId))
            return false;
        if (fingerId != other.fingerId)
            return false;
        return true;
    }
}
