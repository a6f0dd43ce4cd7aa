package com.ibm.scm.common;

import com.ibm.jac.CollectorV2;

/**
 * Stand-in for the compliance client's posture collector kind: a collector that reports its
 * posture as a "Posture" client event.
 */
public abstract class PostureCollector extends CollectorV2
{
}
