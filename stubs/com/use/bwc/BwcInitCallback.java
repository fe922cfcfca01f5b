package com.use.bwc;

/** Stand-in for the BWC analytics SDK's operator callback: "1" when the SIM is the asked carrier's, else "0". */
public interface BwcInitCallback {

	void initOperator(String operator);
}
