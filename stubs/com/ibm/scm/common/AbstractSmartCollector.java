package com.ibm.scm.common;

import com.ibm.jac.CollectorV2;

/**
 * Stand-in for the compliance client's smart collector kind, which PolicyCollector counts as a
 * posture collector.
 */
public abstract class AbstractSmartCollector extends CollectorV2
{
}
