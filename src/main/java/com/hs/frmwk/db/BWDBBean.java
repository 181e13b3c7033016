package com.hs.frmwk.db;

import java.io.Serializable;

/**
 * Base class of java beans mapping to a table in DB,
 * if we want to use, need to extends this class.
 *
 */
public class BWDBBean implements Serializable {
    /**
     * Beans start VALID (10); setState accepts any int, and INVALID is 0.
     */
    public static final int INVALID = 0;
    public static final int VALID = 10;
    protected int _BWDBBean_STATE_ = VALID;

    public BWDBBean() {
        _BWDBBean_STATE_ = VALID;
    }

    public int getState() {
        return _BWDBBean_STATE_;
    }

    public void setState(int nState) {
        _BWDBBean_STATE_ = nState;
    }
}
