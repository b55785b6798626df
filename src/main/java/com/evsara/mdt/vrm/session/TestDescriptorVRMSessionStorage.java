/*
 * Keeps the same VRM session fields inside the test descriptor of the test found by
 * TestMgr.getTestPath(null, tin), not in preferences. Every getter loads a fresh read-only copy,
 * so each call rereads the stored descriptor and two getters may see different data if a write
 * happens between them. Every setter opens an exclusive transaction, changes one field, commits
 * and then closes it. When the descriptor cannot be obtained (null), getters return 0 or null and
 * setters do nothing.
 */
package com.evsara.mdt.vrm.session;

import android.text.TextUtils;

import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;

public class TestDescriptorVRMSessionStorage implements VRMSessionStorage {

    private final String tin;

    public TestDescriptorVRMSessionStorage(String tin) {
        this.tin = tin;
    }

    /**
     * No caching: the descriptor is read again on every call, so values written through another
     * storage or transaction are seen right away.
     */
    private TestDescriptor load() {
        return TestDescriptor.getReadOnlyCopy(TestMgr.getTestPath(null, tin));
    }

    @Override
    public int getCapturedFramesCnt() {
        TestDescriptor t = load();
        return t != null ? t.getVRMCapturedFramesCnt() : 0;
    }

    @Override
    public int getSequenceNumber() {
        TestDescriptor t = load();
        return t != null ? t.getVRMSequenceNumber() : 0;
    }

    @Override
    public String getSessionKey() {
        TestDescriptor t = load();
        return t != null ? t.getVRMSessionKey() : null;
    }

    @Override
    public VRMSessionState getSessionState() {
        TestDescriptor t = load();
        return t != null ? t.getVRMSessionState() : null;
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats both null and "" as empty, so a blank key makes the session
        // invalid.
        return !TextUtils.isEmpty(getSessionKey());
    }

    @Override
    public void setCapturedFramesCnt(int capturedFramesCnt) {
        // The set, commit, close order is the same in every setter. Committing before closing is
        // what saves the change.
        TestDescriptor t = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(null, tin));
        if (t != null) {
            // The descriptor's setter takes a plist NSNumber, so the int is wrapped first.
            t.setVRMCapturedFramesCnt(new com.dd.plist.NSNumber(capturedFramesCnt));
            t.commit();
            t.closeTransaction();
        }
    }

    @Override
    public void setSequenceNumber(int sequenceNumber) {
        TestDescriptor t = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(null, tin));
        if (t != null) {
            t.setVRMSequenceNumber(new com.dd.plist.NSNumber(sequenceNumber));
            t.commit();
            t.closeTransaction();
        }
    }

    @Override
    public void setSessionKey(String sessionKey) {
        TestDescriptor t = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(null, tin));
        if (t != null) {
            t.setVRMSessionKey(sessionKey);
            t.commit();
            t.closeTransaction();
        }
    }

    @Override
    public void setSessionState(VRMSessionState sessionState) {
        TestDescriptor t = TestDescriptor.openForExclusiveTransaction(TestMgr.getTestPath(null, tin));
        if (t != null) {
            t.setVRMSessionState(sessionState);
            t.commit();
            t.closeTransaction();
        }
    }

}
