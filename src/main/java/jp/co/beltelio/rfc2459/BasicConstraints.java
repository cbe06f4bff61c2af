/*
 * Models a SEQUENCE with an optional BOOLEAN cA and an optional INTEGER pathLenConstraint. Before
 * the content is written, StoreContent enables or disables cA to match the flag, so cA is emitted
 * only when it is true.
 */
package jp.co.beltelio.rfc2459;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.beltelio.X209.Sequence;

public class BasicConstraints extends Sequence {
	public boolean cA;
	public int pathLenConstraint;

	public BasicConstraints() {
		Optional("cA",                0, 1);
		Optional("pathLenConstraint", 0, 2);

		cA = false;
		pathLenConstraint = 0;
	}

	public int StoreContent(OutputStream out) throws IOException {
		try {
			if(cA == false) {
				Disable("cA");
			} else {
				Enable("cA");
			}
		} catch (Exception e) {
			// If the toggle fails, the error is printed and storing still goes ahead.
			e.printStackTrace(System.err);
		}
		return super.StoreContent(out);
	}
}
