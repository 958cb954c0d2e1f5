/*
 * Stand-in for the Csound for Android engine's listener interface (com.csounds). Not the real
 * engine: see CsoundObj.
 */
package com.csounds;

public interface CsoundObjListener {
	void csoundObjStarted(CsoundObj csoundObj);

	void csoundObjCompleted(CsoundObj csoundObj);
}
