package com.hs.bf.web.beans;

import com.hs.frmwk.adk.util.common.BWString;

/**
 * A String that an engine call sets for its caller.
 */
public class HWString extends BWString
{
}
