/*
 * Declares a public subclass of MAFCENode that adds no members.
 */
package com.lanretro.mobile.idsafe.ping;

import com.lanretro.maf.ce.MAFCENode;

public class MAFCENode_public_main extends MAFCENode {
}
